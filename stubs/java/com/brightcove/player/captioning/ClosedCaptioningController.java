// Stand-in for the player SDK's closed-captioning controller.
package com.brightcove.player.captioning;

public class ClosedCaptioningController {

    private final LoadCaptionsService loadCaptionsService = new LoadCaptionsService();
    private boolean enabled;

    public LoadCaptionsService getLoadCaptionsService() {
        return loadCaptionsService;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
