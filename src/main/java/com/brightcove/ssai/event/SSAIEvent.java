package com.brightcove.ssai.event;

import com.brightcove.player.event.Event;

/**
 * This class wraps the player events that can be sent by the
 * SSAI plugin. It contains optional metadata that be used to
 * make advertisement metadata available for accompanying applications.
 */
public class SSAIEvent extends Event {

    /**
     * These string values are the keys as stored. Changing a value changes what every reader must
     * look up.
     */
    public static final String AD_POD = "adPod";
    public static final String TRACKING_TYPE = "vastTrackingType";
    public static final String VAST_AD = "vastAd";
    public static final String VAST_CREATIVES = "vmapCreatives";
    public static final String VAST_TRACKING = "vastTracking";
    public static final String SSAI_AD = "ssaiAd";
    public static final String VAST_LINEAR = "vastLinear";
    public static final String VAST_VIDEO_CLICKS = "vastVideoClicks";
    public static final String VAST_COMPANION = "vastCompanion";

    /**
     * The timeline for the video.
     */
    public static final String VMAP_TIMELINE = "vmapTimeline";
    /**
     * The parsed vmap response.
     */
    public static final String VMAP_RESPONSE = "vmapResponse";
    /**
     * The vmap ad segment object.
     */
    public static final String VMAP_AD_SEGMENT = "vmapAdSegment";
    /**
     * The VMAP ad break object.
     */
    public static final String VMAP_AD_BREAK = "vmapAdBreak";
    /**
     * The VMAP error list.
     */
    public static final String VMAP_ERRORS = "vmapErrors";

    public static final String CREATIVE_CLICKS = "creativeClicks";

    public static final String AD_DATA_URL = "adDataUrl";

    /**
     * The index of the currently playing ad segment.
     */
    public static final String VMAP_SEGMENT_INDEX = "vmapSegmentIndex";

    /**
     * The ad pods stitched position.
     */
    public static final String STITCHED_POSITION = "stitchedPosition";

    public static final String VMAP_EVENT_MAP = "vmapEventMap";

    public static final String IMPRESSION = "impression";

    public static final String EXECUTED = "executed";
    /**
     * The constructor is private and never called here, so the class only supplies the constants.
     */
    private SSAIEvent(String type) {
        super(type);
    }
}
