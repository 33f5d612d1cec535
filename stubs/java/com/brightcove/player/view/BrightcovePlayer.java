// Stand-in for the player SDK's player activity: it holds the video view that the subclass sets
// before onCreate, pauses it with the activity and stops it when the activity is destroyed.
package com.brightcove.player.view;

import android.app.Activity;

public class BrightcovePlayer extends Activity {

    protected BaseVideoView brightcoveVideoView;

    public BaseVideoView getBrightcoveVideoView() {
        return brightcoveVideoView;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (brightcoveVideoView != null) {
            brightcoveVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (brightcoveVideoView != null) {
            brightcoveVideoView.stopPlayback();
        }
        super.onDestroy();
    }
}
