package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.util.collection.Multimap;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

/**
 * Static factory for Ad instances plus one shared invalid sentinel. The class cannot be
 * instantiated.
 */
public class Ads {

    /**
     * There must be exactly one sentinel, because isValid compares by identity rather than with
     * equals.
     */
    private static final Ad INVALID_AD = new InvalidAd();

    /**
     * Do not allow the creation of instances of this class
     */
    private Ads() {

    }

    /**
     * Creates an instance of an {@link Ad}.
     *
     * @param id the ID of the {@code Ad}.
     * @param title the title of the {@code Ad}.
     * @param creative the {@link Creative} of the {@code Ad}.
     * @param trackingMultimap the tracking events of the {@code Ad}.
     * @param rawAd the raw ad the {@code Ad} was built from.
     * @return an instance of {@code Ad}.
     */
    public static <T, T2> Ad create(@NonNull String id, @Nullable String title,
            Creative<? extends T2> creative,
            @NonNull Multimap<Ad.TrackingType, TrackingEvent> trackingMultimap,
                             T rawAd) {
        // Nothing is checked here. The creative is handed to BaseAd, whose position, linearity and
        // click getters all dereference it.
        return new BaseAd<>(id, title, creative, trackingMultimap, rawAd);
    }

    /**
     * Returns an instance of an invalid {@code Ad}.
     *
     * @return an instance of a invalid {@code Ad}.
     */
    public static Ad invalid() {
        return INVALID_AD;
    }

    /**
     * Determines if a {@code Ad} is valid.
     *
     * @param ad the {@code Ad} to test.
     * @return {@code true} if the ad is valid, {@code false} otherwise.
     */
    public static boolean isValid(Ad ad) {
        // Identity check: only the shared sentinel counts as invalid. Any other Ad, including
        // null, is reported as valid.
        return ad != INVALID_AD;
    }

    /**
     * Position, ID, title and raw-ad/raw-creative getters throw UnsupportedOperationException, so
     * callers must check isValid first. Flag, count and list getters return neutral values
     * instead.
     */
    private static final class InvalidAd implements Ad {

        @Override
        public long getAbsoluteStartPosition() {
            throw new UnsupportedOperationException();
        }

        @Override
        public long getAbsoluteEndPosition() {
            throw new UnsupportedOperationException();
        }

        @Override
        public long getDuration() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getId() {
            throw new UnsupportedOperationException();
        }

        @Override
        @Nullable
        public String getTitle() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isLinear() {
            return false;
        }

        @Override
        public boolean hasCompanions() {
            return false;
        }

        @Override
        public long getSkipOffset() {
            return -1;
        }

        @Override
        @NonNull
        public List<TrackingEvent> getTrackingEvents(Ad.TrackingType trackingType) {
            return Collections.emptyList();
        }

        @NonNull
        @Override
        public List<TrackingEvent> getCreativeTrackingEvents(com.brightcove.ssai.ad.TrackingType trackingType,
                Ad.Type type) {
            return Collections.emptyList();
        }

        @Override
        public int getCompanionCount() {
            return 0;
        }

        @Override
        public CreativeClicks getCreativeClicks() {
            // Returns null, not an empty object, so callers must null-check clicks even on this
            // sentinel.
            return null;
        }

        @Override
        public Object getRawAd() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object getRawCreative() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object getRawCompanion() {
            return null;
        }

        @NonNull
        @Override
        public Category getCategory() {
            return Category.UNSUPPORTED;
        }
    }
}
