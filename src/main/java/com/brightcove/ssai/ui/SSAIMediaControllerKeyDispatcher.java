/*
 * Turns key releases into a "showMediaControls" event so any key wakes the media controls, except
 * a D-pad center release while the skip button has focus, which is left to the skip button. Key
 * presses are ignored. Every path returns false.
 */
package com.brightcove.ssai.ui;

import android.view.KeyEvent;
import android.view.View;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.mediacontroller.MediaControllerKeyDispatcher;
import com.brightcove.ssai.R;

@Emits(
        events = {
                "showMediaControls"
        }
)
@ListensFor(
        events = {}
)
final class SSAIMediaControllerKeyDispatcher extends AbstractComponent
        implements MediaControllerKeyDispatcher {

    private final View mSkipTextView;

    SSAIMediaControllerKeyDispatcher(View parentView, EventEmitter eventEmitter) {
        super(eventEmitter, SSAIMediaControllerKeyDispatcher.class);
        // May be null if the layout lacks the skip view; isSkipButtonFocused then reports not
        // focused, so D-pad center still shows the controls.
        mSkipTextView = parentView.findViewById(R.id.text_ad_skip);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                // Don't wake up the media controls when the skip button is focused
                if (!isSkipButtonFocused()) {
                    eventEmitter.emit("showMediaControls");
                }
            } else {
                eventEmitter.emit("showMediaControls");
            }
        }
        return false;
    }

    private boolean isSkipButtonFocused() {
        return mSkipTextView != null && mSkipTextView.hasFocus();
    }
}
