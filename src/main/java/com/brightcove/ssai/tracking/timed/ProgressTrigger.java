/*
 * Fires PROGRESS tracking for the linear ad under the current playhead. Each PROGRESS creative
 * event carries an offset from the ad's start. Every event whose absolute trigger time lies in
 * [previous, current) is collected, so one tick can fire several events.
 */
package com.brightcove.ssai.tracking.timed;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.block.TimelineBlock;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ProgressTrigger implements TimedTrackingTrigger {
    static ProgressTrigger create(EventEmitter eventEmitter) {
        return new ProgressTrigger(eventEmitter);
    }

    private final EventEmitter mEventEmitter;

    private ProgressTrigger(EventEmitter eventEmitter) {
        mEventEmitter = eventEmitter;
    }

    @Override
    public List<TrackingEvent> getTriggeredTrackingEvent(Timeline timeline, long previousPlayheadPosition, long currentPlayheadPosition) {
        TimelineBlock currentBlock = timeline.getTimelineBlockAt(currentPlayheadPosition);
        if (currentBlock != null && currentBlock.isAd()) {
            AdPod adPod = currentBlock.getAdPod();
            Ad<?> ad = adPod.getAdAt(currentPlayheadPosition);
            if (ad != null && ad.isLinear()) {
                List<TrackingEvent> progressTrackingEvents = ad.getCreativeTrackingEvents(TrackingType.PROGRESS, Ad.Type.LINEAR);
                // The list is created only when something fires, so the common no-progress tick
                // allocates nothing and returns the shared empty list.
                List<TrackingEvent> trackingEventsCache = null;
                for (TrackingEvent trackingEvent : progressTrackingEvents) {
                    // For example, an ad starting at 60000 with an event offset of 5000 triggers
                    // at 65000, which fires on a tick from 64800 to 65300.
                    long triggerTime = ad.getAbsoluteStartPosition() + trackingEvent.getOffset();
                    if (Triggers.isValueInBetween(triggerTime, previousPlayheadPosition, currentPlayheadPosition)) {
                        if (trackingEventsCache == null) {
                            trackingEventsCache = new ArrayList<>();
                        }
                        trackingEventsCache.add(trackingEvent);
                    }
                }

                if (trackingEventsCache == null) {
                    return Collections.emptyList();
                } else {
                    return onEventTriggered(trackingEventsCache);
                }
            }
        }

        return Collections.emptyList();
    }

    private List<TrackingEvent> onEventTriggered(List<TrackingEvent> trackingEvents) {
        Triggers.emitTrackingEvents(mEventEmitter, trackingEvents, TrackingType.PROGRESS);
        return trackingEvents;
    }
}
