/*
 * Fires impression tracking when the playhead crosses the absolute start of a linear ad. The ad is
 * found through the ad break inside the pod at the current position. On firing, it emits one
 * "sendImpression" player event per ad-level impression event, carrying that event's raw object.
 * It then returns those events for HTTP tracking.
 */
package com.brightcove.ssai.tracking.timed;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.block.TimelineBlock;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ImpressionTrigger implements TimedTrackingTrigger {
    static ImpressionTrigger create(EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        return new ImpressionTrigger(eventEmitter);
    }

    private final EventEmitter mEventEmitter;

    private ImpressionTrigger(EventEmitter eventEmitter) {
        mEventEmitter = eventEmitter;
    }

    @Override
    public List<TrackingEvent> getTriggeredTrackingEvent(Timeline timeline, long previousPlayheadPosition, long currentPlayheadPosition) {
        TimelineBlock timelineBlock = timeline.getTimelineBlockAt(currentPlayheadPosition);
        if (timelineBlock != null && timelineBlock.isAd()) {
            AdPod adPod = timelineBlock.getAdPod();
            AdBreak adBreak = adPod.getAdBreakAt(currentPlayheadPosition);
            if (adBreak != null) {
                Ad ad = adBreak.getAdAt(currentPlayheadPosition);
                if (ad != null) {
                    long absoluteStartPosition = ad.getAbsoluteStartPosition();
                    // The start counts when it equals the previous position but not when it equals
                    // the current one, so an impression fires once per forward crossing.
                    if (Triggers.isValueInBetween(absoluteStartPosition,
                            previousPlayheadPosition, currentPlayheadPosition)) {
                        // This is for linear ads
                        if (ad.isLinear()) {
                            return onEventTriggered(ad);
                        }
                    }
                }
            }
        }

        return Collections.emptyList();
    }

    private List<TrackingEvent> onEventTriggered(Ad<?> ad) {
        // Impressions come from the ad's own tracking events rather than from its creatives, and
        // they use the Ad.TrackingType enum instead of the creative TrackingType.
        List<TrackingEvent> trackingEvents = ad.getTrackingEvents(Ad.TrackingType.IMPRESSION);
        for (TrackingEvent trackingEvent : trackingEvents) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("impression", trackingEvent.getRawEvent());
            mEventEmitter.emit("sendImpression", properties);
        }

        return trackingEvents;
    }
}
