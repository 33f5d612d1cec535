// Stand-in for the player SDK's playback-token helper: the token is the video's "token" property,
// and configure appends it to each source URL as the query parameter bcov_auth.
package com.brightcove.player.edge;

import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;

public class BrightcoveTokenAuthorizer {

    public String findAuthorizationToken(Video video) {
        Object token = video.getProperties().get("token");
        return token == null ? null : token.toString();
    }

    public void configure(Video video, String token) {
        for (SourceCollection collection : video.getSourceCollections().values()) {
            for (Source source : collection.getSources()) {
                String url = source.getUrl();
                source.getProperties().put("url", url + (url.contains("?") ? "&" : "?") + "bcov_auth=" + token);
            }
        }
    }
}
