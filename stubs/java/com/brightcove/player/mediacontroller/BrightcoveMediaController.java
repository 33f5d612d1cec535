// Stand-in for the player SDK's media controller. It inflates the layout it is given into the video
// view; setMediaControllerConfig swaps in the config's layout and restoreDefaultMediaController
// brings the given one back, each time emitting controlBarCreated. It shows the content-relative
// progress of progress and adProgress events on a SeekBar with the id android:id/progress, out of
// the event's duration (its maxPosition when it has none, as live streams), and the position and
// duration on android:id/text1 and android:id/text2 when the layout has them.
package com.brightcove.player.mediacontroller;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brightcove.player.event.Default;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.util.StringUtil;
import com.brightcove.player.view.BaseVideoView;


public class BrightcoveMediaController {

    private final BaseVideoView videoView;
    private final int defaultLayoutId;
    private View controlBar;
    private boolean showing;
    private MediaControllerKeyDispatcher keyDispatcher;

    public BrightcoveMediaController(BaseVideoView videoView, int layoutId) {
        this.videoView = videoView;
        this.defaultLayoutId = layoutId;
        EventEmitter emitter = videoView.getEventEmitter();
        emitter.on("setMediaControllerConfig", event -> {
            MediaControllerConfig config = (MediaControllerConfig) event.properties.get("mediaControllerConfig");
            inflate(config.getLayoutId() != 0 ? config.getLayoutId() : defaultLayoutId, config);
        });
        emitter.on("restoreDefaultMediaController", event ->
                inflate(defaultLayoutId, (MediaControllerConfig) event.properties.get("mediaControllerConfig")));
        emitter.on("showMediaControls", event -> show());
        // A default listener, so that it sees progress as the other listeners leave it (the
        // ad-insertion plugin makes it content-relative, and prevents it during ads).
        emitter.on("progress", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event) {
                updateProgress(event);
            }
        });
        emitter.on("adProgress", this::updateProgress);
        inflate(defaultLayoutId, null);
    }

    /** True when the device runs in TV mode, as its configuration's UI mode type tells. */
    public static boolean checkTvMode(Context context) {
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return mode == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    private void inflate(int layoutId, MediaControllerConfig config) {
        if (controlBar != null) {
            videoView.removeView(controlBar);
        }
        controlBar = LayoutInflater.from(videoView.getContext()).inflate(layoutId, videoView, false);
        videoView.addView(controlBar);
        keyDispatcher = config == null ? null : config.getMediaControllerKeyDispatcher();
        if (config != null) {
            setProgress(config.getInitialPlayheadPosition(), config.getInitialDuration(), config.getInitialDuration());
        }
        showing = config == null || config.isShowControlsOnCreation() || config.isShowControlsWhenAdIsPlaying();
        controlBar.setVisibility(showing ? View.VISIBLE : View.GONE);
        videoView.getEventEmitter().emit("controlBarCreated");
    }

    private void updateProgress(Event event) {
        int position = event.properties.containsKey("progressBarPlayheadPosition")
                ? event.getIntegerProperty("progressBarPlayheadPosition") : event.getIntegerProperty("playheadPosition");
        int duration = event.getIntegerProperty("duration");
        int max = duration <= 0 && event.properties.containsKey("maxPosition") ? event.getIntegerProperty("maxPosition") : duration;
        setProgress(position, duration, max);
    }

    private void setProgress(int position, int duration, int max) {
        SeekBar seekBar = controlBar.findViewById(android.R.id.progress);
        if (seekBar != null) {
            seekBar.setMax(Math.max(0, max));
            seekBar.setProgress(Math.max(0, position));
        }
        TextView current = controlBar.findViewById(android.R.id.text1);
        if (current != null) {
            current.setText(StringUtil.stringForTime(position));
        }
        TextView total = controlBar.findViewById(android.R.id.text2);
        if (total != null && duration >= 0) {
            total.setText(StringUtil.stringForTime(duration));
        }
    }

    public void show() {
        showing = true;
        controlBar.setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        return showing;
    }

    /** Keys go first to the dispatcher of the current config, if any. */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return keyDispatcher != null && keyDispatcher.dispatchKeyEvent(event);
    }
}
