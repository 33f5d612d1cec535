// Stand-in for the player SDK's event names: the same strings the code uses as literals.
package com.brightcove.player.event;

public final class EventType {
    public static final String ADS_REQUEST_FOR_VIDEO = "adsRequestForVideo";
    public static final String AD_BREAK_STARTED = "adBreakStarted";
    public static final String AD_COMPLETED = "adCompleted";
    public static final String AD_STARTED = "adStarted";
    public static final String AUDIO_TRACKS = "audioTracks";
    public static final String CAPTIONS_LANGUAGES = "captionsLanguages";
    public static final String COMPLETED = "completed";
    public static final String DID_SET_VIDEO = "didSetVideo";
    public static final String ENTER_FULL_SCREEN = "enterFullScreen";
    public static final String ERROR = "error";
    public static final String PROGRESS = "progress";
    public static final String SELECT_AUDIO_TRACK = "selectAudioTrack";

    private EventType() {
    }
}
