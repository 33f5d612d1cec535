/*
 * Turns ticker playhead positions into ad/content state for the player. Each onTick stores the
 * absolute position and asks the Timeline whether it falls inside an ad pod. It then derives a
 * relative duration and position, using the pod's length for an ad or the content length
 * otherwise. When the ad state flips, AdPodListeners are told that the pod started or ended. The
 * ended callback reuses the pod saved at start. onComplete forces an ad end, and reset clears all
 * state and listeners.
 */
package com.brightcove.ssai.timeline;

import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.AdPodListener;
import com.brightcove.ssai.player.PlaybackListener;
import com.brightcove.ssai.timeline.ticker.TickerObserver;

import java.util.LinkedHashSet;
import java.util.Set;

public class TimelineManager implements TickerObserver, PlaybackListener {

  private long mAbsolutePlayheadPositionMs;
  private final Timeline mTimeline;
  private boolean mIsPlayingAd;
  private long mCurrentRelativeDuration;
  private long mCurrentRelativePlayheadPosition;
  /**
   * Holds the pod captured when an ad starts, so onAdPodEnded reports that same pod even though by
   * then the playhead has moved out of it and getAdPodAt would no longer return it.
   */
  private AdPod mSavedAdPod;
  /**
   * Insertion-ordered set: listeners are notified in the order added, and adding one twice is
   * ignored, with add returning false.
   */
  private Set<AdPodListener> mAdPodListeners = new LinkedHashSet<>();

  public TimelineManager(Timeline timeline) {
    mTimeline = timeline;
  }

  public long getCurrentAbsolutePlayheadPosition() {
    return mAbsolutePlayheadPositionMs;
  }

  public long getCurrentRelativeDuration() {
    return mCurrentRelativeDuration;
  }

  public long getCurrentRelativePlayheadPosition() {
    return mCurrentRelativePlayheadPosition;
  }

  public boolean isPlayingAd() {
    return mIsPlayingAd;
  }

  public long getContentLength() {
    return mTimeline.getContentLength();
  }

  public long getTotalLength() {
    return mTimeline.getTotalLength();
  }

  public AdPod getPlayingAdPod() {
    return mTimeline.getAdPodAt(mAbsolutePlayheadPositionMs);
  }

  /**
   * Resolves pod, then break, then ad, all at the same absolute position; returns null if any
   * level has nothing there.
   */
  public Ad getPlayingAd() {
    AdPod adPod = getPlayingAdPod();
    if (adPod != null) {
      AdBreak adBreak = adPod.getAdBreakAt(mAbsolutePlayheadPositionMs);
      if (adBreak != null) {
        return adBreak.getAdAt(mAbsolutePlayheadPositionMs);
      }
    }
    return null;
  }
  
  public Timeline getTimeline() {
    return mTimeline;
  }

  @Override
  public void onTick(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
    // Positions past the total length are dropped, so every field keeps the values from the last
    // in-range tick.
    if (currentPlayheadPositionMillis > mTimeline.getTotalLength()) {
      return;
    }
    mAbsolutePlayheadPositionMs = currentPlayheadPositionMillis;

    if (mAbsolutePlayheadPositionMs > mTimeline.getTotalLength()) {
      mAbsolutePlayheadPositionMs = mTimeline.getTotalLength() - 1;
    }

    // Ad start/end callbacks fire here, before the relative fields below are updated, so listeners
    // reading them during the callback see the previous tick's values.
    boolean isPlayingAd = mTimeline.isPlayingAd(mAbsolutePlayheadPositionMs);
    updateAdState(isPlayingAd);

    long relativeDuration;
    // For example, inside a 30000 ms pod the relative duration is 30000; in content it is the
    // whole content length rather than the current block's length.
    if (isPlayingAd) {
      AdPod adPod = mTimeline.getAdPodAt(mAbsolutePlayheadPositionMs);
      relativeDuration = adPod != null ? adPod.getDuration() : 0;
    } else {
      relativeDuration = mTimeline.getContentLength();
    }
    long relativePlayheadPosition = mTimeline.getRelativePlayheadPosition(mAbsolutePlayheadPositionMs);

    mCurrentRelativeDuration = relativeDuration;
    mCurrentRelativePlayheadPosition = relativePlayheadPosition;
  }

  @Override
  public void onPlay(long playheadPosition) {
    // nothing to do
  }

  @Override
  public void onPause(long playheadPosition) {
    // nothing to do
  }

  /**
   * Ends any ad in progress so listeners still get onAdPodEnded when playback completes inside a
   * pod.
   */
  @Override
  public void onComplete(long duration) {
    updateAdState(false);
  }

  public boolean addAdPodListener(AdPodListener adPodListener) {
    return mAdPodListeners.add(adPodListener);
  }

  public boolean removeAdPodListener(AdPodListener adPodListener) {
    return mAdPodListeners.remove(adPodListener);
  }

  public void removeAllAdPodListeners() {
    mAdPodListeners.clear();
  }

  private void onAdPodStarted(AdPod adPod) {
    for (AdPodListener listener : mAdPodListeners) {
      listener.onAdPodStarted(adPod);
    }
  }

  private void onAdPodEnded(AdPod adPod) {
    for (AdPodListener listener : mAdPodListeners) {
      listener.onAdPodEnded(adPod);
    }
  }

  /**
   * Notifies only on a change of state, so successive ticks within one pod produce a single start
   * and a single end.
   */
  private void updateAdState(boolean isPlayingAd) {
    if (mIsPlayingAd != isPlayingAd) {
      mIsPlayingAd = isPlayingAd;
      if (isPlayingAd) {
        mSavedAdPod = mTimeline.getAdPodAt(mAbsolutePlayheadPositionMs);
        onAdPodStarted(mSavedAdPod);
      } else {
        onAdPodEnded(mSavedAdPod);
        mSavedAdPod = null;
      }
    }
  }
  
  /**
   * Also drops every listener, so they must be re-added after reset. A pod in progress gets no
   * onAdPodEnded.
   */
  public void reset() {
    mAbsolutePlayheadPositionMs = 0;
    mIsPlayingAd = false;
    mCurrentRelativeDuration = 0;
    mCurrentRelativePlayheadPosition = 0;
    mSavedAdPod = null;
    removeAllAdPodListeners();
  }
}
