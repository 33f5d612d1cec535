/*
 * Holds one linear or companion creative whose fields are set once at construction: its type,
 * absolute start and end, skip offset, optional URI, tracking events keyed by TrackingType, click
 * data and the raw VAST object it came from. CreativeTypes builds it, and CreativeBase reads it to
 * answer Ad queries.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;

import com.brightcove.player.util.collection.Multimap;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;
import java.util.List;

class BaseCreativeType<T> implements CreativeType<T> {

    private final Ad.Type mAdType;
    private final long mAbsoluteStartPosition;
    private final long mAbsoluteEndPosition;
    private final long mSkipOffset;

    /**
     * Only companions get a URI; CreativeTypes.createLinear passes null.
     */
    private final URI mUri;

    private final Multimap<TrackingType, TrackingEvent> mTrackingMultimap;
    private final CreativeClicks mCreativeClicks;

    private final T mRawValue;

    BaseCreativeType(Ad.Type adType,
                     long absoluteStartPosition,
                     long absoluteEndPosition,
                     long skipOffset,
                     URI uri,
                     @NonNull Multimap<TrackingType, TrackingEvent> trackingMultimap,
                     CreativeClicks creativeClicks,
                     T rawValue) {
        mAdType = adType;
        mAbsoluteStartPosition = absoluteStartPosition;
        mAbsoluteEndPosition = absoluteEndPosition;
        mSkipOffset = skipOffset;
        mUri = uri;
        mTrackingMultimap = trackingMultimap;
        mCreativeClicks = creativeClicks;
        mRawValue = rawValue;
    }

    @Override
    public Ad.Type getType() {
        return mAdType;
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
        // Derived rather than stored, so it always matches the two positions; e.g. start 10000 and
        // end 25000 give 15000. CreativeMapper clamps the end to the payload length, so a
        // truncated creative reports the shorter span.
        return mAbsoluteEndPosition - mAbsoluteStartPosition;
    }

    @Override
    public CreativeClicks getCreativeClicks() {
        return mCreativeClicks;
    }

    @Override
    public T getRawValue() {
        return mRawValue;
    }

    @Override
    public long getSkipOffset() {
        return mSkipOffset;
    }

    @Override
    public List<TrackingEvent> getTrackingEventsForType(TrackingType creativeTrackingType) {
        // Lookup by tracking type in the multimap handed in at construction.
        return mTrackingMultimap.get(creativeTrackingType);
    }

    @Override
    public URI getUri() {
        return mUri;
    }

}
