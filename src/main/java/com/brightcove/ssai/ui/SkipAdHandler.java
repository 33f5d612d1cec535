/*
 * Drives the skip button text view for the ad now playing. The button is hidden for unskippable
 * ads, counts down whole seconds until the skip offset, then shows the skip text, takes focus and
 * arms a click listener. A click emits "skipAd" with the ad's end as seekPosition.
 * updateSkipButton is meant to be called repeatedly with the playhead. mShouldUpdateSkipButton and
 * mSkipNowAd make the skip-now state apply once per ad instead of on every call.
 */
package com.brightcove.ssai.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.ssai.R;
import com.brightcove.ssai.ad.Ad;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class SkipAdHandler {

    private final EventEmitter mEventEmitter;
    private final TextView mSkipTextView;
    /**
     * Set during any countdown and at construction; cleared once the skip-now state is applied for
     * mSkipNowAd.
     */
    private boolean mShouldUpdateSkipButton;
    /**
     * The ad whose end the skip button seeks to. Another ad arms the button again.
     */
    private Ad mSkipNowAd;

    private static final float SHADOW_DEPTH = 1.5f;
    private static final float FOCUS_DEPTH = 6.5f;

    SkipAdHandler(View parentView, EventEmitter eventEmitter) {
        mEventEmitter = eventEmitter;
        mSkipTextView = parentView.findViewById(R.id.text_ad_skip);
        // Starts unfocused with the plain shadow until an ad becomes skippable.
        enableSkipButtonFocus(false); // Don't show focus
        mShouldUpdateSkipButton = true;
    }

    void updateSkipButton(Ad ad, long absolutePlayheadPosition) {
        long skipOffset = ad.getSkipOffset();
        // Check if the ad is skippable
        if (skipOffset >= 0) {
            mSkipTextView.setVisibility(View.VISIBLE);
            long absoluteSkipPosition = ad.getAbsoluteStartPosition() + skipOffset;
            // E.g. start 60000, offset 5000, playhead 61200 leaves 3800 ms, shown as 3 seconds;
            // toSeconds truncates, so under one second left goes straight to skip-now.
            int countdownSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(absoluteSkipPosition - absolutePlayheadPosition);
            if (countdownSeconds > 0) {
                mShouldUpdateSkipButton = true;
                showYouCanSkipInSecondsMessage(countdownSeconds);
            } else {
                // Reapplies after a countdown or when a different ad reaches its skip point, so
                // consecutive skippable ads each get their own listener.
                if (mShouldUpdateSkipButton || ad != mSkipNowAd) {
                    mShouldUpdateSkipButton = false;
                    mSkipNowAd = ad;
                    showSkipNowMessage();
                    // Targets the end of this ad, not of the whole pod.
                    setSkipOnClickListener(ad.getAbsoluteEndPosition());
                }
            }
        } else {
            mSkipTextView.setVisibility(View.GONE);
        }
    }

    private void setSkipOnClickListener(final long absoluteSkipPosition) {
        mSkipTextView.setOnClickListener(v -> {
                Map<String, Object> properties = new HashMap<>();
                properties.put("seekPosition", absoluteSkipPosition);
                mEventEmitter.emit("skipAd", properties);
                // Hiding the view and removing the listener limits each armed button to one skipAd
                // emission.
                mSkipTextView.setVisibility(View.GONE);
                mSkipTextView.setOnClickListener(null);
            });
    }

    private void showYouCanSkipInSecondsMessage(int countdownTimer) {
        if (mSkipTextView != null) {
            String countdownText = mSkipTextView.getContext().getResources()
                    .getQuantityString(R.plurals.you_can_skip_text, countdownTimer, countdownTimer);
            mSkipTextView.setText(countdownText);
        }
    }

    private void showSkipNowMessage() {
        if (mSkipTextView != null) {
            mSkipTextView.setText(R.string.skip_text);
            enableSkipButtonFocus(true);
        }
    }

    private void enableSkipButtonFocus(boolean enable) {
        if (mSkipTextView != null) {
            if (enable) {
                mSkipTextView.setFocusable(true);
                mSkipTextView.requestFocus();
                // A white glow with no offset marks the focused skip button; the unfocused state
                // uses a small offset gray shadow instead.
                mSkipTextView.setShadowLayer(FOCUS_DEPTH, 0f, 0f, Color.WHITE);
                mSkipTextView.invalidate();
            } else {
                mSkipTextView.clearFocus();
                mSkipTextView.setShadowLayer(SHADOW_DEPTH, -1, 1, Color.LTGRAY);
                mSkipTextView.invalidate();
            }
        }
    }
}
