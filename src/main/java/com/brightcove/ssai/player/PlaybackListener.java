package com.brightcove.ssai.player;

/**
 * Told when the player plays, pauses and completes, with the absolute playhead position.
 */
public interface PlaybackListener {

    void onPlay(long timeMs);

    void onPause(long timeMs);

    void onComplete(long timeMs);
}
