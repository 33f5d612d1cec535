/*
 * Static helpers shared by the timed triggers. These cover building the default trigger list, the
 * half-open interval test every trigger uses to detect a crossing, and emitting the
 * "sendTrackingBeacon" player events.
 */
package com.brightcove.ssai.tracking.timed;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Triggers {
    private Triggers() {

    }

    public static List<TimedTrackingTrigger> create(EventEmitter eventEmitter) {
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        List<TimedTrackingTrigger> triggers = new ArrayList<>();
        // The order matters because TimedTracker evaluates the triggers in list order: completion
        // first, then impression, creativeView, start, the quartiles and progress.
        triggers.add(CompletedTrigger.create(eventEmitter));
        triggers.add(ImpressionTrigger.create(eventEmitter));
        triggers.add(DefaultQuartileTrigger.createCreativeViewTrigger(eventEmitter));
        triggers.add(DefaultQuartileTrigger.createStartTrigger(eventEmitter));
        triggers.add(DefaultQuartileTrigger.createFirstQuartileTrigger(eventEmitter));
        triggers.add(DefaultQuartileTrigger.createMidpointTrigger(eventEmitter));
        triggers.add(DefaultQuartileTrigger.createThirdQuartileTrigger(eventEmitter));
        triggers.add(ProgressTrigger.create(eventEmitter));

        return triggers;
    }

    /**
     * Tests the interval [start, end). For example, value 5 is in [5, 10) but value 10 is not. The
     * test is never true when start equals end or when end is before start, so ticks that stand
     * still or seek backwards fire nothing.
     */
    public static boolean isValueInBetween(long value, long start, long end) {
        return start <= value && value < end;
    }

    public static void emitTrackingEvents(EventEmitter eventEmitter, List<TrackingEvent> trackingEventList,
                                          TrackingType trackingType) {
        // Emits one player event per tracking entry, each carrying that entry's raw object and the
        // shared tracking type.
        for (TrackingEvent trackingEvent : trackingEventList) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("vastTracking", trackingEvent.getRawEvent());
            properties.put("vastTrackingType", trackingType);
            eventEmitter.emit("sendTrackingBeacon", properties);
        }
    }
}
