// Stand-in for the player SDK's listener of ID3 text frames met during playback.
package com.brightcove.player.metadata;

public interface TextInformationFrameListener {

    TextInformationFrameListener DISABLED = (frame, playheadPositionMs) -> { };

    void onTextInformationFrame(TextInformationFrame frame, long playheadPositionMs);
}
