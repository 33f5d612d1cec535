// Stand-in for the player SDK's video view, a FrameLayout. The renderer is not rebuilt: add(video)
// runs the installed SourceSelector, emits didSelectSource and hands the source to the display
// component, which plays it on a playhead clock (see VideoDisplayComponent).
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.brightcove.player.captioning.ClosedCaptioningController;
import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.controller.SourceController;
import com.brightcove.player.controller.VideoPlaybackController;
import com.brightcove.player.display.VideoDisplayComponent;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseVideoView extends FrameLayout {

    protected final EventEmitter eventEmitter = new EventEmitterImpl();
    private final VideoPlaybackController playbackController = new VideoPlaybackController(eventEmitter);
    private final SourceController sourceController = new SourceController();
    private final ClosedCaptioningController closedCaptioningController = new ClosedCaptioningController();
    protected VideoDisplayComponent videoDisplay;
    private BrightcoveMediaController mediaController;
    private Video currentVideo;

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        videoDisplay = createVideoDisplay(context);
    }

    protected abstract VideoDisplayComponent createVideoDisplay(Context context);

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public VideoDisplayComponent getVideoDisplay() {
        return videoDisplay;
    }

    public VideoPlaybackController getPlaybackController() {
        return playbackController;
    }

    public SourceController getSourceController() {
        return sourceController;
    }

    public ClosedCaptioningController getClosedCaptioningController() {
        return closedCaptioningController;
    }

    public void setClosedCaptioningEnabled(boolean enabled) {
        closedCaptioningController.setEnabled(enabled);
    }

    /**
     * In this stub, each call replaces the current video and selects and opens its source at once,
     * whereas the SDK's view adds the video to its list of videos.
     */
    public void add(Video video) {
        currentVideo = video;
        Source source;
        try {
            source = sourceController.getSourceSelector().selectSource(video);
        } catch (NoSourceFoundException e) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("errorMessage", e.getMessage());
            properties.put("error", e);
            eventEmitter.emit("error", properties);
            return;
        }
        Map<String, Object> properties = new HashMap<>();
        properties.put("video", video);
        properties.put("source", source);
        eventEmitter.emit("didSelectSource", properties);
        videoDisplay.open(video, source);
    }

    public Video getCurrentVideo() {
        return currentVideo;
    }

    public void start() {
        videoDisplay.play();
    }

    public void pause() {
        videoDisplay.pause();
    }

    /** Asks for a seek; the display's default seekTo listener performs it unless it is prevented. */
    public void seekTo(int positionMs) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("seekPosition", positionMs);
        eventEmitter.emit("seekTo", properties);
    }

    public void stopPlayback() {
        videoDisplay.stop();
    }

    public void clear() {
        videoDisplay.stop();
        currentVideo = null;
    }

    public boolean isPlaying() {
        return videoDisplay.isPlaying();
    }

    public int getCurrentPosition() {
        return (int) videoDisplay.getPlayerCurrentPosition();
    }

    public int getDuration() {
        return (int) videoDisplay.getDuration();
    }

    public void setMediaController(BrightcoveMediaController mediaController) {
        this.mediaController = mediaController;
    }

    public BrightcoveMediaController getBrightcoveMediaController() {
        return mediaController;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return (mediaController != null && mediaController.dispatchKeyEvent(event)) || super.dispatchKeyEvent(event);
    }
}
