package com.brightcove.ssai.ui;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.R;
import com.brightcove.ssai.ad.Click;
import com.brightcove.ssai.ad.CreativeClicks;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * This class handles displaying the timer in the center 
 * of the UI as well as the Learn More functionality.
 *
 * @hide
 */
class AdBreakCountdownAndLearnMoreHandler implements AdOverlayConfigListener {
    
    /**
     * Log tag is the simple class name, so messages show up under that name.
     */
    private static final String TAG = AdBreakCountdownAndLearnMoreHandler.class.getSimpleName();
    
    private final TextView mTextAdBreakCountdown; 
    private final TextView mLearnMore;
    private final EventEmitter mEventEmitter;
    
    /**
     * The countdown and Learn More views are looked up once, in the given parent. The countdown
     * view is null-checked before each use, so a layout without it only loses the timer text.
     */
    AdBreakCountdownAndLearnMoreHandler(View parentView, EventEmitter eventEmitter) {
        Objects.requireNonNull(parentView, "Parent View cannot be null");
        mEventEmitter = Objects.requireNonNull(eventEmitter, "EventEmitter should not be null");
        mTextAdBreakCountdown = parentView.findViewById(R.id.text_ad_countdown);
        mLearnMore = parentView.findViewById(R.id.text_ad_learn_more);
    }
    
    /**
     * Shows the countdown as stalled.
     */
    void showStalledCountdownMessage() {
        if (mTextAdBreakCountdown != null) {
            mTextAdBreakCountdown.setText(R.string.ad_buffering_text);
        }
    }

    /**
     * Shows the countdown when the video is about to resume.
     */
    void showVideoWillResumeNowMessage() {
        if (mTextAdBreakCountdown != null) {
            mTextAdBreakCountdown.setText(R.string.ad_info_now_text);
        }
    }

    /**
     * Shows the remaining countdown message.
     * @param countdownTimer the remaining seconds of the ad break
     */
    void updateCountdownTimerMessage(int countdownTimer) {
        if (mTextAdBreakCountdown != null) {
            // The plural form is chosen by the count, and the same count fills the placeholder.
            // For example, 1 picks the singular form and 17 picks the plural.
            String countdownText = mTextAdBreakCountdown.getContext().getResources().getQuantityString(R.plurals.ssai_message_ad_break_duration_countdown, countdownTimer, countdownTimer);
            mTextAdBreakCountdown.setText(countdownText);
        }
    }

    /**
     * Updates the Learn More button's OnClickListener, which opens the click-through
     * URL from the CreativeClicks value of the ad in a browser.
     *
     * @param creativeClicks {@link CreativeClicks}
     */
    void updateLearnMoreLink(CreativeClicks creativeClicks) {
        // Clicks and the ad both come from the CreativeClicks captured here. A later call replaces
        // this listener, so only the newest ad's link stays active.
        mLearnMore.setOnClickListener(v -> {
            Click clickThrough = creativeClicks.getClickThrough();
            try {
                Map<String, Object> properties = new HashMap<>();
                properties.put("creativeClicks", creativeClicks);
                // The click event is emitted before the browser is started, so it is sent even
                // when no activity can open the URL.
                mEventEmitter.emit("clickLinearCreative", properties);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickThrough.getURI().toString()));
                // startActivity fails when no app handles the URI. That failure is caught below
                // and only logged, so a bad link never crashes playback.
                mLearnMore.getContext().startActivity(browserIntent);
            } catch (Exception exc) {
                String id = clickThrough.getId();
                URI uri = clickThrough.getURI();
                String msg = String.format("Could not start the browser on URL: %s," +
                        "for <ClickThrough> with identifier '%s'.", uri, id);
                Log.e(TAG, msg, exc);
            }
        });
    }

    /**
     * Sets Learn More view visibility
     * 
     * @param enable true or false
     */
    void enableLearnMoreComponent(boolean enable) {
        // GONE rather than INVISIBLE, so a hidden Learn More takes no layout space.
        mLearnMore.setVisibility(enable ? View.VISIBLE : View.GONE);
        // The view is also disabled so it ignores clicks while hidden.
        mLearnMore.setEnabled(enable);
    }

    @Override
    public void onAdOverlayConfigChanged(AdOverlayConfig adOverlayConfig) {
        if (mTextAdBreakCountdown != null) {
            // Of the config flags, only the ad break duration flag matters to this view.
            mTextAdBreakCountdown.setVisibility(adOverlayConfig.isRemainingAdBreakDurationEnabled() ? View.VISIBLE : View.GONE);
        }
    }
}
