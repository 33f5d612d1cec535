// Stand-in for the player SDK's video model: properties, and the sources by delivery type.
package com.brightcove.player.model;

import java.net.URI;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class Video {

    public static final class Fields {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String DURATION = "duration";
        public static final String POSTER_IMAGE = "stillImageUri";
        public static final String CUSTOM_FIELDS = "customFields";
        public static final String CAPTION_SOURCES = "captionSources";

        private Fields() {
        }
    }

    private final Map<String, Object> properties = new HashMap<>();
    private final Map<DeliveryType, SourceCollection> sourceCollections = new EnumMap<>(DeliveryType.class);

    /** A video of one source, sorted by its URL's extension. */
    public static Video createVideo(String url) {
        Video video = new Video();
        video.addSource(new Source(url, DeliveryType.fromUrl(url)));
        return video;
    }

    public void addSource(Source source) {
        sourceCollections.computeIfAbsent(source.getDeliveryType(), type -> new SourceCollection()).getSources().add(source);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Map<DeliveryType, SourceCollection> getSourceCollections() {
        return sourceCollections;
    }

    public SourceCollection getSourceCollectionByDeliveryType(DeliveryType deliveryType) {
        SourceCollection collection = sourceCollections.get(deliveryType);
        return collection == null ? new SourceCollection() : collection;
    }

    public String getId() {
        Object id = properties.get(Fields.ID);
        return id == null ? null : id.toString();
    }

    /** Milliseconds; 0 when unknown, -1 for live. */
    public int getDuration() {
        Object duration = properties.get(Fields.DURATION);
        return duration instanceof Number ? ((Number) duration).intValue() : 0;
    }

    public URI getPosterImage() {
        Object poster = properties.get(Fields.POSTER_IMAGE);
        return poster == null ? null : URI.create(poster.toString());
    }

    @Override
    public String toString() {
        return "Video{" + getId() + " " + properties.get(Fields.NAME) + "}";
    }
}
