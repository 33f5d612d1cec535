/*
 * Drives timed ad tracking from playhead ticks. On each onTick it asks every trigger, in list
 * order, for the tracking events the move from the previous to the current position crosses. Each
 * non-empty result is sent through the TrackerDatasource as its own batch. The triggers emit their
 * player events while being asked, so the enabled flag set by onTrackingConfigChanged only gates
 * the HTTP requests, not those events.
 */
package com.brightcove.ssai.tracking.timed;

import android.util.Log;

import com.brightcove.player.util.Objects;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.exception.TrackingException;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.ticker.TickerObserver;
import com.brightcove.ssai.tracking.Tracker;
import com.brightcove.ssai.tracking.TrackerDatasource;
import com.brightcove.ssai.tracking.TrackingConfig;
import com.brightcove.ssai.tracking.TrackingConfigListener;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.util.List;

public class TimedTracker implements Tracker, TickerObserver, TrackingConfigListener {
    private final static String TAG = TimedTracker.class.getSimpleName();

    /**
     * Creates a timed tracker instance.
     *
     * @param timeline                Instance of the class {@link Timeline}
     * @param trackerDatasource       {@link TrackerDatasource} instance
     * @param timedTrackingTriggerList List of triggers.
     * @return Returns an instance of {@link TimedTracker}
     * @throws NullPointerException If timeline, trackerDatasource or timedTrackingTriggerList are null.
     */
    public static TimedTracker create(Timeline timeline, TrackerDatasource trackerDatasource,
                                      List<TimedTrackingTrigger> timedTrackingTriggerList) {
        return new TimedTracker(timeline, trackerDatasource, timedTrackingTriggerList);
    }

    private final Timeline mTimeline;
    private final TrackerDatasource mRemoteTrackerDatasource;
    private final List<TimedTrackingTrigger> mTimedTrackingTriggers;
    /**
     * Starts as true in the constructor and is replaced whenever a tracking config arrives.
     */
    private boolean mTimedEventsEnabled;

    private TimedTracker(Timeline timeline, TrackerDatasource trackerDatasource, List<TimedTrackingTrigger> timedTrackingTriggerList) {
        Objects.requireNonNull(timeline, "Timeline cannot be null");
        Objects.requireNonNull(trackerDatasource, "TrackerDatasource cannot be null");
        Objects.requireNonNull(timedTrackingTriggerList, "TimedTrackingTrigger cannot be null");

        mTimeline = timeline;
        mRemoteTrackerDatasource = trackerDatasource;
        mTimedTrackingTriggers = timedTrackingTriggerList;
        mTimedEventsEnabled = true;
    }

    @Override
    public void onTick(long previousPlayheadPosition, long currentPlayheadPosition) {
        updateTimingTrackingEvents(previousPlayheadPosition, currentPlayheadPosition);
    }

    private void updateTimingTrackingEvents(long previousPlayheadPosition, long currentPlayheadPosition) {
        // List order decides the firing order within one tick. With the Triggers.create list, the
        // previous ad's completion is handled before the next ad's impression.
        for (TimedTrackingTrigger rule : mTimedTrackingTriggers) {
            // Every trigger is still evaluated while tracking is disabled, so its beacon or
            // impression events are still emitted.
            List<TrackingEvent> trackingEvents = rule.getTriggeredTrackingEvent(mTimeline, previousPlayheadPosition, currentPlayheadPosition);
            if (!trackingEvents.isEmpty() && mTimedEventsEnabled) {
                track(trackingEvents);
            }
        }
    }

    @Override
    public Timeline getTimeline() {
        return mTimeline;
    }

    /**
     * Track a list of URIs.
     * @param trackingEventList List of {@link TrackingEvent} to be tracked.
     */
    @Override
    public void track(List<TrackingEvent> trackingEventList) {
        Objects.requireNonNull(trackingEventList, "TrackingEvents cannot be null");
        // Successes are ignored, and failures are only logged; errors that are not
        // TrackingException are dropped silently.
        mRemoteTrackerDatasource.track(trackingEventList, new SSAICallback<List<TrackingEvent>>() {
            @Override
            public void onSuccess(List<TrackingEvent> result) {

            }

            @Override
            public void onError(Throwable error) {
                if (error instanceof TrackingException) {
                    TrackingException trackingException = (TrackingException) error;
                    Log.e(TAG, "Error uris: " + trackingException.getFailedTrackingEvents(), trackingException);
                }
            }
        });
    }

    @Override
    public void onTrackingConfigChanged(TrackingConfig trackingConfig) {
        // Takes effect from the next tick; batches already handed to the datasource still run.
        mTimedEventsEnabled = trackingConfig.isTimedTrackingEventsEnabled();
    }
}
