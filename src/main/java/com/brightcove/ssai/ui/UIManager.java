package com.brightcove.ssai.ui;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.AdPodListener;
import com.brightcove.ssai.timeline.TimelineManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Responsible for handling UI elements like media controller, progress bar, etc:
 * * Rewrites the playhead position.
 * * Adjusts the seek bar bounds for the ads.
 * * Inject the ad markers in the seek bar.
 * * Forwards ad pod and ad overlay config changes to the ad overlay.
 */
@Emits(
        events = {
                "setMarkers",
        }
)
public class UIManager extends AbstractComponent implements AdPodListener, AdOverlayConfigListener {

    private final AdOverlayHandler mAdOverlayHandler;
    private final ProgressUIHandler mProgressUIHandler;

    // ProgressUIHandler adds its listeners in its constructor, so progress events are rewritten as
    // soon as this object exists.
    public UIManager(BaseVideoView baseVideoView, TimelineManager timelineManager) {
        super(baseVideoView.getEventEmitter());
        mProgressUIHandler = new ProgressUIHandler(baseVideoView.getEventEmitter(), timelineManager);
        mAdOverlayHandler = new AdOverlayHandler(baseVideoView, timelineManager.getTimeline());
    }

    /**
     * Injects ad markers in the user interface.
     *
     * @param markerPositions The list of ad markers.
     */
    public void addAdMarkers(List<Long> markerPositions) {
        List<Integer> markerPositionsMs = new ArrayList<>();
        for (Long markerPosition : markerPositions) {
            // The narrowing cast keeps only the low 32 bits, so marker positions must fit in an
            // int.
            markerPositionsMs.add((int) markerPosition.longValue());
        }
        Map<String, Object> properties = new HashMap<>();
        properties.put("markerList", markerPositionsMs);
        eventEmitter.emit("setMarkers", properties);
    }

    @Override
    public void onAdPodStarted(AdPod adPod) {
        mAdOverlayHandler.onAdPodStarted(adPod);
    }

    @Override
    public void onAdPodEnded(AdPod adPod) {
        mAdOverlayHandler.onAdPodEnded(adPod);
    }

    @Override
    public void removeListeners() {
        // The child components listen on the same emitter, so they are detached here as well.
        super.removeListeners();
        mProgressUIHandler.removeListeners();
        mAdOverlayHandler.removeListeners();
    }

    @Override
    public void onAdOverlayConfigChanged(AdOverlayConfig adOverlayConfig) {
        mAdOverlayHandler.onAdOverlayConfigChanged(adOverlayConfig);
    }
}
