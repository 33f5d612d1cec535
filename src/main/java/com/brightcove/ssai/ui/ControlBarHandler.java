/*
 * Builds a media controller configuration for ad or main playback and emits it as an event, and
 * keeps two ad countdown text views in step with the ad overlay config. onControlBarChange builds
 * the config and sends it under "mediaControllerConfig", as "setMediaControllerConfig" for an ad
 * and "restoreDefaultMediaController" otherwise. The countdown text views are looked up only by
 * updateAdDurationCountdown. Until it runs with a parent view, the message updates and visibility
 * changes do nothing. Each overlay config change reapplies visibility to whichever views were
 * found.
 */
package com.brightcove.ssai.ui;

import android.view.View;
import android.widget.TextView;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.mediacontroller.MediaControllerConfig;
import com.brightcove.player.mediacontroller.MediaControllerKeyDispatcher;
import com.brightcove.player.util.StringUtil;
import com.brightcove.ssai.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A component responsible for swapping the default media controller with the
 * ad media controller.
 */
@Emits(
        events = {
                "setMediaControllerConfig",
                "restoreDefaultMediaController"
        }
)
@ListensFor(
        events = {}
)
class ControlBarHandler extends AbstractComponent implements AdOverlayConfigListener {

    // Handed to every config this class builds, for ad and main alike.
    private MediaControllerKeyDispatcher mMediaControllerKeyDispatcher;
    private TextView mTextAdDurationCountdown;
    private TextView mTextAdNumberCountdown;
    // Starts as the builder's default config and is replaced on each onAdOverlayConfigChanged, so
    // updateAdViews always has a config to read.
    private AdOverlayConfig mAdOverlayConfig = new AdOverlayConfig.Builder().build();

    ControlBarHandler(MediaControllerKeyDispatcher mediaControllerKeyDispatcher, EventEmitter eventEmitter) {
        super(eventEmitter, ControlBarHandler.class);
        mMediaControllerKeyDispatcher = mediaControllerKeyDispatcher;
    }

    /**
     * Swap the media controller to either 'ad' or 'main', based on the
     * provided parameter.
     *
     * @param isPlayingAd                   If true, switch to ad media controller, otherwise
     *                                      switch to main content media controller.
     * @param relativeDuration              The duration.
     * @param relativePlayheadPosition      The playhead position.
     * @param shouldDisplayAdControllerUponCreation True if the ad media controller should be visible upon creation;
     *                                              False otherwise.
     */
    void onControlBarChange(boolean isPlayingAd, long relativeDuration, long relativePlayheadPosition,
                            boolean shouldDisplayAdControllerUponCreation) {
        // Duration and playhead are narrowed to int here because the builder is called with int
        // values; a 30000 ms duration passes through as 30000.
        MediaControllerConfig mediaControllerConfig = createMediaControllerConfig(
                isPlayingAd, (int) relativeDuration, (int) relativePlayheadPosition, shouldDisplayAdControllerUponCreation);
        Map<String, Object> properties = new HashMap<>();
        properties.put("mediaControllerConfig", mediaControllerConfig);
        // The same properties map serves both events; only the event name tells listeners whether
        // the ad or the default controller is wanted.
        if (isPlayingAd) {
            eventEmitter.emit("setMediaControllerConfig", properties);
        } else {
            eventEmitter.emit("restoreDefaultMediaController", properties);
        }
    }

    private MediaControllerConfig createMediaControllerConfig(boolean isAd, int relativeDuration,
                int relativePlayheadPosition, boolean shouldDisplayAdControllerUponCreation) {
        MediaControllerConfig.Builder builder = new MediaControllerConfig.Builder()
                .setInitialDuration(relativeDuration)
                .setInitialPlayheadPosition(relativePlayheadPosition)
                .setShowControlsOnCreation(shouldDisplayAdControllerUponCreation)
                .setMediaControllerKeyDispatcher(mMediaControllerKeyDispatcher);
        // Only ad configs get the SSAI ad layout and the show-while-ad flag; for main content
        // these builder settings are left untouched.
        if (isAd) {
            builder.setLayoutId(R.layout.default_ssai_ad_media_controller);
            // Always show ad controller while playing an ad
            builder.setShowControlsWhenAdIsPlaying(true);
        }
        return builder.build();
    }

    void updateAdDurationCountdown(View parentView) {
        // Either lookup may return null if the parent lacks that id; every later update checks for
        // null and skips that view.
        mTextAdNumberCountdown = parentView.findViewById(R.id.text_ad_number_countdown);
        mTextAdDurationCountdown = parentView.findViewById(R.id.text_single_ad_duration_countdown);
        // Applies the current overlay config at once, so newly found views match the
        // enabled/disabled settings without waiting for a config change.
        updateAdViews();
    }

    void updateAdNumberCountdownMessage(int currentAd, int totalNumberOfAds) {
        if (mTextAdNumberCountdown != null) {
            // Fills the format with the current ad number and the total, e.g. 2 and 3 for the
            // second of three ads.
            String finalAdNumberCountdownText = mTextAdNumberCountdown.getContext().getResources()
                    .getString(R.string.ssai_message_ad_number_countdown, currentAd, totalNumberOfAds);
            mTextAdNumberCountdown.setText(finalAdNumberCountdownText);
        }

    }

    void updateAdDurationCountdownMessage(long adRemainingDurationMs) {
        if (mTextAdDurationCountdown != null) {
            // The remaining milliseconds are formatted by StringUtil.stringForTime before being
            // placed into the countdown string.
            String finalAdDurationCountdownText = mTextAdDurationCountdown.getContext().getResources()
                    .getString(R.string.ssai_message_ad_duration_countdown,
                            StringUtil.stringForTime(adRemainingDurationMs));
            mTextAdDurationCountdown.setText(finalAdDurationCountdownText);
        }
    }

    @Override
    public void onAdOverlayConfigChanged(AdOverlayConfig adOverlayConfig) {
        // Stores the new config first so updateAdViews reads it, and so views found later by
        // updateAdDurationCountdown also get it.
        mAdOverlayConfig = adOverlayConfig;
        updateAdViews();
    }

    private void updateAdViews() {
        if (mTextAdNumberCountdown != null) {
            // GONE rather than INVISIBLE, so a disabled countdown takes no space in the ad
            // controller layout.
            int visibility = mAdOverlayConfig.isNumberOfRemainingAdsEnabled() ? View.VISIBLE : View.GONE;
            mTextAdNumberCountdown.setVisibility(visibility);
        }
        if (mTextAdDurationCountdown != null) {
            int visibility = mAdOverlayConfig.isRemainingAdDurationEnabled() ? View.VISIBLE : View.GONE;
            mTextAdDurationCountdown.setVisibility(visibility);
        }
    }

}
