/*
 * Feeds timed tracking triggers the previous and current stream positions of a playback tick, on
 * the static timeline. Each test checks the tracking events returned and the beacons emitted on an
 * EventEmitterImpl. A trigger fires when its point falls inside the tick.
 */
package com.brightcove.ssai.tracking.timed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.TimelineMappingTest;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TriggersTest {

    @Test
    public void aQuartileFiresOnceWhenATickReachesIt() throws Exception {
        Timeline timeline = TimelineMappingTest.staticTimeline();
        EventEmitterImpl emitter = new EventEmitterImpl();
        List<Object> beacons = new ArrayList<>();
        emitter.on("sendTrackingBeacon", event -> beacons.add(event.properties.get("vastTrackingType")));
        TimedTrackingTrigger firstQuartile = DefaultQuartileTrigger.createFirstQuartileTrigger(emitter);
        // A quarter of the 15-second pre-roll is 3750 ms; a tick that ends on it leaves it to the next.
        assertTrue(firstQuartile.getTriggeredTrackingEvent(timeline, 3700, 3750).isEmpty());
        // 3750 lies in this tick, so one event for the pre-roll's first-quartile URI is returned
        // and FIRST_QUARTILE is emitted once.
        List<TrackingEvent> events = firstQuartile.getTriggeredTrackingEvent(timeline, 3750, 3770);
        assertEquals(1, events.size());
        assertTrue(events.get(0).getUri().toString().endsWith("/track/V1-pre/firstQuartile"));
        assertEquals(List.of(TrackingType.FIRST_QUARTILE), beacons);
        // The next tick is past the point, so it does not fire again.
        assertTrue(firstQuartile.getTriggeredTrackingEvent(timeline, 3770, 3790).isEmpty());
        // In content no trigger fires.
        assertTrue(firstQuartile.getTriggeredTrackingEvent(timeline, 60000 - 5, 60000 + 5).isEmpty());
    }

    @Test
    public void impressionsAndCompletionFollowTheAdBounds() throws Exception {
        Timeline timeline = TimelineMappingTest.staticTimeline();
        EventEmitterImpl emitter = new EventEmitterImpl();
        List<Object> impressions = new ArrayList<>();
        emitter.on("sendImpression", event -> impressions.add(event.properties.get("impression")));
        TimedTrackingTrigger impression = ImpressionTrigger.create(emitter);
        // The tick spans 145000, where V1-mid1 ends and V1-mid2 begins, so one impression fires
        // and one sendImpression is emitted.
        assertEquals(1, impression.getTriggeredTrackingEvent(timeline, 144990, 145010).size());
        assertEquals(1, impressions.size());
        // The same tick yields the completion of V1-mid1.
        List<TrackingEvent> complete = CompletedTrigger.create(emitter).getTriggeredTrackingEvent(timeline, 144990, 145010);
        assertEquals(1, complete.size());
        assertTrue(complete.get(0).getUri().toString().endsWith("/track/V1-mid1/complete"));
    }
}
