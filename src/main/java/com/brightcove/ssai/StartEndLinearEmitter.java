/*
 * Turns playhead ticks into start and end events for linear ads. Two inner ticker observers,
 * handed out by the getters, share the in-linear flag and the last started ad. The start observer
 * emits adStarted and startLinear only while the flag is clear and then sets it. The end observer
 * emits endLinear and adCompleted only while the flag is set and then clears it, so starts and
 * ends strictly alternate. Both find the ad under a position through the Timeline's pod and the
 * pod's ad lookup, and they emit nothing until they are attached to a ticker.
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
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@Emits(events = {
        "adStarted",
        "adCompleted",
        "startLinear",
        "endLinear",
})
@ListensFor(events = {
})
class StartEndLinearEmitter extends AbstractComponent {

    private final EventEmitter mEventEmitter;

    private final Timeline mTimeline;

    private final StartLinearTickerObserver mStartLinearTickerObserver;

    private final EndLinearTickerObserver mEndLinearTickerObserver;

    // Set after a start is emitted and cleared after an end; it gates both observers so that a
    // start cannot repeat before its end and an end cannot fire without a start.
    private AtomicBoolean mIsInLinear = new AtomicBoolean(false);

    // The linear ad that the last start was emitted for.
    private Ad mStartedLinear;

    private StartEndLinearEmitter(EventEmitter eventEmitter, Timeline timeline) {
        super(eventEmitter, StartEndLinearEmitter.class);
        mEventEmitter = eventEmitter;
        mTimeline = timeline;
        mStartLinearTickerObserver = new StartLinearTickerObserver();
        mEndLinearTickerObserver = new EndLinearTickerObserver();
    }

    // Rejects a null emitter or timeline before construction, so the observers can use both
    // without checks.
    static StartEndLinearEmitter create(EventEmitter eventEmitter,
                                        Timeline timeline) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        Objects.requireNonNull(timeline, "Timeline cannot be null");
        return new StartEndLinearEmitter(eventEmitter, timeline);
    }

    // The caller registers this observer with the ticker; the field is final, so repeated calls
    // return the same instance.
    public StartLinearTickerObserver getStartLinearTickerObserver() {
        return mStartLinearTickerObserver;
    }

    public EndLinearTickerObserver getEndLinearTickerObserver() {
        return mEndLinearTickerObserver;
    }

    private boolean isInLinear() {
        return mIsInLinear.get();
    }

    class StartLinearTickerObserver implements TickerObserver {

        private StartLinearTickerObserver() {
        }

        @Override
        public void onTick(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            // The flag is set after emitStart, so the next tick inside the same ad fails the
            // isInLinear guard and one ad gets one start.
            if (isStartingLinear(lastPlayheadPositionMillis, currentPlayheadPositionMillis)) {
                emitStart(currentPlayheadPositionMillis);
                mIsInLinear.set(true);
            }
        }

        private boolean isStartingLinear(long lastPlayheadPositionMillis,
                                         long currentPlayheadPositionMillis) {
            // Either case is enough, and both are evaluated before the flag guard. Example: for an
            // ad spanning 10000 to 25000 ms, ticks at 9800 then 10050 start it from the beginning,
            // while a first tick at 18000 inside it starts it from the middle.
            boolean startingLinearFromBeginning = startingLinearFromBeginning(
                    lastPlayheadPositionMillis,
                    currentPlayheadPositionMillis
            );

            boolean startingLinearFromMiddle = startingLinearFromMiddle(
                    currentPlayheadPositionMillis);

            return (startingLinearFromBeginning || startingLinearFromMiddle) && !isInLinear();
        }

        private boolean startingLinearFromBeginning(long lastPlayheadPositionMillis,
                                                    long currentPlayheadPositionMillis) {
            // This is the case where playback reach the start of a linear ad
            // We will consider the linear started if the start of the linear ad lies
            // between the last and the current playhead positions.
            AdPod adPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);
            if (adPod != null) {
                Ad ad = adPod.getAdAt(currentPlayheadPositionMillis);
                if (ad != null && ad.isLinear()) {
                    long startedValue = ad.getAbsoluteStartPosition();
                    return Triggers.isValueInBetween(
                            startedValue,
                            lastPlayheadPositionMillis,
                            currentPlayheadPositionMillis
                    );
                }
            }
            return false;
        }

        private boolean startingLinearFromMiddle(long currentPlayheadPositionMillis) {
            // This is the case where playback starts in the middle of a linear ad
            // E.g. by initially playing from that ad time-wise
            AdPod adPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);
            if (adPod != null) {
                Ad ad = adPod.getAdAt(currentPlayheadPositionMillis);
                // Needs both the Timeline's own ad-playing check and a linear ad at the position;
                // a non-linear ad, or a spot in the pod that no ad covers, yields false.
                return mTimeline.isPlayingAd(currentPlayheadPositionMillis)
                        && ad != null && ad.isLinear();
            }
            return false;
        }

        /**
         * Looks the ad up again at the current position; isStartingLinear already required a
         * linear ad there, so under the same timeline state this finds it. The ad is stored as the
         * started one before the events go out, because the end observer reports that stored ad
         * rather than looking one up.
         */
        private void emitStart(long currentPlayheadPositionMillis) {
            AdPod adPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);
            if (adPod != null) {
                Ad ad = adPod.getAdAt(currentPlayheadPositionMillis);
                if (ad != null && ad.isLinear()) {
                    // adStarted and startLinear share one property map holding the id, the title,
                    // the raw creative and the ad's absolute start narrowed to int.
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("adId", ad.getId());
                    properties.put("adTitle", ad.getTitle());
                    properties.put("vastLinear", ad.getRawCreative());
                    properties.put("stitchedPosition",
                            (int) ad.getAbsoluteStartPosition());

                    mStartedLinear = ad;
                    mEventEmitter.emit("adStarted", properties);
                    mEventEmitter.emit("startLinear", properties);
                }
            }
        }
    }

    class EndLinearTickerObserver implements TickerObserver {

        private EndLinearTickerObserver() {
        }

        @Override
        public void onTick(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            // An end needs one of three transitions: to content, straight into another linear ad,
            // or onto a linear ad's end, or a tick outside the started ad, as when the ticker
            // restarts at the end of a skipped ad. It also needs a start to have been emitted first.
            if ((isTransitionToContent(lastPlayheadPositionMillis, currentPlayheadPositionMillis)
                    || isTransitionToLinear(lastPlayheadPositionMillis, currentPlayheadPositionMillis)
                    || isEndOfLastPostRoll(currentPlayheadPositionMillis)
                    || isOutsideStartedLinear(currentPlayheadPositionMillis))
                    && isInLinear()) {
                // The ending ad is the started one. The current position, and after a skip the
                // last one too, may already be in content or in the next ad.
                emitEnd(mStartedLinear);
                mIsInLinear.set(false);
            }
        }

        /**
         * Uses the ad under the last position. True when that ad's end falls within the tick
         * interval, or when the Timeline reports an ad at the last position but none at the
         * current one. Example: for an ad ending at 25000, ticks at 24900 then 25100 end it here.
         */
        private boolean isTransitionToContent(long lastPlayheadPositionMillis,
                                              long currentPlayheadPositionMillis) {

            AdPod adPod = mTimeline.getAdPodAt(lastPlayheadPositionMillis);
            if (adPod != null) {
                Ad ad = adPod.getAdAt(lastPlayheadPositionMillis);
                if (ad != null && ad.isLinear()) {
                    long endedValue = ad.getAbsoluteEndPosition();
                    return Triggers.isValueInBetween(
                            endedValue,
                            lastPlayheadPositionMillis,
                            currentPlayheadPositionMillis
                    ) || (mTimeline.isPlayingAd(lastPlayheadPositionMillis) && !mTimeline.isPlayingAd(currentPlayheadPositionMillis));
                }
            }
            return false;
        }

        /**
         * True when both positions sit in linear ads with different absolute starts, which is how
         * two ads are told apart here; two ticks inside the same ad compare equal. Example: a tick
         * at 24900 in an ad starting at 10000, then one at 25100 in the next ad starting at 25000,
         * ends the first ad.
         */
        private boolean isTransitionToLinear(long lastPlayheadPositionMillis,
                                      long currentPlayheadPositionMillis) {

            AdPod currentAdPod = mTimeline.getAdPodAt(lastPlayheadPositionMillis);
            AdPod nextAdPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);
            if (currentAdPod != null && nextAdPod != null) {
                Ad ad1 = currentAdPod.getAdAt(lastPlayheadPositionMillis);
                Ad ad2 = nextAdPod.getAdAt(currentPlayheadPositionMillis);
                if (ad1 != null && ad2 != null && ad1.isLinear() && ad2.isLinear()) {
                    return ad1.getAbsoluteStartPosition() != ad2.getAbsoluteStartPosition();
                }
            }

            return false;
        }

        /**
         * Compares the ad at the current position with the stored started ad by absolute start.
         * True when no ad is found there or a different one is; false before any start has been
         * stored.
         */
        private boolean isOutsideStartedLinear(long currentPlayheadPositionMillis) {
            AdPod adPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);
            Ad ad = adPod == null ? null : adPod.getAdAt(currentPlayheadPositionMillis);
            return mStartedLinear != null
                    && (ad == null || ad.getAbsoluteStartPosition() != mStartedLinear.getAbsoluteStartPosition());
        }

        /**
         * AdPod.getAdAt only returns an ad whose range includes the position, so this holds only
         * when the current position equals the ad's absolute end and no later ad in that break
         * begins exactly there, since the break's lookup returns the last match.
         */
        private boolean isEndOfLastPostRoll(long currentPlayheadPositionMillis) {

            AdPod adPod = mTimeline.getAdPodAt(currentPlayheadPositionMillis);
            if (adPod != null) {
                Ad ad = adPod.getAdAt(currentPlayheadPositionMillis);
                if (ad != null && ad.isLinear()) {
                    return currentPlayheadPositionMillis >= ad.getAbsoluteEndPosition();
                }
            }

            return false;
        }

        /**
         * Reports the ad passed in, which onTick takes from the stored started ad. Here
         * stitchedPosition is the ad's absolute end narrowed to int, whereas the start events
         * carry its start.
         */
        private void emitEnd(Ad ad) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("adId", ad.getId());
            properties.put("adTitle", ad.getTitle());
            properties.put("vastLinear", ad.getRawCreative());
            properties.put("stitchedPosition",
                    (int) ad.getAbsoluteEndPosition());

            mEventEmitter.emit("endLinear", properties);
            // The ad is considered completed when its linear portion ends.
            mEventEmitter.emit("adCompleted", properties);
        }
    }
}
