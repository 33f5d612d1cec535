/*
 * Represents one ad built from a raw ad object and a Creative. The id, title, raw ad and ad-level
 * tracking multimap are held directly, while timing, linearity, companion, skip-offset, click and
 * raw creative queries are all forwarded to the creative. Ads.create is the factory that builds
 * it, and getCreativeTrackingEvents picks the linear or companion tracking of the creative by ad
 * type. Every instance reports Category.STANDARD, unlike the shared invalid ad that Ads.isValid
 * compares against.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.logging.Log;
import com.brightcove.player.util.collection.Multimap;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

class BaseAd<T> implements Ad<T> {

    private static final String TAG = BaseAd.class.getSimpleName();

    private final String mId;
    private final String mTitle;
    /**
     * Source of all timing, linearity, companion and click data; nothing is cached here, so each
     * getter reads the creative again.
     */
    private final Creative<? extends T> mCreative;
    /**
     * Ad-level tracking, kept apart from the per-creative tracking reached through
     * getCreativeTrackingEvents.
     */
    private final Multimap<Ad.TrackingType, TrackingEvent> mTrackingMultimap;

    private final T mRawAd;

    /**
     * Constructor for an {@code BaseAd}
     *
     * @param id the ID of the {@code BaseAd}
     * @param title the title of the {@code BaseAd}
     * @param creative the {@link Creative} of the {@code BaseAd}
     * @param trackingMultimap the tracking events of the {@code BaseAd}.
     * @param rawAd the raw ad the {@code BaseAd} was built from.
     */
    BaseAd(@NonNull String id,
           @Nullable String title,
           @NonNull Creative<? extends T> creative,
           @NonNull Multimap<Ad.TrackingType, TrackingEvent> trackingMultimap,
           T rawAd) {
        mId = id;
        mTitle = title;
        mCreative = creative;
        mTrackingMultimap = trackingMultimap;
        mRawAd = rawAd;
    }

    @Override
    public long getAbsoluteStartPosition() {
        return mCreative.getAbsoluteStartPosition();
    }

    @Override
    public long getAbsoluteEndPosition() {
        return mCreative.getAbsoluteEndPosition();
    }

    @Override
    public long getDuration() {
        return mCreative.getDuration();
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    @Nullable
    public String getTitle() {
        return mTitle;
    }

    @Override
    public boolean isLinear() {
        return mCreative.isLinear();
    }

    @Override
    public boolean hasCompanions() {
        return mCreative.hasCompanions();
    }

    @Override
    public long getSkipOffset() {
        return mCreative.getSkipOffset();
    }

    @Override
    public List<TrackingEvent> getTrackingEvents(Ad.TrackingType trackingType) {
        // Returns the multimap's own result for the key, so what an absent tracking type yields
        // depends on Multimap.get.
        return mTrackingMultimap.get(trackingType);
    }

    @Override
    @NonNull
    public List<TrackingEvent> getCreativeTrackingEvents(com.brightcove.ssai.ad.TrackingType trackingType,
            Ad.Type adType) {
        // Only LINEAR and COMPANION reach the creative; any other type, such as UNSUPPORTED, is
        // logged and answered with an empty list.
        switch (adType) {
            case LINEAR:
                return mCreative.getLinearTrackingEventsForType(trackingType);
            case COMPANION:
                return mCreative.getCompanionTrackingEventsForType(trackingType);
            default:
                Log.e(TAG, "Type not supported: " + adType);
                return Collections.emptyList();
        }
    }

    @Override
    public int getCompanionCount() {
        return mCreative.getCompanionCount();
    }

    @Override
    public CreativeClicks getCreativeClicks() {
        return mCreative.getMainCreativeClicks();
    }

    @Override
    public T getRawAd() {
        return mRawAd;
    }

    @Override
    public T getRawCreative() {
        return mCreative.getMainCreativeRawValue();
    }

    @Override
    public T getRawCompanion() {
        return mCreative.getCompanionRawValue();
    }

    @NonNull
    @Override
    public Category getCategory() {
        // Fixed for every built ad; the invalid ad in Ads reports UNSUPPORTED instead.
        return Category.STANDARD;
    }

}
