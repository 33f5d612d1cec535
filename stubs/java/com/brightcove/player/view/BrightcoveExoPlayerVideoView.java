// Stand-in for the player SDK's ExoPlayer video view, used in layouts.
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;

import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.brightcove.player.display.VideoDisplayComponent;

public class BrightcoveExoPlayerVideoView extends BaseVideoView {

    public BrightcoveExoPlayerVideoView(Context context) {
        super(context);
    }

    public BrightcoveExoPlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrightcoveExoPlayerVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected VideoDisplayComponent createVideoDisplay(Context context) {
        return new ExoPlayerVideoDisplayComponent(context, eventEmitter);
    }
}
