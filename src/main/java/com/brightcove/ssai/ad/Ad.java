package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;

/**
 * One ad of an ad pod. Positions are absolute positions of the stitched stream, in milliseconds.
 *
 * @param <T> the type of the raw values the ad was built from.
 */
public interface Ad<T> {

    /**
     * The kind of creative an ad or creative type is.
     */
    enum Type {
        LINEAR, COMPANION, UNSUPPORTED
    }

    /**
     * The ad-level tracking events.
     */
    enum TrackingType {
        IMPRESSION, ERROR
    }

    /**
     * What the ad stands for in the stream.
     */
    enum Category {
        STANDARD, SLATE, UNSUPPORTED
    }

    long getAbsoluteStartPosition();

    long getAbsoluteEndPosition();

    long getDuration();

    @NonNull
    String getId();

    @Nullable
    String getTitle();

    boolean isLinear();

    boolean hasCompanions();

    int getCompanionCount();

    /**
     * @return the skip offset in milliseconds from the start of the ad, or -1 when it can't be
     * skipped.
     */
    long getSkipOffset();

    @NonNull
    List<TrackingEvent> getTrackingEvents(Ad.TrackingType trackingType);

    @NonNull
    List<TrackingEvent> getCreativeTrackingEvents(com.brightcove.ssai.ad.TrackingType trackingType, Ad.Type type);

    @Nullable
    CreativeClicks getCreativeClicks();

    T getRawAd();

    T getRawCreative();

    T getRawCompanion();

    @NonNull
    Category getCategory();
}
