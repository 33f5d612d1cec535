/*
 * Bridges the player's event bus and the SSAI ad timeline. Ad-pod start and end callbacks become
 * "adBreakStarted" and "adBreakCompleted" events. The player's "didPlay", "didPause" and
 * "completed" events become playback callbacks sent to every registered PlaybackListener. When a
 * play or pause arrives while the TimelineManager reports an ad playing, it also emits "adResumed"
 * or "adPaused", carrying the original event's properties plus the playing ad's id and title. The
 * listener set is shared state that removeListeners clears, so a torn-down handler forwards
 * nothing.
 */
package com.brightcove.ssai;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.AdPodListener;
import com.brightcove.ssai.player.PlaybackListener;
import com.brightcove.ssai.timeline.TimelineManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Emits(events = {"adBreakStarted", "adBreakCompleted", "adPaused", "adResumed"})
@ListensFor(events = {"didPlay", "didPause", "completed"})
class EventHandler extends AbstractComponent implements AdPodListener {

    // Listeners that receive forwarded playback times. Being a HashSet, a listener added twice
    // still gets one callback per event, and the order of callbacks is unspecified.
    private final Set<PlaybackListener> playbackListeners = new HashSet<>();

    private final TimelineManager mTimelineManager;

    /**
     * Event handler for start/end ad break events
     * @param eventEmitter
     */
    EventHandler(EventEmitter eventEmitter, TimelineManager timelineManager) {
        super(eventEmitter, EventHandler.class);
        mTimelineManager = timelineManager;
        // All three player events go to the same dispatcher, which switches on the event type.
        addListener("didPlay", mPlaybackEventHandler);
        addListener("didPause", mPlaybackEventHandler);
        addListener("completed", mPlaybackEventHandler);
    }

    @Override
    public void removeListeners() {
        // Detaching from the emitter and also clearing the playback listeners means neither bus
        // events nor forwarded callbacks go out after teardown.
        super.removeListeners();
        removeAllPlaybackListeners();
    }

    @Override
    public void onAdPodStarted(AdPod adPod) {
        Map<String, Object> properties = new HashMap<>();
        // Pod times are cast to int, dropping any fraction. The playhead is 0 because the break
        // has just begun, and stitchedPosition is where the pod starts in the combined
        // content-plus-ads stream.
        properties.put("duration", (int) adPod.getDuration());
        properties.put("playheadPosition", 0);
        properties.put("stitchedPosition", (int) adPod.getAbsoluteStartPosition());
        properties.put("adPod", adPod);
        eventEmitter.emit("adBreakStarted", properties);
    }

    @Override
    public void onAdPodEnded(AdPod adPod) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("duration", (int) adPod.getDuration());
        // At the end, the playhead within the break equals the pod length. For example, a pod of
        // 30 reports 30 for both duration and playheadPosition, while stitchedPosition is the
        // pod's end in the stitched stream.
        properties.put("playheadPosition", (int) adPod.getDuration());
        properties.put("stitchedPosition", (int) adPod.getAbsoluteEndPosition());
        properties.put("adPod", adPod);
        eventEmitter.emit("adBreakCompleted", properties);
    }

    /**
     * Add the given listener to the list of those that listen to playback events
     * @param playbackListener
     */
    public void addPlaybackListener(PlaybackListener playbackListener) {
        playbackListeners.add(playbackListener);
    }

    /**
     * Remove the given listener from the list to those listening to playback events
     * @param playbackListener
     */
    public void removePlaybackListener(PlaybackListener playbackListener) {
        playbackListeners.remove(playbackListener);
    }

    /**
     * Remove all the listeners from the list to those listening to playback events
     */
    public void removeAllPlaybackListeners() {
        playbackListeners.clear();
    }

    private void emitAdPauseEvent(final Event didPause) {
        // A pause outside an ad produces no adPaused; only ad playback gets the ad-specific event.
        if (mTimelineManager.isPlayingAd()) {
            eventEmitter.emit("adPaused", copyPropertiesAndAppendAdInfo(didPause.properties));
        }
    }

    private void emitAdResumeEvent(final Event didPlay) {
        if (mTimelineManager.isPlayingAd()) {
            eventEmitter.emit("adResumed", copyPropertiesAndAppendAdInfo(didPlay.properties));
        }
    }

    private Map<String, Object> copyPropertiesAndAppendAdInfo(final Map<String, Object> properties) {
        // Working on a copy leaves the incoming event's property map unchanged while the ad fields
        // are added.
        Map<String, Object> copyOfProperties = new HashMap<>(properties);
        Ad ad = mTimelineManager.getPlayingAd();
        if (ad != null) {
            // the playing ad may be missing, so check before adding its info
            copyOfProperties.put("adId", ad.getId());
            copyOfProperties.put("adTitle", ad.getTitle());
        }
        return copyOfProperties;
    }

    // Fan-out relay: each callback is passed with the same time value to every listener in
    // playbackListeners.
    private PlaybackListener mPlaybackListener = new PlaybackListener() {
        @Override
        public void onPlay(long timeMs) {
            for (PlaybackListener listener : playbackListeners) {
                listener.onPlay(timeMs);
            }
        }

        @Override
        public void onPause(long timeMs) {
            for (PlaybackListener listener : playbackListeners) {
                listener.onPause(timeMs);
            }
        }

        @Override
        public void onComplete(long timeMs) {
            for (PlaybackListener listener : playbackListeners) {
                listener.onComplete(timeMs);
            }
        }
    };

    private EventListener mPlaybackEventHandler = new EventListener() {
        @Override
        public void processEvent(Event event) {
            switch (event.getType()) {
                case "didPlay":
                    // playheadPosition is read as an int and widened to long. Listeners are called
                    // before adResumed is emitted.
                    mPlaybackListener.onPlay(event.getIntegerProperty("playheadPosition"));
                    emitAdResumeEvent(event);
                    break;
                case "didPause":
                    mPlaybackListener.onPause(event.getIntegerProperty("playheadPosition"));
                    emitAdPauseEvent(event);
                    break;
                case "completed":
                    // Completion passes the event's duration, not a playhead, so listeners receive
                    // the end time of playback.
                    mPlaybackListener.onComplete(event.getIntegerProperty("duration"));
                    break;
            }
    }};
}
