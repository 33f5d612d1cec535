/*
 * Wires a live stream's timed metadata into an SSAI timeline. The constructor builds the wrapper
 * and the timeline, attaches an ID3 processor to the video display, and subscribes to progress and
 * duration events. It then posts the pair to the callback. The two listener lists are shared
 * between the processor's lambdas and the add and remove methods, and removeListeners undoes the
 * wiring.
 */
package com.brightcove.ssai.live;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.metadata.TextInformationFrameListener;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.TimelineFactory;
import com.brightcove.ssai.tracking.TrackingConfigListener;
import com.brightcove.ssai.ui.AdOverlayConfigListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The live path of SSAI: a dynamic timeline that grows from the VMAP documents in the stream's ID3
 * frames. The ad pods found go into the timeline, the overlay and tracking configurations to every
 * listener added, and the playable window of each progress event becomes the timeline's window.
 */
@ListensFor(events = {"progress", "videoDurationChanged"})
public class LiveVideoOrchestrator extends AbstractComponent {

    // Kept so that removeListeners can detach the frame listener from the same display it was set
    // on.
    private final BaseVideoView mBaseVideoView;
    // The only timeline of this orchestrator: the mapper, the pod callback and
    // updatePlayableWindow all feed it, and removeListeners resets it.
    private final Timeline mTimeline;
    // Read by the overlay lambda of the processor on every new configuration, and changed only
    // through the add and removeAll methods.
    private final List<AdOverlayConfigListener> mAdOverlayConfigListeners = new ArrayList<>();
    private final List<TrackingConfigListener> mTrackingConfigListeners = new ArrayList<>();

    // Errors in building the wrapper or the timeline leave this constructor as exceptions; the
    // callback here only ever receives onSuccess.
    public LiveVideoOrchestrator(BaseVideoView baseVideoView, Video video,
                                 SSAICallback<Pair<SSAIWrapper, Timeline>> callback) throws Exception {
        super(baseVideoView.getEventEmitter(), LiveVideoOrchestrator.class);
        mBaseVideoView = baseVideoView;
        // The timeline is built from this wrapper and starts with no pods; pods are added as
        // frames arrive.
        SSAIWrapper ssaiWrapper = SSAIWrapper.createWithDynamicTimeline(video);
        mTimeline = TimelineFactory.create(ssaiWrapper);

        // Each frame goes through the processor: TimedAdPodMapper turns it into pods for this
        // timeline, notifyTimedAdPodFound adds them, and the two lambdas pass configurations on.
        ID3AdMetadataProcessor processor = new ID3AdMetadataProcessor(new TimedAdPodMapper(mTimeline),
                mTimeline::notifyTimedAdPodFound,
                config -> {
                    // Looping over a copy lets a listener add or clear listeners from inside its
                    // callback without a ConcurrentModificationException.
                    for (AdOverlayConfigListener listener : new ArrayList<>(mAdOverlayConfigListeners)) {
                        listener.onAdOverlayConfigChanged(config);
                    }
                },
                config -> {
                    for (TrackingConfigListener listener : new ArrayList<>(mTrackingConfigListeners)) {
                        listener.onTrackingConfigChanged(config);
                    }
                });
        // This replaces whatever frame listener the display held before.
        baseVideoView.getVideoDisplay().setTextInformationFrameListener(processor);

        // Both events go to the same handler, which reads minPosition and maxPosition from each of
        // them.
        addListener("progress", this::updatePlayableWindow);
        addListener("videoDurationChanged", this::updatePlayableWindow);

        // Delivered once the caller holds this orchestrator, on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(Pair.create(ssaiWrapper, mTimeline)));
    }

    // Only a sane window reaches the timeline. For example, min 0 and max 60000 is applied, while
    // min 5000 and max 4000, or a negative min, is dropped.
    private void updatePlayableWindow(Event event) {
        int minPosition = event.getIntegerProperty("minPosition");
        int maxPosition = event.getIntegerProperty("maxPosition");
        if (minPosition >= 0 && maxPosition >= minPosition) {
            mTimeline.updatePlayableWindow(minPosition, maxPosition);
        }
    }

    public void addAdOverlayConfigListener(AdOverlayConfigListener listener) {
        mAdOverlayConfigListeners.add(listener);
    }

    public void addTrackingConfigListener(TrackingConfigListener listener) {
        mTrackingConfigListeners.add(listener);
    }

    // Only clears the list; the processor stays attached and keeps finding pods.
    public void removeAllAdOverlayConfigListeners() {
        mAdOverlayConfigListeners.clear();
    }

    public void removeAllTrackingConfigListeners() {
        mTrackingConfigListeners.clear();
    }

    // The super call runs first, which stops progress events, and then frames are disabled, so
    // nothing updates the timeline after its reset.
    @Override
    public void removeListeners() {
        super.removeListeners();
        mBaseVideoView.getVideoDisplay().setTextInformationFrameListener(TextInformationFrameListener.DISABLED);
        mTimeline.reset();
    }
}
