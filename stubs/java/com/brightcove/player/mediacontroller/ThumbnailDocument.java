// Stand-in for the player SDK's preview thumbnail document.
package com.brightcove.player.mediacontroller;

import java.util.List;

public interface ThumbnailDocument {

    TimedThumbnail get(long position);

    List<TimedThumbnail> getAll();
}
