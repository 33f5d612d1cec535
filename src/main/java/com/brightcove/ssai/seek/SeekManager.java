/*
 * Intercepts the player's seek and skip events and turns them into seek tasks that first visit any
 * chosen ad pod and then land on the target. The Ticker feeds onTick with the absolute playhead,
 * which becomes the start of the next seek. A SeekTask calls back seekTo to emit its own seekTo
 * events and calls onComplete when it finishes. SeekListeners hear when a seek starts and when it
 * ends, either from a finished task or from a didSeekTo event.
 */
package com.brightcove.ssai.seek;

import com.brightcove.player.controller.VideoPlaybackController;
import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.ticker.Ticker;
import com.brightcove.ssai.timeline.ticker.TickerObserver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The SeekManager is responsible to manage the seek events (seek,didSeek and skip events), thus, the relationship
 * of the event, time of playhead and timeline. This relationship will give us all the information we need to modify
 * the event (modify the event to seek the player to the correct position)
 *
 * The SeekManager is also responsible of contacting the Timeline in order to select which AdPortion will be play
 * after the seek.
 */
@Emits(events = {"seekTo"})
@ListensFor(events = {"seekTo", "didSeekTo", "skipAd"})
public class SeekManager extends AbstractComponent implements TickerObserver, SeekTask.Seekable {

    // Marks that no tick has arrived yet or that listeners were removed. processSeekEvent then
    // uses 0 as the start.
    private static final long NON_STARTED_POSITION = -1;

    private Timeline mTimeline;
    private Ticker mTicker;
    private VideoPlaybackController mVideoPlaybackController;
    private SeekTask mCurrentSeekTask;
    private Set<SeekListener> mSeekListeners;
    private long mAbsolutePlayheadPositionMs = NON_STARTED_POSITION;

    public SeekManager(VideoPlaybackController videoPlaybackController, Timeline timeline,
                       Ticker ticker) {
        super(videoPlaybackController.getEventEmitter(), SeekManager.class);

        mSeekListeners = new HashSet<>();
        mVideoPlaybackController = videoPlaybackController;
        mTimeline = timeline;
        mTicker = ticker;

        EventListener seekHandler = new SeekHandler();
        addListener("seekTo", seekHandler);
        addListener("didSeekTo", seekHandler);

        addListener("skipAd", new SkipAdHandler());
    }

    @Override
    public void onTick(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
        mAbsolutePlayheadPositionMs = currentPlayheadPositionMillis;
    }

    @Override
    public void removeListeners() {
        super.removeListeners();
        // Returns to the not-started state, so a later seek is handled as if playback had not
        // begun.
        mAbsolutePlayheadPositionMs = NON_STARTED_POSITION;
        removeAllSeekListeners();
    }

    /**
     * Adds a SeekListener that will be notified on seek start and stop
     * @param seekListener to be added
     * @return true if it was added
     */
    public boolean addSeekListener(SeekListener seekListener) {
        return mSeekListeners.add(seekListener);
    }

    /**
     * Removes a SeekListener
     * @param seekListener to be removed
     * @return true if it was removed
     */
    public boolean removeSeekListener(SeekListener seekListener) {
        return mSeekListeners.remove(seekListener);
    }

    /**
     * Removes all SeekListeners from list
     */
    public void removeAllSeekListeners() {
        mSeekListeners.clear();
    }

    private void onSeekStarted(long absoluteEndPosition) {
        for (SeekListener listener : mSeekListeners) {
            listener.onSeekTo(absoluteEndPosition);
        }
    }

    private void onSeekEnded() {
        for (SeekListener listener : mSeekListeners) {
            listener.onSeekEnd();
        }
    }

    /***
     * The skip position is treated as an absolute position and seeked to without selecting any ads.
     */
    private void processSkipEvent(int absoluteSeekPosition) {
        // The start passed here may still be NON_STARTED_POSITION. NoAdSeekStrategy ignores it, so
        // the task just seeks to the skip position.
        createAndStartSeekTask(new NoAdSeekStrategy(), mAbsolutePlayheadPositionMs, absoluteSeekPosition);
    }

    private void processSeekEvent(long relativeEndPosition) {
        // While an ad plays, the seek is turned back: the player is sent to the current absolute
        // position so the ad keeps running, and no task is created.
        boolean playingAd = mAbsolutePlayheadPositionMs != NON_STARTED_POSITION && mTimeline.isPlayingAd(mAbsolutePlayheadPositionMs);
        if (playingAd) {
            long adRelativePosition = mTimeline.getRelativePlayheadPosition(mAbsolutePlayheadPositionMs);
            seekTo(mAbsolutePlayheadPositionMs, adRelativePosition);
        } else {
            long absoluteStartPosition = mAbsolutePlayheadPositionMs == NON_STARTED_POSITION ? 0 : mAbsolutePlayheadPositionMs;
            long absoluteEndPosition = mTimeline.getAbsolutePlayheadPosition(relativeEndPosition);
            // Ads are left out when disabled or when seeking backward or in place. For example, a
            // forward seek from 10000 to 60000 past a pod starting at 30000 plays that pod first.
            boolean useNoAdsStrategy = mVideoPlaybackController.isAdsDisabled() || absoluteEndPosition <= absoluteStartPosition;

            AdSelectionStrategy adSelectionStrategy = useNoAdsStrategy ? new NoAdSeekStrategy() : new LastAdSeekStrategy();
            createAndStartSeekTask(adSelectionStrategy, absoluteStartPosition, absoluteEndPosition);
        }
    }

    private void createAndStartSeekTask(AdSelectionStrategy adSelectionStrategy,
                                        long absoluteStartPosition,
                                        long absoluteEndPosition) {
        // The task builds its pod queue in its constructor and seeks inside start, so seekTo and
        // onComplete may be called back before this method returns.
        mCurrentSeekTask = new SeekTask(mTimeline, adSelectionStrategy, this,
                absoluteStartPosition, absoluteEndPosition);

        mCurrentSeekTask.start(mTicker);
    }

    private void restoreSeek(Event event, long absolutePlayheadPositionMs) {
        // The restore value is taken as absolute and converted to a content-relative position.
        // Adding originalSeekPosition lets the event reach the player without being cancelled.
        long adRelativePosition = mTimeline.getRelativePlayheadPosition(absolutePlayheadPositionMs);
        event.properties.put("originalSeekPosition", adRelativePosition);
    }

    @Override
    public void seekTo(long seekAbsolutePosition, long seekRelativePosition) {
        onSeekStarted(seekAbsolutePosition);
        Map<String, Object> properties = new HashMap<String, Object>();
        // Positions are narrowed to int. originalSeekPosition marks the emitted event, so
        // handleSeekToEvent passes it through instead of starting another task.
        properties.put("seekPosition", (int) seekAbsolutePosition);
        properties.put("originalSeekPosition", (int) seekRelativePosition);
        eventEmitter.emit("seekTo", properties);
    }

    @Override
    public void onComplete(SeekTask seekTask) {
        // The task has reached its final position, so listeners hear the seek ended and the
        // manager drops its reference.
        onSeekEnded();
        mCurrentSeekTask = null;
    }

    /****************
     *   CLASS LISTENERS
     ****************/

    private class SkipAdHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            // A seekPosition of -1 is ignored, and any other value is used as an absolute skip
            // target.
            int seekPosition = event.getIntegerProperty("seekPosition");
            if (seekPosition != -1) {
                processSkipEvent(seekPosition);
            }
        }
    }

    private class SeekHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            final String type = event.getType();
            switch (type) {
                case "seekTo":
                    handleSeekToEvent(event);
                    break;
                case "didSeekTo":
                    // Each completed player seek tells listeners the seek ended, whether or not a
                    // task is running.
                    onSeekEnded();
                    break;
                default:
                    break;
            }
        }

        private void handleSeekToEvent(Event event) {
            // Events already holding originalSeekPosition, such as those emitted by seekTo, pass
            // to the player unchanged.
            if (!event.properties.containsKey("originalSeekPosition")) {
                int seekPosition = event.getIntegerProperty("restoreSeekPosition");
                if (seekPosition == -1) {
                    // A plain seek is cancelled so the player does not jump directly. Its
                    // seekPosition goes to processSeekEvent as a content-relative position.
                    event.preventDefault();
                    event.stopPropagation();
                    seekPosition = event.getIntegerProperty("seekPosition");
                    processSeekEvent(seekPosition);
                } else {
                    restoreSeek(event, seekPosition);
                }
            }
        }
    }
}
