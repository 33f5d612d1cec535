package com.brightcove.ssai.tracking;

/**
 * Told when the tracking configuration changes.
 */
public interface TrackingConfigListener {

    void onTrackingConfigChanged(TrackingConfig trackingConfig);
}
