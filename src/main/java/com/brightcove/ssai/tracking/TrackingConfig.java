package com.brightcove.ssai.tracking;

/**
 * Holds the tracking toggles. It has no setters, so an instance cannot change after build().
 */
public final class TrackingConfig {

    private final boolean timedTrackingEventsEnabled;

    private TrackingConfig(Builder builder) {
        timedTrackingEventsEnabled = builder.timedTrackingEventsEnabled;
    }

    /**
     * @return true when the timed tracking events are sent to their URIs, not only emitted.
     */
    public boolean isTimedTrackingEventsEnabled() {
        return timedTrackingEventsEnabled;
    }

    /**
     * Timed tracking is enabled unless its setter says otherwise, as in TimedTracker.
     */
    public static class Builder {
        private boolean timedTrackingEventsEnabled = true;

        public Builder setTimedTrackingEventsEnabled(boolean timedTrackingEventsEnabled) {
            this.timedTrackingEventsEnabled = timedTrackingEventsEnabled;
            return this;
        }

        public TrackingConfig build() {
            return new TrackingConfig(this);
        }
    }
}
