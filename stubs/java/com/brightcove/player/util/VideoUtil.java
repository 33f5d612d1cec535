// Stand-in for the player SDK's VideoUtil.
package com.brightcove.player.util;

import com.brightcove.player.model.Video;

public final class VideoUtil {

    private VideoUtil() {
    }

    /** Drops the caption files listed beside the stream; captions in the stream stay. */
    public static void removeSidecarClosedCaptionSources(Video video) {
        video.getProperties().remove(Video.Fields.CAPTION_SOURCES);
    }
}
