package com.brightcove.ssai.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.R;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.AdPodListener;
import com.brightcove.ssai.ad.CreativeClicks;
import com.brightcove.ssai.timeline.Timeline;

import java.util.concurrent.TimeUnit;

/**
* This class controls all elements of
* the ad overlay UI.
*
* @hide
*/
@Emits(events = {
        "clickLinearCreative",
        "skipAd"
})
@ListensFor(events = {
        "adProgress",
        "adDataReady",
        "controlBarCreated"
})
public class AdOverlayHandler extends AbstractComponent implements AdPodListener, AdOverlayConfigListener {

    // Number of repeats of the same relative position that marks the countdown as stalled. The
    // first report sets the position, so five equal reports in a row show the buffering text.
    private static final int STALL_LIMIT = 4;

    private final BaseVideoView mBaseVideoView;
    private final Timeline mTimeline;
    private final View mAdOverlayLayout;
    private final SkipAdHandler mSkipAdHandler;
    private final ControlBarHandler mControlBarHandler;
    private final AdBreakCountdownAndLearnMoreHandler mAdBreakCountdownAndLearnMoreHandler;
    private final boolean mIsTvMode;

    // The last ad whose Learn More link was set up, compared by identity.
    private Ad mSavedAd;
    private int mStallCounter;
    private long mSavedPlayheadPosition;

    /**
     * This class listens for ad progress events and passes the
     * playhead position to the code that controls the countdown logic.
     */
    private class AdProgressEventListener implements EventListener {

        /**
         * The event only carries the playhead position, so the {@link AdPod} at that
         * position is looked up and passed along with the playhead position so the
         * countdown info of the correct {@link AdPod} is displayed.
         */
        @Override
        public void processEvent(Event event) {
            int absoluteAdPodPlayheadPosition = event.getIntegerProperty("playheadPosition");
            // Positions outside every ad pod produce no overlay update.
            AdPod adPod = mTimeline.getAdPodAt(absoluteAdPodPlayheadPosition);
            if(adPod != null) {
                updateOverlay(adPod, absoluteAdPodPlayheadPosition);
            }
        }
    }
    
    /**
     * Creates a new instance of AdOverlayHandler.
     *  
     * @param baseVideoView the video view the overlay is added to
     * @param timeline the timeline holding the ad pods
     */
    AdOverlayHandler(BaseVideoView baseVideoView, Timeline timeline) {
        // In the layout editor, TV mode is never assumed.
        super(baseVideoView.getEventEmitter(), AdOverlayHandler.class);
        mBaseVideoView = baseVideoView;
        mTimeline = timeline;
        // Determine if we are in TV mode
        mIsTvMode = !baseVideoView.isInEditMode() && BrightcoveMediaController.checkTvMode(baseVideoView.getContext());

        LayoutInflater inflater = LayoutInflater.from(baseVideoView.getContext());
        // Inflated without a parent, so it is attached only when a pod starts. It is inflated with
        // a null root, so the layout_* attributes of its root element are not applied.
        mAdOverlayLayout = inflater.inflate(R.layout.ssai_ad_overlay, null);

        // Ad Break Timer and Learn More components initialization and setup
        mAdBreakCountdownAndLearnMoreHandler = new AdBreakCountdownAndLearnMoreHandler(mAdOverlayLayout, getEventEmitter());

        // Skip Ad component and setup
        mSkipAdHandler = new SkipAdHandler(mAdOverlayLayout, getEventEmitter());

        // Control Bar component and setup
        SSAIMediaControllerKeyDispatcher mediaControllerKeyDispatcher = new SSAIMediaControllerKeyDispatcher(mAdOverlayLayout, getEventEmitter());
        mControlBarHandler = new ControlBarHandler(mediaControllerKeyDispatcher, getEventEmitter());

        // Disables Learn More components in Tv mode
        if (mIsTvMode) {
            // In TV mode Learn More stays hidden for good, because updateOverlay never re-enables
            // it there.
            mAdBreakCountdownAndLearnMoreHandler.enableLearnMoreComponent(false);
        }

        // adProgress is handled only after an adDataReady event has arrived.
        addListener("adDataReady", event -> {
            // Listen for ad progress
            addListener("adProgress", new AdProgressEventListener());
        });

        addListener("controlBarCreated", event ->
                mControlBarHandler.updateAdDurationCountdown(baseVideoView));
    }
    
    /**
     * This method gets called when an {@link AdPod} starts. We obtain 
     * the duration of the {@link AdPod} and show the absolute time 
     * position as the progress value.
     * 
     * @param adPod The AdPod object that started.
     */
    @Override
    public void onAdPodStarted(AdPod adPod) {
        // addView throws if the overlay already has a parent. Each pod start must therefore be
        // matched by onAdPodEnded before the next start.
        addAdOverlayView();
        if (adPod != null) {
            // The ad control bar starts at 0 and spans the whole pod duration.
            mControlBarHandler.onControlBarChange(true, adPod.getDuration(), 0, shouldDisplayAdControllerUponCreation());
            long absolutePlayheadPosition = adPod.getAbsoluteStartPosition();
            // The first update uses the pod's own start, so the relative position is 0 and the
            // full break duration is shown at once.
            updateOverlay(adPod, absolutePlayheadPosition);
        }
    }
    
    /**
     * Switches the control bar back to the content when the {@link AdPod} ends
     * and removes the ad overlay.
     * 
     * @param adPod The AdPod object that ended.
     */
    @Override
    public void onAdPodEnded(AdPod adPod) {
        // Switches the bar back to content, spanning the content length and placed at the pod's
        // relative start.
        mControlBarHandler.onControlBarChange(false, mTimeline.getContentLength(), adPod.getRelativeStartPosition(), shouldDisplayAdControllerUponCreation());
        removeAdOverlayView();
    }

    // True only when accessibility is enabled, a media controller exists and it is currently
    // showing. This keeps the controls visible for accessibility users across the switch.
    private boolean shouldDisplayAdControllerUponCreation() {
        boolean shouldDisplayAdControllerUponCreation = false;
        AccessibilityManager accessibilityManager = (AccessibilityManager) mBaseVideoView.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        BrightcoveMediaController mediaController = mBaseVideoView.getBrightcoveMediaController();
        if(mediaController != null && accessibilityManager != null && accessibilityManager.isEnabled()) {
            shouldDisplayAdControllerUponCreation = mediaController.isShowing();
        }
        return shouldDisplayAdControllerUponCreation;
    }
    
    private void addAdOverlayView() {
        // Add the ad overlay on top of the video and controls
        mBaseVideoView.addView(mAdOverlayLayout);
    }
    
    private void removeAdOverlayView() {
        // Remove the ad overlay
        mBaseVideoView.removeView(mAdOverlayLayout);
    }
    
    /**
     * Update the timers and skip button.
     */
    private void updateOverlay(AdPod currentAdPod, long absolutePlayheadPosition) {
        long absoluteAdBreakDuration = currentAdPod.getDuration();
        // Example: pod start 60000 ms, playhead 72000 ms gives 12000 ms into the break.
        long playheadPositionRelativeToTheAdBreakStart = absolutePlayheadPosition - currentAdPod.getAbsoluteStartPosition();
        // The break countdown updates at every position in the pod, even between linear ads.
        updateAdBreakDurationCountdownTimer(absoluteAdBreakDuration, playheadPositionRelativeToTheAdBreakStart);
        Ad currentAd = currentAdPod.getAdAt(absolutePlayheadPosition);
        if (currentAd != null) {
            // The per-ad timer, ad number, Learn More and skip button only change while a linear
            // ad plays.
            if (currentAd.isLinear()) {
                updateAdDurationCountdownTimer(currentAd, absolutePlayheadPosition);
                updateAdNumberCountdown(currentAdPod, currentAd);
                if (!mIsTvMode) {
                    updateLearnMoreLink(currentAd);
                }
                mSkipAdHandler.updateSkipButton(currentAd, absolutePlayheadPosition);
            }
        }
    }

    /**
     * Update the ad break duration countdown timer.
     */
    private void updateAdBreakDurationCountdownTimer(long absoluteAdBreakDuration, long playheadPositionRelativeToTheAdBreakStart) {
        // Truncates to whole seconds. For example, 30000 − 12400 = 17600 ms shows 17, while 500 ms
        // left becomes 0 and shows the resume message.
        int countdownTimer = (int) TimeUnit.MILLISECONDS.toSeconds(absoluteAdBreakDuration - playheadPositionRelativeToTheAdBreakStart);
        
        // Check for stalls
        if (playheadPositionRelativeToTheAdBreakStart == mSavedPlayheadPosition) {
            mStallCounter++;
        } else {
            mStallCounter = 0;
            mSavedPlayheadPosition = playheadPositionRelativeToTheAdBreakStart;
        }
        
        // Stall wins over the countdown, so a frozen playhead shows buffering text even with time
        // left.
        if (mStallCounter >= STALL_LIMIT) {
            mAdBreakCountdownAndLearnMoreHandler.showStalledCountdownMessage();
        } else if (countdownTimer > 0) {
            mAdBreakCountdownAndLearnMoreHandler.updateCountdownTimerMessage(countdownTimer);
        } else {
            mAdBreakCountdownAndLearnMoreHandler.showVideoWillResumeNowMessage();
        }
    }
    
    /**
     * Update the current ad's duration countdown timer.
     */
    private void updateAdDurationCountdownTimer(Ad ad, long absolutePlayheadPosition) {
        long absoluteAdEndPosition = ad.getAbsoluteEndPosition();
        // Compute how much time remains in the current ad
        long adDurationRemaining = absoluteAdEndPosition - absolutePlayheadPosition;
        mControlBarHandler.updateAdDurationCountdownMessage(adDurationRemaining);
    }

    /**
     * Update the number of the current Ad and the total number of Ads being played
     * @param adPod to be played.
     * @param ad currently being played.
     */
    private void updateAdNumberCountdown(AdPod adPod, Ad ad) {
        // Ads are numbered from 1 across all breaks of the pod, in list order. With breaks of 2
        // and 3 ads, the first ad of the second break is 3 of 5. If the ad is not found by
        // identity, its number stays 0.
        int totalNumberOfAds = 0;
        int adNumber = 0;
        for (AdBreak adBreak : adPod.getAdBreakList()) {
            for(Ad currentAd : adBreak.getAds()) {
                totalNumberOfAds++;
                if (currentAd == ad) {
                    adNumber = totalNumberOfAds;
                }
            }
        }
        mControlBarHandler.updateAdNumberCountdownMessage(adNumber, totalNumberOfAds);
    }

    /**
     * Update the Learn More link for the current Ad being played. The link for the current
     * Ad will only get updated upon a new Ad coming into play, not on every playhead position
     * update, so we check if mSavedAd is not the same as the current Ad.
     *
     * @param ad {@link Ad}
     */
    private void updateLearnMoreLink(Ad ad) {
        // Rebuilt only when a different ad instance starts, not on every progress event.
        if (ad != mSavedAd) {
            mSavedAd = ad;
            CreativeClicks creativeClicks = ad.getCreativeClicks();
            if (creativeClicks != null) {
                mAdBreakCountdownAndLearnMoreHandler.updateLearnMoreLink(creativeClicks);
            }
            // Learn More is shown only for ads that have CreativeClicks.
            mAdBreakCountdownAndLearnMoreHandler.enableLearnMoreComponent(creativeClicks != null);
        }
    }

    @Override
    public void onAdOverlayConfigChanged(AdOverlayConfig adOverlayConfig) {
        mAdBreakCountdownAndLearnMoreHandler.onAdOverlayConfigChanged(adOverlayConfig);
        mControlBarHandler.onAdOverlayConfigChanged(adOverlayConfig);
    }

    /**
     * Releases the event listeners and removes the ad overlay.
     */
    @Override
    public void removeListeners() {
        // Also removes the control bar handler's listeners, which were registered separately.
        super.removeListeners();
        mControlBarHandler.removeListeners();
        // removeView does nothing if the overlay is not attached.
        mBaseVideoView.removeView(mAdOverlayLayout);
        // Clearing the saved ad makes the next ad rebuild its Learn More link.
        mSavedAd = null;
    }
}
