/*
 * Runs one seek as a Ticker-driven sequence. The strategy's queue of ad pods is consumed one at a
 * time: each pod is seeked to and left once the playhead passes its end, and the player is finally
 * sent to the requested end position. Each seek carries the content-relative end position as its
 * relative value. Seekable receives the seeks and the completion callback.
 */
package com.brightcove.ssai.seek;

import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.ticker.Ticker;
import com.brightcove.ssai.timeline.ticker.TickerObserver;

import java.util.Queue;

/**
 *
 * SeekTask carries out the seek for a discrete scrub operation.
 *
 * It seeks through AdPods in the order of 1 -> N.
 *
 * SeekTask is terminal whenever either:
 *
 * 1 - the current AdPod starts at or after the absolute end of the content.
 *
 * 2 - there are no more AdPods in the Queue to seek to.
 *
 */
class SeekTask {

    private Ticker mTicker;
    private AdPod mCurrentAdPod;
    private final Queue<AdPod> mAdPodQueue;
    private long mRelativeEndPosition;
    private long mAbsoluteContentLength;
    private long mAbsoluteStartPosition;
    private long mAbsoluteEndPosition;
    private Seekable mSeekable;

    private TickerObserver mTickerObserver = new TickerObserver() {
        @Override
        public void onTick(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            // A pod counts as finished once a tick passes its start plus its duration. For
            // example, a pod with start 30000 and duration 15000 needs a tick above 45000.
            boolean completePlayingCurrentAdPod = mCurrentAdPod != null && currentPlayheadPositionMillis > mCurrentAdPod.getAbsoluteStartPosition() + mCurrentAdPod.getDuration();
            if (completePlayingCurrentAdPod) {
                processAdPodFromQueue();
            }
        }
    };

    SeekTask(Timeline timeline, AdSelectionStrategy adPodQueueStrategy, Seekable seekable, long absoluteStartPosition,
             long absoluteEndPosition) {
        mSeekable = seekable;
        mAbsoluteStartPosition = absoluteStartPosition;
        mAbsoluteEndPosition = absoluteEndPosition;
        mRelativeEndPosition = timeline.getContentPlayheadPosition(absoluteEndPosition);
        // This is the absolute position where content ends, and a pod starting at or past it is
        // the last step.
        mAbsoluteContentLength = timeline.getAbsolutePlayheadPosition(timeline.getContentLength());

        mAdPodQueue = adPodQueueStrategy.selectAdPods(timeline, mAbsoluteStartPosition,
                mAbsoluteEndPosition);
    }

    long getAbsoluteStartPosition() {
        return mAbsoluteStartPosition;
    }

    long getAbsoluteEndPosition() {
        return mAbsoluteEndPosition;
    }

    void start(Ticker ticker) {
        mTicker = ticker;
        // mTicker must be set before processAdPodFromQueue, because an empty queue completes at
        // once and onComplete unregisters through it.
        ticker.registerObserver(mTickerObserver);
        processAdPodFromQueue();
    }

    private void onComplete() {
        mSeekable.onComplete(this);
        mTicker.unregisterObserver(mTickerObserver);
    }

    private void processAdPodFromQueue() {
        AdPod pod = mAdPodQueue.poll();
        mCurrentAdPod = pod;
        if (pod != null) {
            mSeekable.seekTo(pod.getAbsoluteStartPosition(), mRelativeEndPosition);
            // Nothing follows such a pod, so the task completes while the pod plays and never
            // seeks to the end position.
            if (mCurrentAdPod.getAbsoluteStartPosition() >= mAbsoluteContentLength) {
                onComplete();
            }
        } else {
            mSeekable.seekTo(mAbsoluteEndPosition, mRelativeEndPosition);
            onComplete();
        }
    }

    interface Seekable {
        void onComplete(SeekTask task);

        void seekTo(long absolutePosition, long relativePosition);
    }
}
