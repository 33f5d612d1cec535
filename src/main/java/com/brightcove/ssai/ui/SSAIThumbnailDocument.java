package com.brightcove.ssai.ui;

import com.brightcove.player.mediacontroller.ThumbnailDocument;
import com.brightcove.player.mediacontroller.TimedThumbnail;
import com.brightcove.ssai.timeline.Timeline;

import java.util.List;
import java.util.Objects;

/**
 * A {@link ThumbnailDocument} adapter that uses the {@link Timeline} to map
 * relative positions to absolute positions.
 */
public final class SSAIThumbnailDocument implements ThumbnailDocument {

    private final ThumbnailDocument mThumbnailDocument;
    private final Timeline mTimeline;

    /**
     * Creates a new {@link ThumbnailDocument}.
     * @param thumbnailDocument the default thumbnail document.
     * @param timeline timeline.
     *
     * @throws NullPointerException if <code>thumbnailDocument</code> is
     *                              <code>null</code> or if <code>timeline</code> is
     *                              <code>null</code>.
     */
    public SSAIThumbnailDocument(ThumbnailDocument thumbnailDocument, Timeline timeline) {
        Objects.requireNonNull(thumbnailDocument, "ThumbnailDocument cannot be null");
        mThumbnailDocument = thumbnailDocument;
        Objects.requireNonNull(timeline, "Timeline cannot be null");
        mTimeline = timeline;
    }

    /**
     * Seek bar positions are relative, with ads excluded, while thumbnails are keyed by absolute
     * stream position. The position is therefore converted before the lookup.
     */
    @Override
    public TimedThumbnail get(long relativePosition) {
        long absolutePosition = mTimeline.getAbsolutePlayheadPosition(relativePosition);
        return mThumbnailDocument.get(absolutePosition);
    }

    @Override
    public List<TimedThumbnail> getAll() {
        // Returned from the delegate as is, so these thumbnail positions are absolute, not
        // relative.
        return mThumbnailDocument.getAll();
    }

}
