// Stand-in for the player SDK's source: its URL is the "url" property.
package com.brightcove.player.model;

import java.util.HashMap;
import java.util.Map;

public class Source {

    private final Map<String, Object> properties = new HashMap<>();
    private final DeliveryType deliveryType;

    public Source(String url, DeliveryType deliveryType) {
        properties.put("url", url);
        this.deliveryType = deliveryType;
    }

    public String getUrl() {
        Object url = properties.get("url");
        return url == null ? null : url.toString();
    }

    public DeliveryType getDeliveryType() {
        return deliveryType;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
