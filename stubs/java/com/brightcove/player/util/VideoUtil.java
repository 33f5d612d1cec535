// Stand-in for the player SDK's VideoUtil.
package com.brightcove.player.util;

import android.net.Uri;
import android.util.Pair;

import com.brightcove.player.model.Video;

import java.util.List;

public final class VideoUtil {

    private VideoUtil() {
    }

    /** Drops the caption files listed beside the stream (http or https sources); captions in the stream stay. */
    public static void removeSidecarClosedCaptionSources(Video video) {
        Object captions = video.getProperties().get(Video.Fields.CAPTION_SOURCES);
        if (captions instanceof List) {
            ((List<?>) captions).removeIf(caption -> {
                String scheme = ((Pair<Uri, ?>) caption).first.getScheme();
                return "http".equals(scheme) || "https".equals(scheme);
            });
        }
    }
}
