/*
 * Builds a ticker from the view's video display; BrightcoveTicker is package-private, so other
 * packages create it here.
 */
package com.brightcove.ssai.timeline.ticker;

import com.brightcove.player.view.BaseVideoView;

public final class TickerFactory {

  private TickerFactory() {
  }

  public static Ticker createTicker(BaseVideoView videoView) {
    return new BrightcoveTicker(videoView.getVideoDisplay());
  }
}
