/*
 * Immutable value describing one tracking beacon: the URI to request, an offset used by progress
 * tracking, and the raw tracking object that is passed to player events. Equality and hashing use
 * all three fields.
 */
package com.brightcove.ssai.tracking;

import java.net.URI;

public class TrackingEvent<T> {
    /**
     * Sentinel offset that the two-argument create assigns to events that carry no timing offset.
     */
    public static final long INVALID_OFFSET = Long.MIN_VALUE;

    public static <T> TrackingEvent create(URI uri, T rawTracking) {
        return new TrackingEvent(uri, INVALID_OFFSET, rawTracking);
    }

    public static <T> TrackingEvent create(URI uri, long offset, T rawTracking) {
        return new TrackingEvent(uri, offset, rawTracking);
    }

    private final URI mUri;
    private final long mOffset;
    private final T mRawTracking;

    private TrackingEvent(URI uri, long offset, T rawTracking) {
        mUri = uri;
        mOffset = offset;
        mRawTracking = rawTracking;
    }

    public URI getUri() {
        return mUri;
    }

    public long getOffset() {
        return mOffset;
    }

    public T getRawEvent() {
        return mRawTracking;
    }

    @Override
    public String toString() {
        return "TrackingEvent{" +
                "mUri=" + mUri +
                ", mOffset=" + mOffset +
                ", mRawTracking=" + mRawTracking +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // TrackingEvent.
        if (o == null || getClass() != o.getClass()) return false;

        TrackingEvent<?> that = (TrackingEvent<?>) o;

        if (mOffset != that.mOffset) return false;
        if (mUri != null ? !mUri.equals(that.mUri) : that.mUri != null) return false;
        return mRawTracking != null ? mRawTracking.equals(that.mRawTracking) : that.mRawTracking == null;

    }

    @Override
    public int hashCode() {
        int result = mUri != null ? mUri.hashCode() : 0;
        // Folds the 64-bit offset into an int by XOR-ing its high and low halves, the same result
        // as Long.hashCode.
        result = 31 * result + (int) (mOffset ^ (mOffset >>> 32));
        result = 31 * result + (mRawTracking != null ? mRawTracking.hashCode() : 0);
        return result;
    }
}
