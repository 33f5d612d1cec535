package com.brightcove.ssai.timeline.ticker;

/**
 * Told of each forward move of the playhead, in absolute milliseconds.
 */
public interface TickerObserver {

    void onTick(long lastPlayheadPositionMillis, long currentPlayheadPositionMillis);
}
