// Stand-in for the player SDK's catalog playlist callback.
package com.brightcove.player.edge;

import android.util.Log;

import com.brightcove.player.model.Playlist;

public abstract class PlaylistListener {

    public abstract void onPlaylist(Playlist playlist);

    public void onError(String error) {
        Log.e("PlaylistListener", error);
    }
}
