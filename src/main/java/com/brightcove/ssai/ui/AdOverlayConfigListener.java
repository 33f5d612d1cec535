package com.brightcove.ssai.ui;

/**
 * Told when the ad overlay configuration changes.
 */
public interface AdOverlayConfigListener {

    void onAdOverlayConfigChanged(AdOverlayConfig adOverlayConfig);
}
