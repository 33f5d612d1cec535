package com.brightcove.ssai.tracking.timed;

import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;

/**
 * Finds the tracking events that the playhead reached between two absolute positions. It emits the
 * matching player events itself and returns the events to send, never null.
 */
public interface TimedTrackingTrigger {

    List<TrackingEvent> getTriggeredTrackingEvent(Timeline timeline, long previousPlayheadPosition,
                                                  long currentPlayheadPosition);
}
