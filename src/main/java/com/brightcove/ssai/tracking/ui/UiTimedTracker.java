package com.brightcove.ssai.tracking.ui;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.TrackingType;
import com.brightcove.ssai.tracking.TrackingEvent;
import com.brightcove.ssai.tracking.timed.TimedTracker;
import com.brightcove.ssai.tracking.timed.Triggers;

import java.util.List;

/**
 * Sends the creative tracking events that follow the viewer's actions rather than the playhead:
 * pause, resume, skip and full screen of the linear ad that is playing. The timed events are left
 * to the {@link TimedTracker} it wraps.
 */
@Emits(events = {"sendTrackingBeacon"})
@ListensFor(events = {"didPause", "didPlay", "skipAd", "enterFullScreen", "exitFullScreen"})
public class UiTimedTracker extends AbstractComponent {

    private final TimedTracker mTimedTracker;
    private boolean mPaused;

    public static UiTimedTracker create(EventEmitter eventEmitter, TimedTracker timedTracker) {
        return new UiTimedTracker(eventEmitter, timedTracker);
    }

    private UiTimedTracker(EventEmitter eventEmitter, TimedTracker timedTracker) {
        super(eventEmitter, UiTimedTracker.class);
        mTimedTracker = timedTracker;
        addListener("didPause", event -> {
            mPaused = true;
            track(event.getIntegerProperty("playheadPosition"), TrackingType.PAUSE);
        });
        addListener("didPlay", event -> {
            // Only a play that follows a pause is a resume.
            if (mPaused) {
                mPaused = false;
                track(event.getIntegerProperty("playheadPosition"), TrackingType.RESUME);
            }
        });
        // skipAd carries the end of the ad being skipped.
        addListener("skipAd", event -> track(event.getIntegerProperty("seekPosition") - 1, TrackingType.SKIP));
        addListener("enterFullScreen", event -> trackCurrent(event, TrackingType.FULLSCREEN));
        addListener("exitFullScreen", event -> trackCurrent(event, TrackingType.EXIT_FULLSCREEN));
    }

    public TimedTracker getTimedTracker() {
        return mTimedTracker;
    }

    private void trackCurrent(Event event, TrackingType trackingType) {
        track(event.getIntegerProperty("playheadPosition"), trackingType);
    }

    private void track(long absolutePosition, TrackingType trackingType) {
        if (absolutePosition < 0) {
            return;
        }
        AdPod adPod = mTimedTracker.getTimeline().getAdPodAt(absolutePosition);
        Ad<?> ad = adPod == null ? null : adPod.getAdAt(absolutePosition);
        if (ad == null || !ad.isLinear()) {
            return;
        }
        List<TrackingEvent> trackingEvents = ad.getCreativeTrackingEvents(trackingType, Ad.Type.LINEAR);
        if (!trackingEvents.isEmpty()) {
            Triggers.emitTrackingEvents(eventEmitter, trackingEvents, trackingType);
            mTimedTracker.track(trackingEvents);
        }
    }
}
