package com.brightcove.ssai.exception;

import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;

/**
 * Used to indicate that one or more tracking events were not reported to the server.
 *
 */
public class TrackingException extends Exception {

    /**
     * May be null. hasFailedUris treats null and empty alike.
     */
    private final List<TrackingEvent> failedUris;

    /**
     * Constructs a new {@link TrackingException} with the given failed uris.
     *
     * @param failedUris the uris that failed to be reported to the server.
     */
    public TrackingException(List<TrackingEvent> failedUris) {
        // The list is stored as passed, so later changes to it show through
        // getFailedTrackingEvents.
        this.failedUris = failedUris;
    }

    /**
     * Returns a list of {@link TrackingEvent} that could not be reported to the server.
     *
     * @return a list of {@link TrackingEvent} that are considered 'failed'.
     */
    public List<TrackingEvent> getFailedTrackingEvents() {
        return failedUris;
    }

    /**
     * Returns true if the uris list is not null and it is not empty.
     *
     * @return a boolean indicating whether if the list in this exception
     * contains at least one 'failed' tracking event or not.
     */
    public boolean hasFailedUris() {
        return failedUris != null && !failedUris.isEmpty();
    }

    /**
     * Equality uses only the failed event lists and ignores message and cause.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        TrackingException that = (TrackingException) o;

        return failedUris != null ? failedUris.equals(that.failedUris) : that.failedUris == null;

    }

    @Override
    public int hashCode() {
        // A null list hashes to 0, which is consistent with equals treating two null lists as
        // equal.
        return failedUris != null ? failedUris.hashCode() : 0;
    }
}
