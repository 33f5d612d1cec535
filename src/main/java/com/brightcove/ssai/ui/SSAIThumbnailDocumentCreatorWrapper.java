package com.brightcove.ssai.ui;

import com.brightcove.player.mediacontroller.ThumbnailDocument;
import com.brightcove.player.mediacontroller.ThumbnailDocumentCreator;
import com.brightcove.player.mediacontroller.TimedThumbnail;
import com.brightcove.ssai.timeline.Timeline;

import java.util.List;
import java.util.Objects;

/**
 * A {@link ThumbnailDocumentCreator} adapter that wraps the created documents
 * in an {@link SSAIThumbnailDocument} using the given timeline.
 */
public class SSAIThumbnailDocumentCreatorWrapper implements ThumbnailDocumentCreator {

    private final ThumbnailDocumentCreator mThumbnailDocumentCreator;
    private final Timeline mTimeline;

    /**
     * Creates a new wrapper of {@link ThumbnailDocumentCreator}.
     * @param thumbnailDocumentCreator thumbnail document creator used as a delegate.
     * @param timeline the timeline used for converting relative positions into the appropriate
     *                 absolute thumbnail positions.
     *
     * @throws NullPointerException if <code>thumbnailDocumentCreator</code> is <code>null</code> or
     *                              if <code>timeline</code> is <code>null</code>.
     */
    public SSAIThumbnailDocumentCreatorWrapper(ThumbnailDocumentCreator thumbnailDocumentCreator, Timeline timeline) {
        // Both null checks run at construction, so a bad argument fails here rather than on the
        // first document creation.
        Objects.requireNonNull(thumbnailDocumentCreator, "ThumbnailDocumentCreator cannot be null");
        mThumbnailDocumentCreator = thumbnailDocumentCreator;
        Objects.requireNonNull(timeline, "Timeline cannot be null");
        mTimeline = timeline;
    }

    @Override
    public ThumbnailDocument createThumbnailDocument(List<TimedThumbnail> thumbnails) {
        // Every document from the delegate is wrapped with the same timeline. A null document from
        // the delegate makes the SSAIThumbnailDocument constructor throw NullPointerException.
        return new SSAIThumbnailDocument(mThumbnailDocumentCreator.createThumbnailDocument(thumbnails), mTimeline);
    }

}
