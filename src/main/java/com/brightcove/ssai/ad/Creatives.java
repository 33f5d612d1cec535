package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;

import com.brightcove.player.util.functional.Function2;

import java.util.List;

/**
 * Helper class for {@link Creative}.
 */
class Creatives {

    /**
     * Prevent instantiation of this utility class
     */
    private Creatives() {
    }

    /**
     * Maps a list of VAST creatives to a {@code Creative}.
     *
     * @param absoluteStartPosition the start position of the {@code Creative}
     * @param vastCreativeList the list of VAST creatives to map
     * @param creativeMapper the mapper to use to do the mapping
     * @return the {@code Creative} that was created
     * @throws Exception if the mapper fails
     */
    static <T> Creative create(final long absoluteStartPosition,
                               @NonNull List<T> vastCreativeList,
                               @NonNull Function2<List<T>, Long, Creative> creativeMapper)
            throws Exception {
        // Any exception from the mapper propagates unchanged. The start position is boxed to Long
        // to match Function2.
        return creativeMapper.apply(vastCreativeList, absoluteStartPosition);
    }

    /**
     * Factory for a {@code Creative}.
     *
     * @param linearAd the main linear ad of the creative
     * @param companionAds the companion ads of the creative
     * @return the created creative
     */
    static Creative<?> create(@NonNull CreativeType<?> linearAd, List<CreativeType<?>> companionAds) {
        // companionAds must not be null, because CreativeBase calls isEmpty and size on it. The
        // list is neither copied nor checked here.
        return new CreativeBase<>(linearAd, companionAds);
    }

}
