/*
 * Drives server-side ad insertion on a BaseVideoView. processVideo resets state, then asks for ad
 * data in one of two ways: a LiveVideoOrchestrator for live SSAI streams, or SSAIProxy for other
 * videos or a direct ad-data URL. Both report to ssaiProxyCallback. On success the callback builds
 * the per-video objects, registers them on the shared Ticker, installs the SSAI source selector
 * for non-dynamic timelines, adds the video and emits "adDataReady". On failure it emits "error".
 * removeListeners tears those objects down, and reset then re-registers the ticker event observer
 * so the next video can be processed.
 */
package com.brightcove.ssai;

import android.content.Context;
import android.util.Pair;
import android.view.ViewGroup;

import com.brightcove.player.controller.SourceSelector;
import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.metadata.TextInformationFrameListener;
import com.brightcove.player.model.Video;
import com.brightcove.player.network.HttpService;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.controller.SSAISourceSelector;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.live.LiveVideoOrchestrator;
import com.brightcove.ssai.seek.SeekManager;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.TimelineManager;
import com.brightcove.ssai.timeline.ticker.Ticker;
import com.brightcove.ssai.timeline.ticker.TickerFactory;
import com.brightcove.ssai.tracking.RemoteTrackerDatasource;
import com.brightcove.ssai.tracking.timed.TimedTracker;
import com.brightcove.ssai.tracking.timed.Triggers;
import com.brightcove.ssai.tracking.ui.UiTimedTracker;
import com.brightcove.ssai.ui.AdOverlayConfig;
import com.brightcove.ssai.ui.CompanionAdHandler;
import com.brightcove.ssai.ui.UIManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Encapsulates a bunch of components that implement SSAI, such as overlay, ad tracking
 * and enhancements to the player's control bar UI
 */
@Emits(events = {"adDataReady", "error"})
@ListensFor(events = {"didSetSource", "didSelectSource"})
public class SSAIComponent extends AbstractComponent {

    private BaseVideoView mBaseVideoView;
    // The per-video objects from mEventHandler through mSeekManager are created in
    // ssaiProxyCallback.onSuccess and set back to null by removeListeners. mLiveVideoOrchestrator
    // is set only for live videos.
    private EventHandler mEventHandler;
    private UIManager mUIManager;
    private TimelineManager mTimelineManager;
    private Ticker mTicker;
    private UiTimedTracker mUiTimedTracker;
    private StartEndLinearEmitter mStartEndLinearEmitter;
    private StartEndAdEmitter mStartEndAdEmitter;
    private StartEndAdBreakEmitter mStartEndAdBreakEmitter;
    private SeekManager mSeekManager;
    private TickerEventHandler mTickerEventHandler;
    private LiveVideoOrchestrator mLiveVideoOrchestrator;
    private SSAISourceSelector mSSAISourceSelector;
    private SSAIProxy mSSAIProxy;
    private CompanionAdHandler mCompanionAdHandler;

    // Success delivers the parsed SSAI wrapper paired with the timeline built from its VMAP.
    private SSAICallback<Pair<SSAIWrapper, Timeline>> ssaiProxyCallback = new SSAICallback<Pair<SSAIWrapper, Timeline>>() {
        @Override
        public void onSuccess(Pair<SSAIWrapper, Timeline> ssaiPair) {
            SSAIWrapper ssaiWrapper = ssaiPair.first;
            Timeline vmapTimeline = ssaiPair.second;
            // DYNAMIC timelines skip the source-selector swap below; every other type gets it.
            boolean isDynamicAds = ssaiWrapper.getTimelineType() == Timeline.Type.DYNAMIC;
            mTimelineManager = new TimelineManager(vmapTimeline);
            mUIManager = new UIManager(mBaseVideoView, mTimelineManager);
            mEventHandler = new EventHandler(eventEmitter, mTimelineManager);
            mStartEndAdBreakEmitter = StartEndAdBreakEmitter.create(mBaseVideoView.getEventEmitter(), vmapTimeline);
            mStartEndAdEmitter = StartEndAdEmitter.create(mBaseVideoView.getEventEmitter(), vmapTimeline);
            mStartEndLinearEmitter = StartEndLinearEmitter.create(mBaseVideoView.getEventEmitter(), vmapTimeline);

            TimedTracker timedTracker = TimedTracker.create(vmapTimeline, RemoteTrackerDatasource.create(new HttpService()), Triggers.create(mBaseVideoView.getEventEmitter()));
            mUiTimedTracker = UiTimedTracker.create(getEventEmitter(), timedTracker);

            // Start observers are registered outermost first (break, ad, linear), then the timed
            // tracker, then end observers innermost first (linear, ad, break). Keep this order
            // when adding observers.
            mTicker.registerObserver(mStartEndAdBreakEmitter.getStartAdBreakTickerObserver());
            mTicker.registerObserver(mStartEndAdEmitter.getStartAdTickerObserver());
            mTicker.registerObserver(mStartEndLinearEmitter.getStartLinearTickerObserver());
            mTicker.registerObserver(mUiTimedTracker.getTimedTracker());
            mTicker.registerObserver(mStartEndLinearEmitter.getEndLinearTickerObserver());
            mTicker.registerObserver(mStartEndAdEmitter.getEndAdTickerObserver());
            mTicker.registerObserver(mStartEndAdBreakEmitter.getEndAdBreakTickerObserver());
            // For live streams, overlay and tracking settings come from the orchestrator as they
            // change. Other videos get a fixed overlay with all three remaining-time displays
            // enabled.
            if (mLiveVideoOrchestrator != null) {
                mLiveVideoOrchestrator.addAdOverlayConfigListener(mUIManager);
                mLiveVideoOrchestrator.addTrackingConfigListener(timedTracker);
            } else {
                mUIManager.onAdOverlayConfigChanged(new AdOverlayConfig.Builder()
                                                        .setRemainingAdBreakDurationEnabled(true)
                                                        .setNumberOfRemainingAdsEnabled(true)
                                                        .setRemainingAdDurationEnabled(true)
                                                        .build());
            }
            mSeekManager = new SeekManager(mBaseVideoView.getPlaybackController(), vmapTimeline, mTicker);
            // The TimelineManager sends pod events to both the UI and the event handler, and the
            // event handler forwards player play, pause and complete back to the TimelineManager,
            // which closes the loop.
            mTimelineManager.addAdPodListener(mUIManager);
            mTimelineManager.addAdPodListener(mEventHandler);
            mEventHandler.addPlaybackListener(mTimelineManager);

            if (!isDynamicAds) {
                // Captures the player's current selector before it is replaced. The one-shot
                // didSelectSource listener restores it, so the SSAI selector set below serves a
                // single source selection.
                final SourceSelector defaultSourceSelector = mBaseVideoView.getSourceController().getSourceSelector();
                addOnceListener("didSelectSource", event -> mBaseVideoView.getSourceController().setSourceSelector(defaultSourceSelector));
            }

            // TimelineManager and SeekManager are registered after the seven observers above.
            mTicker.registerObserver(mTimelineManager);
            mTicker.registerObserver(mSeekManager);

            if (!isDynamicAds) {
                mBaseVideoView.getSourceController().setSourceSelector(mSSAISourceSelector);
            }
            // Added after the selector swap, so the SSAI selector is already installed for this
            // video.
            mBaseVideoView.add(ssaiWrapper.getVideo());
            mUIManager.addAdMarkers(vmapTimeline.getAdMarkerPositions());

            // Listeners receive both the raw VMAP response and the timeline derived from it.
            Map<String, Object> eventProperties = new HashMap<>();
            eventProperties.put("vmapResponse", ssaiWrapper.getVMAP());
            eventProperties.put("vmapTimeline", vmapTimeline);
            eventEmitter.emit("adDataReady", eventProperties);
        }

        @Override
        public void onError(final Throwable throwable) {
            final Map<String, Object> eventProperties = new HashMap<>();
            // The throwable's message is prefixed, so a message "timeout" becomes "Error
            // processing video timeout".
            eventProperties.put("errorMessage", "Error processing video " + throwable.getMessage());
            eventProperties.put("error", throwable);
            eventEmitter.emit("error", eventProperties);
        }
    };

    public SSAIComponent(Context context, BaseVideoView baseVideoView) {
        super(baseVideoView.getEventEmitter(), SSAIComponent.class);
        mBaseVideoView = baseVideoView;
        // One ticker serves the whole component across videos. removeListeners calls its reset,
        // and init registers the ticker event observer again.
        mTicker = TickerFactory.createTicker(baseVideoView);
        mTickerEventHandler = new TickerEventHandler(this.eventEmitter, mTicker);
        EventEmitter eventEmitter = baseVideoView.getEventEmitter();
        mSSAISourceSelector = new SSAISourceSelector();
        mSSAIProxy = new SSAIProxy();
        mCompanionAdHandler = new CompanionAdHandler(context, eventEmitter);
        // Registers the ticker event observer for the first video. Later videos get it again
        // through reset.
        init();
    }

    public void processVideo(Video video) {
        Objects.requireNonNull(video);
        // Tears down the previous video's objects before a new request can deliver fresh ones.
        reset();
        if (SSAILiveDetector.isLive(video)) {
            try {
                mLiveVideoOrchestrator = new LiveVideoOrchestrator(mBaseVideoView, video, ssaiProxyCallback);
            } catch (Exception e) {
                emitErrorEvent(e.getMessage(), e);
            }
        }else {
            // Non-live path: the SSAI source selector is passed in along with the shared callback.
            mSSAIProxy.requestSSAI(video, mSSAISourceSelector, ssaiProxyCallback);
        }
    }

    public void processVideo(String adDataUrl) {
        try {
            // reset runs before the URI is parsed, so a malformed string still clears the previous
            // video's state before the URISyntaxException becomes an "error" event.
            reset();
            mSSAIProxy.requestSSAI(new URI(adDataUrl), ssaiProxyCallback);
        } catch (URISyntaxException e) {
            emitErrorEvent(e.getMessage(), e);
        }
    }

    // Forwards targeting values to the proxy. A null map throws before reaching it.
    public void updateAdTargetingValues(Map<String, String> adTargetingValues) {
        Objects.requireNonNull(adTargetingValues);
        mSSAIProxy.updateAdTargetingValues(adTargetingValues);
    }

    private void emitErrorEvent(final String errorMessage, final Throwable throwable) {
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("errorMessage", errorMessage);
        eventProperties.put("error", throwable);
        eventEmitter.emit("error", eventProperties);
    }

    public void addCompanionContainer(final ViewGroup container) {
        mCompanionAdHandler.addCompanionContainer(container);
    }

    public void clearCompanionContainers() {
        mCompanionAdHandler.clearCompanionContainers();
    }

    @Override
    public void removeListeners() {
        // Each object is null-checked because it may never have been created, for example before
        // the first successful callback or after an error.
        mTicker.reset();
        if (mUiTimedTracker != null) {
            mUiTimedTracker.removeListeners();
            mUiTimedTracker = null;
        }
        if (mStartEndLinearEmitter != null) {
            mStartEndLinearEmitter.removeListeners();
            mStartEndLinearEmitter = null;
        }
        if (mStartEndAdEmitter != null) {
            mStartEndAdEmitter.removeListeners();
            mStartEndAdEmitter = null;
        }
        if (mStartEndAdBreakEmitter != null) {
            mStartEndAdBreakEmitter.removeListeners();
            mStartEndAdBreakEmitter = null;
        }
        if (mTimelineManager != null) {
            mTimelineManager.reset();
            mTimelineManager = null;
        }
        if (mUIManager != null) {
            mUIManager.removeListeners();
            mUIManager = null;
        }
        if (mEventHandler != null) {
            mEventHandler.removeListeners();
            mEventHandler = null;
        }
        if (mSeekManager != null) {
            mSeekManager.removeListeners();
            mSeekManager = null;
        }
        if (mLiveVideoOrchestrator != null) {
            // The orchestrator's config listeners are cleared before its own listeners, so the UI
            // manager and tracker registered in onSuccess are released.
            mLiveVideoOrchestrator.removeAllAdOverlayConfigListeners();
            mLiveVideoOrchestrator.removeAllTrackingConfigListeners();
            mLiveVideoOrchestrator.removeListeners();
            mLiveVideoOrchestrator = null;
        }
    }

    private void init() {
        mTicker.registerObserver(mTickerEventHandler.getTickerEventObserver());
    }

    private void reset() {
        // Disables text information frame handling on the display before tearing down.
        mBaseVideoView.getVideoDisplay().setTextInformationFrameListener(TextInformationFrameListener.DISABLED);
        removeListeners();
        // init follows removeListeners because the ticker reset above discards the ticker event
        // observer registration that init restores.
        init();
    }
}
