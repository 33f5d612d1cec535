// Stand-in for the player SDK's HLS source selector: the first HLS source, an https one first.
package com.brightcove.player.controller;

import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;

public class HlsSourceSelector implements SourceSelector {

    @Override
    public Source selectSource(Video video) throws NoSourceFoundException {
        Source selected = null;
        for (Source source : video.getSourceCollectionByDeliveryType(DeliveryType.HLS).getSources()) {
            if (selected == null || (source.getUrl().startsWith("https") && !selected.getUrl().startsWith("https"))) {
                selected = source;
            }
        }
        if (selected == null) {
            throw new NoSourceFoundException("No HLS source in " + video);
        }
        return selected;
    }
}
