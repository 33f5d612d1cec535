/*
 * Compares playhead ticks against a Timeline and emits startAdBreak when playback enters an ad
 * break and endAdBreak when it leaves one. The two inner observers are handed out through getters,
 * and a ticker calls them with the previous and current playhead in milliseconds. They share the
 * mIsInAdBreak flag. The start observer fires only while the flag is false and then sets it; the
 * end observer fires only while it is true and then clears it. Because of this, the events
 * alternate and a break is never started twice in a row.
 */
package com.brightcove.ssai;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.ticker.TickerObserver;
import com.brightcove.ssai.tracking.timed.Triggers;

import java.util.concurrent.atomic.AtomicBoolean;

@Emits(events = {"startAdBreak", "endAdBreak"})
@ListensFor(events = {})
class StartEndAdBreakEmitter extends AbstractComponent {

    private final Timeline mTimeline;
    private final EventEmitter mEventEmitter;
    // Set by the start observer and cleared by the end observer; it is the only state that links
    // the two.
    private AtomicBoolean mIsInAdBreak = new AtomicBoolean(false);
    private final StartAdBreakTickerObserver mStartAdBreakTickerObserver;
    private final EndAdBreakTickerObserver mEndAdBreakTickerObserver;

    private StartEndAdBreakEmitter(EventEmitter eventEmitter, Timeline timeline) {
        super(eventEmitter, StartEndAdBreakEmitter.class);
        mEventEmitter = eventEmitter;
        mTimeline = timeline;
        mStartAdBreakTickerObserver = new StartAdBreakTickerObserver();
        mEndAdBreakTickerObserver = new EndAdBreakTickerObserver();
    }

    // The only way to build the component; null arguments fail here rather than on the first tick.
    static StartEndAdBreakEmitter create(EventEmitter eventEmitter, Timeline timeline) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        Objects.requireNonNull(timeline, "Timeline cannot be null");

        return new StartEndAdBreakEmitter(eventEmitter, timeline);
    }

    // Each getter returns the same observer instance on every call. Both must be registered for
    // starts and ends to alternate, because only the end observer clears the flag.
    public TickerObserver getStartAdBreakTickerObserver() {
        return mStartAdBreakTickerObserver;
    }

    public TickerObserver getEndAdBreakTickerObserver() {
        return mEndAdBreakTickerObserver;
    }

    private boolean isInAdBreak() {
        return mIsInAdBreak.get();
    }

    private class StartAdBreakTickerObserver implements TickerObserver {
        @Override
        public void onTick(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            if (isStartingAdBreak(lastPlayheadPositionMillis, currentPlayheadPositionMillis)) {
                mEventEmitter.emit("startAdBreak");
                mIsInAdBreak.set(true);
            }
        }

        /**
         * A break starts either when its start position is crossed during this tick or when the
         * playhead is already inside an ad.
         */
        private boolean isStartingAdBreak(long lastPlayhead, long currentPlayhead) {
            return (startingAdBreakFromBeginning(lastPlayhead, currentPlayhead) || startingAdBreakFromMiddle(currentPlayhead))
                    && !isInAdBreak();  // make sure the START_AD_BREAK was not emitted yet
        }

        /**
         * Uses the break under the current playhead. For a break starting at 30000, a tick from
         * 29900 to 30100 places the start between the two positions, as Triggers judges it, and
         * returns true.
         */
        private boolean startingAdBreakFromBeginning(final long lastPlayhead, final long currentPlayhead) {
            AdPod adPod = mTimeline.getAdPodAt(currentPlayhead);
            if (adPod != null) {
                AdBreak adBreak = adPod.getAdBreakAt(currentPlayhead);
                if (adBreak != null) {
                    long startPosition = adBreak.getAbsoluteStartPosition();
                    return Triggers.isValueInBetween(startPosition, lastPlayhead, currentPlayhead);
                }
            }
            return false;
        }

        /**
         * Any tick inside an ad qualifies, so a seek into the middle of a break, or playback
         * beginning mid-break, still starts it.
         */
        private boolean startingAdBreakFromMiddle(final long currentPlayhead) {
            return mTimeline.isPlayingAd(currentPlayhead);
        }
    }

    private class EndAdBreakTickerObserver implements TickerObserver {
        @Override
        public void onTick(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            if (isEndingAdBreak(lastPlayheadPositionMillis, currentPlayheadPositionMillis)) {
                mEventEmitter.emit("endAdBreak");
                mIsInAdBreak.set(false);
            }
        }

        private boolean isEndingAdBreak(final long lastPlayhead, final long currentPlayhead) {
            // Any one of four conditions ends a break, but only after a matching start. The last,
            // a tick outside any ad, ends a break whose end was never crossed, as when the ticker
            // restarts at the end of a skipped ad.
            return (isTransitionToContent(lastPlayhead, currentPlayhead) || isTransitionToAdBreak(lastPlayhead, currentPlayhead) || isEndOfLastPostRoll(currentPlayhead)
                    || !mTimeline.isPlayingAd(currentPlayhead))
                    && isInAdBreak();   // make sure the START_AD_BREAK was emitted before
        }

        /**
         * Uses the break under the previous playhead. Crossing its end during the tick counts as
         * leaving it, and so does moving from an ad at the previous playhead to no ad at the
         * current one.
         */
        private boolean isTransitionToContent(final long lastPlayhead, final long currentPlayhead) {
            AdPod previousAdPod = mTimeline.getAdPodAt(lastPlayhead);
            if (previousAdPod != null) {
                AdBreak previousAdBreak = previousAdPod.getAdBreakAt(lastPlayhead);
                if (previousAdBreak != null) {
                    return Triggers.isValueInBetween(previousAdBreak.getAbsoluteEndPosition(), lastPlayhead, currentPlayhead)
                            || (mTimeline.isPlayingAd(lastPlayhead) && !mTimeline.isPlayingAd(currentPlayhead));
                }
            }
            return false;
        }

        /**
         * True when both ticks fall in breaks with different start positions, meaning playback
         * went from one break straight into another with no content in between.
         */
        private boolean isTransitionToAdBreak(final long lastPlayhead, final long currentPlayhead) {
            AdPod previousAdPod = mTimeline.getAdPodAt(lastPlayhead);
            AdPod currentAdPod = mTimeline.getAdPodAt(currentPlayhead);
            if (previousAdPod != null && currentAdPod != null) {
                AdBreak previousAdBreak = previousAdPod.getAdBreakAt(lastPlayhead);
                AdBreak currentAdBreak = currentAdPod.getAdBreakAt(currentPlayhead);
                if (previousAdBreak != null && currentAdBreak != null) {
                    return previousAdBreak.getAbsoluteStartPosition() != currentAdBreak.getAbsoluteStartPosition();
                }
            }
            return false;
        }

        /**
         * Only the break found at the current playhead is checked, so this condition needs no
         * previous position.
         */
        private boolean isEndOfLastPostRoll(final long currentPlayhead) {
            AdPod currentAdPod = mTimeline.getAdPodAt(currentPlayhead);
            if (currentAdPod != null) {
                AdBreak currentAdBreak = currentAdPod.getAdBreakAt(currentPlayhead);
                if (currentAdBreak != null) {
                    // The playhead is at or beyond the end of the current ad break, e.g. past the end of the last post-roll.
                    return currentPlayhead >= currentAdBreak.getAbsoluteEndPosition();
                }
            }
            return false;
        }
    }
}
