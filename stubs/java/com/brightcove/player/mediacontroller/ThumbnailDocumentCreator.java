// Stand-in for the player SDK's factory of thumbnail documents.
package com.brightcove.player.mediacontroller;

import java.util.List;

public interface ThumbnailDocumentCreator {
    ThumbnailDocument createThumbnailDocument(List<TimedThumbnail> thumbnails);
}
