// Stand-in for the player SDK's ExoPlayer display component: the playhead clock of
// VideoDisplayComponent, plus a real SimpleExoPlayer (ExoPlayer is served) for the code that works
// on the player itself.
package com.brightcove.player.display;

import android.content.Context;

import com.brightcove.player.event.EventEmitter;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class ExoPlayerVideoDisplayComponent extends VideoDisplayComponent {

    private final Context context;
    private SimpleExoPlayer exoPlayer;

    public ExoPlayerVideoDisplayComponent(Context context, EventEmitter eventEmitter) {
        super(eventEmitter);
        this.context = context;
    }

    public ExoPlayer getExoPlayer() {
        if (exoPlayer == null) {
            exoPlayer = new SimpleExoPlayer.Builder(context).build();
        }
        return exoPlayer;
    }
}
