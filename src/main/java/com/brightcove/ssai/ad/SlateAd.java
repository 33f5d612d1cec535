/*
 * Represents a stretch of stitched stream time that a slate fills instead of a real ad. It carries
 * only its absolute start and end positions, which the constructor checks. Every other Ad query
 * gets a fixed answer: an empty id and title, no tracking events, no companions, a skip offset of
 * -1, null creative clicks and empty Optionals for the raw objects. The duration is derived from
 * the two positions, so a slate can sit on a timeline like any linear ad.
 */
package com.brightcove.ssai.ad;

import com.brightcove.player.data.Optional;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

class SlateAd implements Ad {

    private final long mAbsoluteStartPosition;
    private final long mAbsoluteEndPosition;
    private final String mId;
    private final String mTitle;

    /**
     * Start must be strictly below end, so the duration is always positive; for example, (5000,
     * 5000) throws IllegalArgumentException.
     */
    SlateAd(long absoluteStartPosition, long absoluteEndPosition) {
        if(absoluteStartPosition >= absoluteEndPosition) {
            throw new IllegalArgumentException("The absolute start position cannot be greater or equal than the absolute end position");
        }

        mAbsoluteStartPosition = absoluteStartPosition;
        mAbsoluteEndPosition = absoluteEndPosition;
        mId = "";
        mTitle = "";
    }

    @Override
    public long getAbsoluteStartPosition() {
        return mAbsoluteStartPosition;
    }

    @Override
    public long getAbsoluteEndPosition() {
        return mAbsoluteEndPosition;
    }

    @Override
    public long getDuration() {
        // For example, start 10000 and end 25000 give 15000; the constructor check keeps this
        // above zero.
        return mAbsoluteEndPosition - mAbsoluteStartPosition;
    }

    @Override
    public boolean isLinear() {
        return true;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public long getSkipOffset() {
        return -1;
    }

    @Override
    public List<TrackingEvent> getTrackingEvents(Ad.TrackingType trackingType) {
        return Collections.emptyList();
    }

    @Override
    public List<TrackingEvent> getCreativeTrackingEvents(com.brightcove.ssai.ad.TrackingType trackingType, Ad.Type distinctAdType) {
        return Collections.emptyList();
    }

    @Override
    public int getCompanionCount() {
        return 0;
    }

    @Override
    public boolean hasCompanions() {
        return false;
    }

    @Override
    public CreativeClicks getCreativeClicks() {
        return null;
    }

    @Override
    public Object getRawAd() {
        // The raw accessors return an empty Optional typed as Object, while getCreativeClicks
        // above returns null, so callers must handle both shapes.
        return Optional.empty();
    }

    @Override
    public Object getRawCreative() {
        return Optional.empty();
    }

    @Override
    public Object getRawCompanion() {
        return Optional.empty();
    }

    @Override
    public Category getCategory() {
        // The SLATE category is what lets callers tell this ad apart from other ads.
        return Category.SLATE;
    }
}
