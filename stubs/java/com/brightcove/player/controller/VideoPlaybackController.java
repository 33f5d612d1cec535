// Stand-in for the player SDK's playback controller: the emitter and the ads-disabled flag.
package com.brightcove.player.controller;

import com.brightcove.player.event.EventEmitter;

public class VideoPlaybackController {

    private final EventEmitter eventEmitter;
    private boolean adsDisabled;

    public VideoPlaybackController(EventEmitter eventEmitter) {
        this.eventEmitter = eventEmitter;
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public boolean isAdsDisabled() {
        return adsDisabled;
    }

    public void setAdsDisabled(boolean adsDisabled) {
        this.adsDisabled = adsDisabled;
    }
}
