/*
 * Decides whether a video is an SSAI live stream. Its duration must be -1 or 0, and the URL of the
 * HLS source chosen for it must match the SSAI live playlist pattern.
 */
package com.brightcove.ssai;

import android.text.TextUtils;

import com.brightcove.player.controller.HlsSourceSelector;
import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.Objects;

import java.util.Locale;
import java.util.regex.Pattern;

class SSAILiveDetector {
    // Matches the path of an SSAI live stream playlist
    private static final Pattern PATTERN_SLS = Pattern.compile("^http(s?)://.*_ssai.\\.m3u8$");
    private static HlsSourceSelector mHlsSourceSelector = new HlsSourceSelector();

    static boolean isLive(Video video) {
        Objects.requireNonNull(video, "Video must not be null");
        boolean isLive = false;
        try {
            // Any other duration counts as not live, without trying to select a source.
            if (video.getDuration() == -1 || video.getDuration() == 0) {
                Source source = mHlsSourceSelector.selectSource(video);
                isLive = isSSAISource(source);
            }
        } catch (NoSourceFoundException e) {
            e.printStackTrace();
        }

        return isLive;
    }

    static boolean isSSAISource(final Source source) {
        Objects.requireNonNull(source, "Source must not be null");
        boolean result;
        String videoUrl = source.getUrl();
        videoUrl = videoUrl.split("[?]")[0];
        videoUrl = videoUrl.toLowerCase(Locale.getDefault());

        result = !TextUtils.isEmpty(videoUrl) &&
                PATTERN_SLS.matcher(videoUrl).matches();

        return result;
    }
}
