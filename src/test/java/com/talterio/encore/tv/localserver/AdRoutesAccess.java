package com.talterio.encore.tv.localserver;

import org.json.JSONObject;

/** The local server's VMAP for an episode, for the tests of the timeline rules. */
public final class AdRoutesAccess {

    private AdRoutesAccess() {
    }

    public static String vmap(String videoId, long durationMs) throws Exception {
        return AdRoutes.vmap(new JSONObject().put("id", videoId).put("duration", durationMs));
    }
}
