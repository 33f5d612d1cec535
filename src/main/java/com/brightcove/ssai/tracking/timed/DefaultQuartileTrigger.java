/*
 * One trigger class serves creativeView, start and the three quartiles, each defined by a tracking
 * type and a fraction of the ad's duration. On each tick it finds the linear ad under the current
 * playhead, converts both playhead positions to offsets from that ad's start, and fires when the
 * fraction's point lies in [previous, current). Firing emits beacon events through Triggers and
 * returns the linear creative events of that type.
 */
package com.brightcove.ssai.tracking.timed;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.block.TimelineBlock;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

class DefaultQuartileTrigger implements TimedTrackingTrigger {
    static DefaultQuartileTrigger createCreativeViewTrigger(EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        // A fraction of 0 places the point at the ad's start, so creativeView and start fire on
        // the tick that moves the playhead from at or before the start to past it.
        return new DefaultQuartileTrigger(eventEmitter, TrackingType.CREATIVE_VIEW, 0);
    }

    static DefaultQuartileTrigger createStartTrigger(EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        return new DefaultQuartileTrigger(eventEmitter, TrackingType.START, 0);
    }

    static DefaultQuartileTrigger createFirstQuartileTrigger(EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        return new DefaultQuartileTrigger(eventEmitter, TrackingType.FIRST_QUARTILE, 0.25);
    }

    static DefaultQuartileTrigger createMidpointTrigger(EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        return new DefaultQuartileTrigger(eventEmitter, TrackingType.MIDPOINT, 0.50);
    }

    static DefaultQuartileTrigger createThirdQuartileTrigger(EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        return new DefaultQuartileTrigger(eventEmitter, TrackingType.THIRD_QUARTILE, 0.75);
    }

    private final EventEmitter mEventEmitter;
    private final TrackingType mTrackingType;
    private final double mPercentage;

    private DefaultQuartileTrigger(EventEmitter eventEmitter, TrackingType trackingType, double percentage) {
        mEventEmitter = eventEmitter;
        mTrackingType = trackingType;
        mPercentage = percentage;
    }

    @Override
    public List<TrackingEvent> getTriggeredTrackingEvent(Timeline timeline, long previousPlayheadPosition,
                                                         long currentPlayheadPosition) {
        // The ad is looked up at the current position, so a tick that jumps straight past an ad
        // never evaluates that ad.
        TimelineBlock timelineBlock = timeline.getTimelineBlockAt(currentPlayheadPosition);
        if (timelineBlock != null && timelineBlock.isAd()) {
            AdPod adPod = timelineBlock.getAdPod();
            Ad ad = adPod.getAdAt(currentPlayheadPosition);
            if (ad != null && ad.isLinear()) {
                long absoluteStartPosition = ad.getAbsoluteStartPosition();
                long currentRelativePlayheadPosition = currentPlayheadPosition - absoluteStartPosition;
                // The previous offset is negative when the previous tick was before the ad, and
                // the fraction-0 triggers depend on this.
                long previousRelativePlayheadPosition = previousPlayheadPosition - absoluteStartPosition;
                // For example, an ad starting at 10000 with duration 30000 has a midpoint of
                // 15000. A tick from 24900 to 25100 gives offsets 14900 and 15100, and 14900 <=
                // 15000 < 15100 fires it.
                long value = Math.round(ad.getDuration() * mPercentage);
                if (Triggers.isValueInBetween(value, previousRelativePlayheadPosition, currentRelativePlayheadPosition)) {
                    return onEventTriggered(ad);
                }
            }
        }

        return Collections.emptyList();
    }

    private List<TrackingEvent> onEventTriggered(Ad<?> ad) {
        List<TrackingEvent> trackingEventList = ad.getCreativeTrackingEvents(mTrackingType, Ad.Type.LINEAR);
        Triggers.emitTrackingEvents(mEventEmitter, trackingEventList, mTrackingType);
        return trackingEventList;
    }
}
