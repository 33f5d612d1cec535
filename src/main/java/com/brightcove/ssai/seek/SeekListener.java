package com.brightcove.ssai.seek;

/**
 * Told when a seek starts, with its absolute target, and when it ends.
 */
public interface SeekListener {

    void onSeekTo(long absoluteEndPosition);

    void onSeekEnd();
}
