// Stand-in for the player SDK's preview thumbnail at a position.
package com.brightcove.player.mediacontroller;

import android.net.Uri;

public class TimedThumbnail {

    private final long position;
    private final Uri uri;

    public TimedThumbnail(long position, Uri uri) {
        this.position = position;
        this.uri = uri;
    }

    public long getPosition() {
        return position;
    }

    public Uri getUri() {
        return uri;
    }
}
