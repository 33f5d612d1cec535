// Stand-in for the player SDK's Google IMA plugin. Ad services are not rebuilt: for each video set
// on the view it emits adsRequestForVideo, takes back through respond() the AdsRequests (the real
// IMA class) that the app put in, and keeps them; it plays no ad.
package com.brightcove.ima;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventType;
import com.brightcove.player.view.BaseVideoView;
import com.google.ads.interactivemedia.v3.api.AdsRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleIMAComponent {

    private final GoogleIMAVideoAdPlayer videoAdPlayer = new GoogleIMAVideoAdPlayer();
    private final List<AdsRequest> adsRequests = new ArrayList<>();

    private GoogleIMAComponent(EventEmitter eventEmitter) {
        eventEmitter.on(EventType.DID_SET_VIDEO, event -> {
            Map<String, Object> properties = new HashMap<>();
            properties.put("video", event.properties.get("video"));
            eventEmitter.request(EventType.ADS_REQUEST_FOR_VIDEO, properties, response -> {
                Object requests = response.properties.get("adsRequests");
                if (requests instanceof List) {
                    for (Object request : (List<?>) requests) {
                        adsRequests.add((AdsRequest) request);
                    }
                }
            });
        });
    }

    public GoogleIMAVideoAdPlayer getVideoAdPlayer() {
        return videoAdPlayer;
    }

    public static class Builder {
        private final EventEmitter eventEmitter;

        public Builder(BaseVideoView videoView, EventEmitter eventEmitter) {
            this.eventEmitter = eventEmitter;
        }

        /** Ad rules are not rebuilt: the component plays no ad either way. */
        public Builder setUseAdRules(boolean useAdRules) {
            return this;
        }

        public GoogleIMAComponent build() {
            return new GoogleIMAComponent(eventEmitter);
        }
    }
}
