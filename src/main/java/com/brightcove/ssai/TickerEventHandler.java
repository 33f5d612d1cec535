/*
 * Drives the ticker from player events. didPlay starts it with Ticker.Position.TICKER, didSeekTo
 * restarts it at the seek target or the player position, and didPause, completed and seekTo stop
 * it. Stopping also raises a flag under which progress events are cancelled. Only the observer
 * returned by getTickerEventObserver clears that flag, on its next tick, so that observer must be
 * registered with the ticker. A stop event carrying restoreSeekPosition makes the following
 * didSeekTo start from the player position.
 */
package com.brightcove.ssai;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.ssai.timeline.ticker.Ticker;
import com.brightcove.ssai.timeline.ticker.TickerObserver;

import java.util.Map;

@Emits(events = {
})
@ListensFor(events = {
        "seekTo",
        "didSeekTo",
        "didPlay",
        "didPause",
        "completed",
        "progress"
})
class TickerEventHandler extends AbstractComponent {

    // Marks a didSeekTo without a numeric seekPosition; a seek reported as exactly -1 is handled
    // the same way.
    private static final long NON_STARTED_POSITION = -1;
    private final TickerEventObserver mTickerEventObserver;
    private Ticker mTicker;
    // Reassigned from every stop event's properties, so a later didPause or seekTo without the key
    // clears it again.
    private boolean mIsRestore;
    // True from a stop until the next tick; while it is true, progress events are cancelled.
    private boolean mShouldStopProgressEvent;

    TickerEventHandler(EventEmitter eventEmitter, Ticker ticker) {
        super(eventEmitter, TickerEventHandler.class);
        mTicker = ticker;
        mTickerEventObserver = new TickerEventObserver();
        EventListener startTickerHandler = new StartTickerHandler();
        addListener("didPlay", startTickerHandler);
        EventListener seekTickerHandler = new SeekTickerHandler();
        addListener("didSeekTo", seekTickerHandler);
        EventListener stopTickerHandler = new StopTickerHandler();
        addListener("didPause", stopTickerHandler);
        addListener("completed", stopTickerHandler);
        addListener("seekTo", stopTickerHandler);
        EventListener progressHandler = new ProgressHandler();
        addListener("progress", progressHandler);
    }

    TickerObserver getTickerEventObserver() {
        return mTickerEventObserver;
    }

    private class StartTickerHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            mTicker.start(Ticker.Position.TICKER);
        }
    }

    private class SeekTickerHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            // A restore starts from the player position and ignores seekPosition, then clears the
            // flag so that the next seek is handled normally.
            if (mIsRestore) {
                // We only want to handle restores once
                mTicker.start(Ticker.Position.PLAYER);
                mIsRestore = false;
            } else {
                Map<String, Object> properties = event.getProperties();
                long seekToPosition = NON_STARTED_POSITION;
                Object to = properties.get("seekPosition");
                // Any Number type is accepted and truncated to long; a missing or non-numeric
                // value falls back to the player position.
                if (to instanceof Number) {
                    seekToPosition = ((Number) to).longValue();
                }
                if (seekToPosition != NON_STARTED_POSITION) {
                    mTicker.start(seekToPosition);
                } else {
                    mTicker.start(Ticker.Position.PLAYER);
                }
            }
        }
    }

    private class StopTickerHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            mTicker.stop();
            mShouldStopProgressEvent = true;
            mIsRestore = event.properties.containsKey("restoreSeekPosition");
        }
    }

    private class ProgressHandler implements EventListener {

        @Override
        public void processEvent(Event event) {
            if (mShouldStopProgressEvent) {
                event.stopPropagation();
                event.preventDefault();
            }
        }
    }

    private class TickerEventObserver implements TickerObserver {
        @Override
        public void onTick(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis) {
            mShouldStopProgressEvent = false;
        }
    }
}
