// Stand-in for the player SDK's caption loader: it keeps the caption files it is asked to load.
package com.brightcove.player.captioning;

import android.net.Uri;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class LoadCaptionsService {

    private final List<Pair<Uri, String>> loaded = new ArrayList<>();

    public void loadCaptions(Uri uri, String type) {
        loaded.add(Pair.create(uri, type));
    }

    public List<Pair<Uri, String>> getLoadedCaptions() {
        return loaded;
    }
}
