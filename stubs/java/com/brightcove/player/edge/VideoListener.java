// Stand-in for the player SDK's catalog video callback.
package com.brightcove.player.edge;

import android.util.Log;

import com.brightcove.player.model.Video;

public abstract class VideoListener {

    public abstract void onVideo(Video video);

    public void onError(String error) {
        Log.e("VideoListener", error);
    }
}
