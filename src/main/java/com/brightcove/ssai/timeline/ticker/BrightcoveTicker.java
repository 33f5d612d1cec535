/*
 * Polls the video display's player position every 20 ms on the main looper and passes
 * forward-moving positions to registered observers. A self-reposting runnable drives the polling,
 * guarded by mIsStarted. The observer set is copy-on-write, so observers can be added or removed
 * while a tick is notifying.
 */
package com.brightcove.ssai.timeline.ticker;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.display.VideoDisplayComponent;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Brightcove Ticker that derives time from the video display component.
 */
class BrightcoveTicker implements Ticker {

  private static final int POLL_INTERVAL_MS = 20;
  private final Set<TickerObserver> mTickerObservers = new CopyOnWriteArraySet<>();
  private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

  private VideoDisplayComponent mVideoDisplayComponent;
  private long mCurrentPlayheadPositionMillis;
  private boolean mIsStarted;
  /**
   * Reposts itself only while started; internalStop clears the flag and removes any pending post,
   * ending the loop.
   */
  private Runnable mTickRunnable = new Runnable() {
    @Override
    public void run() {
      if (mIsStarted) {
        tick();
        mMainThreadHandler.postDelayed(this, POLL_INTERVAL_MS);
      }
    }
  };

  BrightcoveTicker(VideoDisplayComponent videoDisplayComponent) {
    mVideoDisplayComponent = videoDisplayComponent;
  }

  @Override
  public void start(Position position) {
    switch (position) {
      case TICKER:
        start(mCurrentPlayheadPositionMillis);
        break;
      case PLAYER:
        start(mVideoDisplayComponent.getPlayerCurrentPosition());
        break;
    }
  }

  @Override
  public void start(long position) {
    // Stops any running loop first so a restart never leaves two polling chains posted.
    internalStop();
    mCurrentPlayheadPositionMillis = position;
    // If the post is rejected, the ticker stays marked as not started.
    mIsStarted = mMainThreadHandler.post(mTickRunnable);
  }

  @Override
  public void stop() {
    tickAndStop();
  }

  @Override
  public void reset() {
    internalStop();
    mCurrentPlayheadPositionMillis = 0;
    mTickerObservers.clear();
  }

  @Override
  public void tick() {
    long position = mVideoDisplayComponent.getPlayerCurrentPosition();
    // Only forward moves notify. With 5000 stored and the player at 4000 after a seek back,
    // nothing fires until the player passes 5000, unless start(long) resets the stored position.
    if (position >= 0 && position > mCurrentPlayheadPositionMillis) {
      long lastPlayheadPosition = mCurrentPlayheadPositionMillis;
      mCurrentPlayheadPositionMillis = position;
      for (TickerObserver tickerObserver : mTickerObservers) {
        tickerObserver.onTick(lastPlayheadPosition, mCurrentPlayheadPositionMillis);
      }
    }
  }

  @Override
  public void registerObserver(TickerObserver tickerObserver) {
    mTickerObservers.add(tickerObserver);
  }

  @Override
  public void unregisterObserver(TickerObserver tickerObserver) {
    mTickerObservers.remove(tickerObserver);
  }

  /**
   * One last tick before stopping delivers any advance since the previous poll.
   */
  private void tickAndStop() {
    tick();
    internalStop();
  }

  private void internalStop() {
    mIsStarted = false;
    mMainThreadHandler.removeCallbacks(mTickRunnable);
  }
}
