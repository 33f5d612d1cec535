package com.brightcove.ssai.tracking;

import com.brightcove.ssai.timeline.Timeline;

import java.util.List;

/**
 * Sends tracking events of the ads of a timeline.
 */
public interface Tracker {

    Timeline getTimeline();

    void track(List<TrackingEvent> trackingEvents);
}
