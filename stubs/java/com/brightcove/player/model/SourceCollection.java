// Stand-in for the player SDK's source collection: the sources of one delivery type.
package com.brightcove.player.model;

import java.util.LinkedHashSet;
import java.util.Set;

public class SourceCollection {

    private final Set<Source> sources = new LinkedHashSet<>();
    private final DeliveryType deliveryType;

    public SourceCollection(DeliveryType deliveryType) {
        this.deliveryType = deliveryType;
    }

    public Set<Source> getSources() {
        return sources;
    }
}
