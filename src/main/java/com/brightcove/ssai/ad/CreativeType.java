package com.brightcove.ssai.ad;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * Contract for one creative, either the main linear or a companion. T is the VAST object it was
 * built from.
 */
interface CreativeType<T> {

    /**
     * An "invalid" instance of {@code CreativeType}.
     */
    CreativeType UNSUPPORTED = new CreativeType() {
        @Override
        public Ad.Type getType() {
            return Ad.Type.UNSUPPORTED;
        }

        @Override
        public long getAbsoluteStartPosition() {
            return -1;
        }

        @Override
        public long getAbsoluteEndPosition() {
            return -1;
        }

        @Override
        public long getDuration() {
            return -1;
        }

        @Override
        public long getSkipOffset() {
            return -1;
        }

        @Override
        public List<TrackingEvent> getTrackingEventsForType(TrackingType creativeTrackingType) {
            return Collections.emptyList();
        }

        @Override
        public URI getUri() {
            return null;
        }

        @Override
        public CreativeClicks getCreativeClicks() {
            return null;
        }

        @Override
        public Object getRawValue() {
            return null;
        }
    };

    /**
     * The ad type of a creative type.
     *
     * @return the {@link Ad.Type} of a creative type.
     */
    Ad.Type getType();

    /**
     * The start position of a creative type.
     *
     * @return the start position of a creative type.
     */
    long getAbsoluteStartPosition();

    /**
     * The end position of a creative type.
     *
     * @return the end position of a creative type.
     */
    long getAbsoluteEndPosition();

    /**
     * The duration of a creative type.
     *
     * @return the duration of a creative type.
     */
    long getDuration();

    /**
     * The skip offset of the creative type.
     *
     * @return the skip offset of the creative type.
     */
    long getSkipOffset();

    /**
     * The tracking events of a creative type.
     *
     * @param trackingType the type of tracking event to return.
     * @return a {@code List<TrackingEvent>} of the creative type.
     */
    List<TrackingEvent> getTrackingEventsForType(TrackingType trackingType);

    /**
     * The URI of a creative type.
     *
     * @return the URI of a creative type.
     */
    URI getUri();

    /**
     * The {@link CreativeClicks} of a creative type.
     *
     * @return the video clicks of a creative type.
     */
    CreativeClicks getCreativeClicks();

    /**
     * The raw value of this object. For the main ad, this will be a VAST {@code Linear}
     * and for the companion ad the raw value will be a VAST {@code Companion}.
     *
     * @return the raw value of an object derived from a VAST document.
     */
    T getRawValue();

}
