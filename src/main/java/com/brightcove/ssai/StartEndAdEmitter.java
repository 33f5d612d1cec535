/*
 * Emits startAd and endAd as the playhead, reported by ticker callbacks, enters and leaves single
 * ads of a Timeline. For ads that carry companions it also emits startCompanion and endCompanion.
 * A start observer and an end observer, exposed through getters, share the mIsInAd flag and the
 * mStartedAd reference. A start fires only while the flag is false, records the ad and sets the
 * flag; an end fires only while the flag is set and then clears it. When the checks compare two
 * ads, they do so by absolute start position rather than by object identity.
 */
package com.brightcove.ssai;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.ticker.TickerObserver;
import com.brightcove.ssai.tracking.timed.Triggers;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

@Emits(events = {"startAd", "endAd"})
@ListensFor(events = {})
class StartEndAdEmitter extends AbstractComponent {

    private final Timeline mTimeline;
    private final EventEmitter mEventEmitter;
    // True between a startAd and the following endAd; it gates both observers.
    private AtomicBoolean mIsInAd = new AtomicBoolean(false);
    // The ad that startAd was emitted for.
    private Ad mStartedAd;
    private final StartAdTickerObserver mStartAdTickerObserver;
    private final EndAdTickerObserver mEndAdTickerObserver;

    private StartEndAdEmitter(EventEmitter eventEmitter, Timeline timeline) {
        super(eventEmitter, StartEndAdEmitter.class);
        mEventEmitter = eventEmitter;
        mTimeline = timeline;
        mStartAdTickerObserver = new StartAdTickerObserver();
        mEndAdTickerObserver = new EndAdTickerObserver();
    }

    // The only way to build the component; null arguments fail here rather than on the first tick.
    static StartEndAdEmitter create(EventEmitter eventEmitter, Timeline timeline) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        Objects.requireNonNull(timeline, "Timeline cannot be null");

        return new StartEndAdEmitter(eventEmitter, timeline);
    }

    public TickerObserver getStartAdTickerObserver() {
        return mStartAdTickerObserver;
    }

    public TickerObserver getEndAdTickerObserver() {
        return mEndAdTickerObserver;
    }

    private boolean isInAd() {
        return mIsInAd.get();
    }

    private class StartAdTickerObserver implements TickerObserver {
        @Override
        public void onTick(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            // A non-null ad means a start should be reported. startAd goes out first, then
            // startCompanion when the ad has companions, and the state is updated only after both
            // emits.
            Ad ad = isStartingAd(lastPlayheadPositionMillis, currentPlayheadPositionMillis);
            if (ad != null) {
                HashMap<String, Object> startAdProperties = new HashMap<>();
                // Listeners get the raw VAST ad under vastAd; the companion events also carry the
                // SSAI Ad itself under ssaiAd.
                startAdProperties.put("vastAd", ad.getRawAd());
                mEventEmitter.emit("startAd", startAdProperties);
                if (ad.hasCompanions()) {
                    HashMap<String, Object> startCompanionProperties = new HashMap<>();
                    startCompanionProperties.put("vastCompanion", ad.getRawCompanion());
                    startCompanionProperties.put("ssaiAd", ad);
                    mEventEmitter.emit("startCompanion", startCompanionProperties);
                }
                // Kept so the end observer can still report this ad after the playhead has jumped
                // away from it.
                mStartedAd = ad;
                mIsInAd.set(true);
            }
        }

        private Ad isStartingAd(long lastPlayhead, long currentPlayhead) {
            // Both lookups run on every tick. An ad whose start was crossed takes precedence over
            // the ad that is merely under the playhead.
            Ad ad = Objects.firstNonNull(startingAdFromBeginning(lastPlayhead, currentPlayhead), startingAdFromMiddle(currentPlayhead));
            return ad != null && !isInAd()
                    // Reason: make sure the START_AD was not emitted yet
                    ? ad              // return the ad to be processed in onTick
                    : null;           // return null and do nothing in onTick
        }

        /**
         * For an ad starting at 10000, a tick from 9950 to 10050 returns that ad. A tick from
         * 10050 to 10150 does not, and that case is left to startingAdFromMiddle.
         */
        private Ad startingAdFromBeginning(final long lastPlayhead, final long currentPlayhead) {
            AdPod adPod = mTimeline.getAdPodAt(currentPlayhead);
            if (adPod != null) {
                Ad ad = adPod.getAdAt(currentPlayhead);
                if (ad != null) {
                    long startPosition = ad.getAbsoluteStartPosition();
                    if (Triggers.isValueInBetween(startPosition, lastPlayhead, currentPlayhead)) {
                        return ad;
                    }
                }
            }
            return null;
        }

        /**
         * Returns the ad under the playhead whenever an ad is playing, which covers a seek into
         * the middle of an ad.
         */
        private Ad startingAdFromMiddle(final long currentPlayhead) {
            if (mTimeline.isPlayingAd(currentPlayhead)) {
                AdPod adPod = mTimeline.getAdPodAt(currentPlayhead);
                if (adPod != null) {
                    return adPod.getAdAt(currentPlayhead);
                }
            }
            return null;
        }
    }

    private class EndAdTickerObserver implements TickerObserver {
        @Override
        public void onTick(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            // On an end, endCompanion is emitted before endAd, so the companion events nest inside
            // the ad's own start and end events.
            Ad ad = isAdEnding(lastPlayheadPositionMillis, currentPlayheadPositionMillis);
            if (ad != null) {
                if (ad.hasCompanions()) {
                    HashMap<String, Object> endCompanionProperties = new HashMap<>();
                    endCompanionProperties.put("vastCompanion", ad.getRawCompanion());
                    endCompanionProperties.put("ssaiAd", ad);
                    mEventEmitter.emit("endCompanion", endCompanionProperties);
                }
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("vastAd", ad.getRawAd());
                mEventEmitter.emit("endAd", properties);
                // mStartedAd is left as it was; once the flag is false, the end observer's result
                // is ignored until a new start overwrites the reference.
                mIsInAd.set(false);
            }
        }

        private Ad isAdEnding(final long lastPlayhead, final long currentPlayhead) {
            // All four checks run on every tick. The first non-null result, in the order below,
            // decides which ad is reported.
            Ad ad = Objects.firstNonNull(
                    // END_AD event occurs when we transition from an ad to the actual stream
                    isTransitionToContent(lastPlayhead, currentPlayhead),
                    // or END_AD event occurs when we transition from one ad to another ad. it triggers an END_AD on the previous ad
                    isTransitionToAd(lastPlayhead, currentPlayhead),
                    // or END_AD event occurs at the time the playhead position is beyond the end of the last ad
                    isEndOfLastPostRoll(lastPlayhead, currentPlayhead),
                    // or END_AD event occurs when the playhead is no longer in the started ad, as when the ticker
                    // restarts at the end of a skipped ad
                    isOutsideStartedAd(currentPlayhead)
            );

            return ad != null && isInAd()
                    // Reason: make sure the START_AD was emitted before
                    ? ad                                            // return the ad to be processed in onTick
                    : null;                                         // return null and do nothing in onTick
        }

        /**
         * Uses the ad under the previous playhead. For an ad spanning 10000 to 25000, a tick from
         * 24900 to 25100 crosses its end and returns it, as does any tick that moves from playing
         * an ad to playing none.
         */
        private Ad isTransitionToContent(final long lastPlayhead, final long currentPlayhead) {
            AdPod previousAdPod = mTimeline.getAdPodAt(lastPlayhead);
            if (previousAdPod != null) {
                Ad previousAd = previousAdPod.getAdAt(lastPlayhead);
                if (previousAd != null &&
                        (Triggers.isValueInBetween(previousAd.getAbsoluteEndPosition(), lastPlayhead, currentPlayhead)
                                || (mTimeline.isPlayingAd(lastPlayhead) && !mTimeline.isPlayingAd(currentPlayhead)))) {
                    return previousAd;
                }
            }
            return null;
        }

        /**
         * Returns the started ad when the current playhead is in no ad or in an ad with a
         * different start position. It needs no previous playhead, so it still reports an end
         * after a jump that the other checks miss.
         */
        private Ad isOutsideStartedAd(final long currentPlayhead) {
            AdPod currentAdPod = mTimeline.getAdPodAt(currentPlayhead);
            Ad currentAd = currentAdPod == null ? null : currentAdPod.getAdAt(currentPlayhead);
            return mStartedAd != null && (currentAd == null || currentAd.getAbsoluteStartPosition() != mStartedAd.getAbsoluteStartPosition())
                    ? mStartedAd : null;
        }

        /**
         * Returns the ad under the previous playhead when the two ticks land in ads with different
         * start positions. With ad A at 0 to 15000 and ad B at 15000 to 30000, a tick from 14900
         * to 15100 returns A.
         */
        private Ad isTransitionToAd(final long lastPlayhead, final long currentPlayhead) {
            AdPod previousAdPod = mTimeline.getAdPodAt(lastPlayhead);
            AdPod currentAdPod = mTimeline.getAdPodAt(currentPlayhead);
            if (previousAdPod != null && currentAdPod != null) {
                Ad previousAd = previousAdPod.getAdAt(lastPlayhead);
                Ad currentAd = currentAdPod.getAdAt(currentPlayhead);
                if (previousAd != null && currentAd != null &&
                        previousAd.getAbsoluteStartPosition() != currentAd.getAbsoluteStartPosition()) {
                    return previousAd;
                }
            }
            return null;
        }

        /**
         * Compares the current playhead with the end of the ad found at that same position, but
         * reports the ad under the previous playhead.
         */
        private Ad isEndOfLastPostRoll(final long lastPlayhead, final long currentPlayhead) {
            AdPod previousAdPod = mTimeline.getAdPodAt(lastPlayhead);
            AdPod currentAdPod = mTimeline.getAdPodAt(currentPlayhead);
            if (previousAdPod != null && currentAdPod != null) {
                Ad previousAd = previousAdPod.getAdAt(lastPlayhead);
                Ad currentAd = currentAdPod.getAdAt(currentPlayhead);
                if (previousAd != null && currentAd != null &&
                        // END_AD event occurs when the playhead position is beyond the end of the last post-roll
                        currentPlayhead >= currentAd.getAbsoluteEndPosition()) {
                    return previousAd;
                }
            }
            return null;
        }
    }
}
