/*
 * Combines one main creative with its companion creatives into a single Creative. Timing, skip
 * offset, linearity, clicks and the main raw value come from the main creative, while companion
 * queries use only the first companion. When CreativeMapper finds no linear, the main creative is
 * CreativeType.UNSUPPORTED with an empty companion list, so positions read -1 and isLinear is
 * false.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.Collections;
import java.util.List;

class CreativeBase<T> implements Creative<T> {

    private final CreativeType<? extends T> mMainAd;
    private final List<CreativeType<? extends T>> mCompanionAds;

    CreativeBase(@NonNull final CreativeType<? extends T> linearAd,
                 @NonNull final List<CreativeType<? extends T>> companionAds) {
        mMainAd = linearAd;
        mCompanionAds = companionAds;
    }

    @Override
    public long getAbsoluteStartPosition() {
        return mMainAd.getAbsoluteStartPosition();
    }

    @Override
    public long getAbsoluteEndPosition() {
        return mMainAd.getAbsoluteEndPosition();
    }

    @Override
    public long getDuration() {
        return mMainAd.getDuration();
    }

    @Override
    public boolean isLinear() {
        // Compares the main creative's type, so an UNSUPPORTED or COMPANION main creative both
        // give false.
        return mMainAd.getType().equals(Ad.Type.LINEAR);
    }

    @Override
    public boolean hasCompanions() {
        return !mCompanionAds.isEmpty();
    }

    @Override
    public List<TrackingEvent> getLinearTrackingEventsForType(TrackingType creativeTrackingType) {
        return mMainAd.getTrackingEventsForType(creativeTrackingType);
    }

    @Override
    public List<TrackingEvent> getCompanionTrackingEventsForType(TrackingType trackingType) {
        // Always asks for index 0, the first companion; with no companions the result is an empty
        // list.
        return getCompanionTrackingEventsForType(0, trackingType);
    }

    @Override
    public int getCompanionCount() {
        return mCompanionAds.size();
    }

    @Override
    public Ad.Type getType() {
        return mMainAd.getType();
    }

    @Override
    public long getSkipOffset() {
        return mMainAd.getSkipOffset();
    }

    @Override
    public CreativeClicks getMainCreativeClicks() {
        return mMainAd.getCreativeClicks();
    }

    @Override
    public T getMainCreativeRawValue() {
        return mMainAd.getRawValue();
    }

    @Override
    public T getCompanionRawValue() {
        // Guards get(0), which would throw on an empty list; null means there is no companion.
        if (hasCompanions()) {
            return mCompanionAds.get(0).getRawValue();
        }
        return null;
    }

    private List<TrackingEvent> getCompanionTrackingEventsForType(int adPosition,
                                                                  TrackingType trackingType) {
        // Walks to the requested index and returns its events; an index at or past the list size,
        // such as any index on an empty list, falls through to the empty list.
        for (int position = 0; position < mCompanionAds.size(); position++) {
            if (position == adPosition) {
                CreativeType<?> creativeType = mCompanionAds.get(position);
                return creativeType.getTrackingEventsForType(trackingType);
            }
        }

        return Collections.emptyList();
    }

}
