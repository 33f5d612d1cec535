// Stand-in for the player SDK's playlist.
package com.brightcove.player.model;

import java.util.ArrayList;
import java.util.List;

public class Playlist {

    private final List<Video> videos = new ArrayList<>();

    public List<Video> getVideos() {
        return videos;
    }

    public int getCount() {
        return videos.size();
    }
}
