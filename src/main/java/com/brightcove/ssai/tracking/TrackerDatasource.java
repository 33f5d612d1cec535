package com.brightcove.ssai.tracking;

import com.brightcove.ssai.data.source.SSAICallback;

import java.util.List;

/**
 * Sends tracking events to their URIs.
 */
public interface TrackerDatasource {

    void track(List<TrackingEvent> events, SSAICallback<List<TrackingEvent>> callback);
}
