package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;

import com.brightcove.player.util.collection.Multimap;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;

/**
 * Helper class for {@link CreativeType}.
 */
class CreativeTypes {

    /**
     * Prevent instantiation of this utility class
     */
    private CreativeTypes() {
    }

    /**
     * Creates a CreativeType of type {@link Ad.Type#LINEAR}.
     *
     * @param absoluteStartPosition the start position
     * @param absoluteEndPosition the end position
     * @param skipOffset the skip offset
     * @param trackingMultimap the tracking events mapped by tracking type
     * @param creativeClicks the click through and tracking
     * @param rawLinear the raw linear the creative type was built from
     * @return the constructed {@code CreativeType}
     */
    static <T> CreativeType createLinear(long absoluteStartPosition,
                                         long absoluteEndPosition,
                                         long skipOffset,
                                         @NonNull Multimap<TrackingType, TrackingEvent> trackingMultimap,
                                         CreativeClicks creativeClicks,
                                         T rawLinear) {
        // Linear creatives never carry a URI; null is passed for it. The raw return type lets
        // callers assign the result to any CreativeType without a cast.
        return new BaseCreativeType<T>(Ad.Type.LINEAR,
                absoluteStartPosition,
                absoluteEndPosition,
                skipOffset,
                null,
                trackingMultimap,
                creativeClicks,
                rawLinear);
    }

    /**
     * Creates a CreativeType of type {@link Ad.Type#COMPANION}.
     *
     * @param absoluteStartPosition the start position
     * @param absoluteEndPosition the end position
     * @param skipOffset the skip offset
     * @param uri the URI of the creative
     * @param trackingMultimap the tracking events mapped by tracking type
     * @param creativeClicks the click through and tracking
     * @param rawCompanion the raw companion the creative type was built from
     * @return the constructed {@code CreativeType}
     */
    static <T> CreativeType createCompanion(long absoluteStartPosition,
                                            long absoluteEndPosition,
                                            long skipOffset,
                                            URI uri,
                                            @NonNull Multimap<TrackingType, TrackingEvent> trackingMultimap,
                                            CreativeClicks creativeClicks,
                                            T rawCompanion) {
        // Same as createLinear, except that the type is COMPANION and the companion's static
        // resource URI is kept.
        return new BaseCreativeType<T>(Ad.Type.COMPANION,
                absoluteStartPosition,
                absoluteEndPosition,
                skipOffset,
                uri,
                trackingMultimap,
                creativeClicks,
                rawCompanion);
    }

}
