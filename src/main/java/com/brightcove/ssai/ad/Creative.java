package com.brightcove.ssai.ad;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;

/**
 * A main (linear) creative type with its companions. Timing, skip offset and clicks come from the
 * main creative; companion data comes from the first companion.
 *
 * @param <T> the type of the raw values.
 */
interface Creative<T> {

    long getAbsoluteStartPosition();

    long getAbsoluteEndPosition();

    long getDuration();

    boolean isLinear();

    boolean hasCompanions();

    int getCompanionCount();

    List<TrackingEvent> getLinearTrackingEventsForType(TrackingType trackingType);

    List<TrackingEvent> getCompanionTrackingEventsForType(TrackingType trackingType);

    Ad.Type getType();

    long getSkipOffset();

    CreativeClicks getMainCreativeClicks();

    T getMainCreativeRawValue();

    T getCompanionRawValue();
}
