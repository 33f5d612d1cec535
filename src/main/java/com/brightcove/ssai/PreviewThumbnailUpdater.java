/*
 * Builds a video's preview thumbnail sources from the thumbnail URLs in a VMAP response's
 * extensions and stores the list in the video's properties under "previewThumbnailSources". The
 * nested mapper turns each ThumbnailURL into a PreviewThumbnailFormat. Entries with a null or
 * empty URL map to the EMPTY marker and are dropped. When the VMAP has no extensions or no
 * thumbnail list, an empty list is still stored, replacing whatever value the key held.
 */
package com.brightcove.ssai;

import android.net.Uri;
import android.text.TextUtils;

import com.brightcove.iab.common.Extensions;
import com.brightcove.iab.ssai.ThumbnailURL;
import com.brightcove.iab.vmap.VMAP;
import com.brightcove.player.captioning.PreviewThumbnailFormat;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.functional.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

class PreviewThumbnailUpdater {
    private SSAIThumbnailMapper ssaiThumbnailMapper;

    public PreviewThumbnailUpdater() {
        ssaiThumbnailMapper = new SSAIThumbnailMapper();
    }

    public void update(Video video, VMAP vmap) {
        Objects.requireNonNull(video, "Video cannot be null");
        Objects.requireNonNull(vmap, "VMAP cannot be null");
        Extensions extensions    = vmap.getExtensions();
        List<ThumbnailURL> thumbnailURLList;

        // A missing extensions block and a null list both become an empty list, so the loop below
        // simply runs zero times.
        if (extensions == null || extensions.getThumbnailURLList() == null) {
            thumbnailURLList = Collections.emptyList();
        } else {
            thumbnailURLList = extensions.getThumbnailURLList();
        }

        List<PreviewThumbnailFormat> previewThumbnailFormatList = new ArrayList<>();

        PreviewThumbnailFormat previewThumbnailFormat;
        for (ThumbnailURL thumbnailURL : thumbnailURLList) {
            previewThumbnailFormat = ssaiThumbnailMapper.apply(thumbnailURL);
            // An identity comparison is enough here because the mapper returns the EMPTY constant
            // itself for blank URLs.
            if (previewThumbnailFormat != PreviewThumbnailFormat.EMPTY) {
                previewThumbnailFormatList.add(previewThumbnailFormat);
            }
        }

        video.getProperties().put("previewThumbnailSources", previewThumbnailFormatList);
    }

    /**
     * Turns one ThumbnailURL into a format holding the parsed Uri plus width, height and
     * bandwidth. A null argument throws NullPointerException.
     */
    private static class SSAIThumbnailMapper implements Function<ThumbnailURL, PreviewThumbnailFormat> {

        @Override
        public PreviewThumbnailFormat apply(final ThumbnailURL thumbnailURL) {
            Objects.requireNonNull(thumbnailURL, "ThumbnailURL cannot be null");
            String thumbnailUrl = thumbnailURL.getUrl();
            PreviewThumbnailFormat previewThumbnailFormat;
            // TextUtils.isEmpty is true for both null and "", so either case yields EMPTY instead
            // of reaching Uri.parse.
            if (TextUtils.isEmpty(thumbnailUrl)) {
                previewThumbnailFormat = PreviewThumbnailFormat.EMPTY;
            } else {
                previewThumbnailFormat = new PreviewThumbnailFormat(
                        Uri.parse(thumbnailUrl),
                        thumbnailURL.getWidth(),
                        thumbnailURL.getHeight(),
                        thumbnailURL.getBandwidth()
                );
            }

            return previewThumbnailFormat;
        }
    }
}
