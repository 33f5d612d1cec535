package com.brightcove.ssai.ad;

/**
 * The creative-level tracking events of an ad.
 */
public enum TrackingType {
    UNSUPPORTED,
    CREATIVE_VIEW,
    START,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETE,
    PROGRESS,
    PAUSE,
    RESUME,
    SKIP,
    FULLSCREEN,
    EXIT_FULLSCREEN
}
