/*
 * Fires COMPLETE tracking for the ad that held the previous playhead position once playback leaves
 * or finishes that ad. It emits a beacon event for each linear COMPLETE creative event through
 * Triggers and returns those events so the caller can send them. The trigger fires when the ad's
 * end lies in [previous, current), when the current position equals the end exactly, or when a
 * static timeline has reached its total length.
 */
package com.brightcove.ssai.tracking.timed;

import android.util.Log;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.block.TimelineBlock;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

class CompletedTrigger implements TimedTrackingTrigger {
    private final static String TAG = CompletedTrigger.class.getSimpleName();

    static CompletedTrigger create(EventEmitter eventEmitter) {
        return new CompletedTrigger(eventEmitter);
    }

    private final EventEmitter mEventEmitter;

    private CompletedTrigger(EventEmitter eventEmitter) {
        mEventEmitter = eventEmitter;
    }

    @Override
    public List<TrackingEvent> getTriggeredTrackingEvent(Timeline timeline, long previousPlayheadPosition,
                                                         long currentPlayheadPosition) {
        // A tick that does not move the playhead never completes anything, which keeps repeated
        // same-position ticks from firing COMPLETE again.
        if (previousPlayheadPosition != currentPlayheadPosition) {
            // The previous position is used because, once the end is crossed, the current position
            // already belongs to content or to the next ad.
            TimelineBlock previousBlock = timeline.getTimelineBlockAt(previousPlayheadPosition);
            if (previousBlock != null && previousBlock.isAd()) {
                AdPod previousAdPod = previousBlock.getAdPod();
                Ad previousAd = previousAdPod.getAdAt(previousPlayheadPosition);
                if (previousAd != null) {
                    long absoluteEndPosition = previousAd.getAbsoluteEndPosition();
                    // The half-open test misses an end equal to the current position. For example,
                    // with an ad ending at 30000, a move from 29500 to 30000 fails
                    // isValueInBetween but matches isExactlyEndOfAd.
                    if (Triggers.isValueInBetween(absoluteEndPosition, previousPlayheadPosition,
                            currentPlayheadPosition) || isExactlyEndOfAd(absoluteEndPosition,
                            currentPlayheadPosition) || isEndOfLastPostRoll(timeline, currentPlayheadPosition)) {
                        return onEventTriggered(previousAd);
                    }
                }
            }
        }

        return Collections.emptyList();
    }

    private List<TrackingEvent> onEventTriggered(Ad<?> ad) {
        List<TrackingEvent> trackingEventList = ad.getCreativeTrackingEvents(TrackingType.COMPLETE, Ad.Type.LINEAR);
        Triggers.emitTrackingEvents(mEventEmitter, trackingEventList, TrackingType.COMPLETE);
        return trackingEventList;
    }

    private boolean isExactlyEndOfAd(long absoluteEndPosition, long currentPlayheadPosition) {
        return currentPlayheadPosition == absoluteEndPosition;
    }

    /**
     * Once playback sits at or beyond the total length of a static timeline, this is true for
     * whichever ad held the previous position.
     */
    private boolean isEndOfLastPostRoll(Timeline timeline, long currentPlayheadPosition) {
        boolean isStatic = timeline.getType() == Timeline.Type.STATIC;
        long absoluteEndPosition = timeline.getTotalLength();
        boolean isEndOfLastPostRoll = currentPlayheadPosition >= absoluteEndPosition;
        // On a dynamic timeline, reaching the total length only logs a warning and never completes
        // the ad.
        if (!isStatic && isEndOfLastPostRoll) {
            Log.w(TAG, String.format("We entered in an odd dynamic timeline state." +
                    "Timeline total length is %s and the current playhead position is %s", absoluteEndPosition,
                    currentPlayheadPosition));
        }

        return isStatic && isEndOfLastPostRoll;
    }
}
