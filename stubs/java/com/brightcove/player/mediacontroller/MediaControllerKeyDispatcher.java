// Stand-in for the player SDK's key handler of a media controller.
package com.brightcove.player.mediacontroller;

import android.view.KeyEvent;

public interface MediaControllerKeyDispatcher {
    boolean dispatchKeyEvent(KeyEvent event);
}
