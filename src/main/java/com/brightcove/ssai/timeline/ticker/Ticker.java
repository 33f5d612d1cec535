package com.brightcove.ssai.timeline.ticker;

/**
 * Tickers observe the playhead time and notify registered {@link TickerObserver}s
 * when the time changes. The Ticker can be stopped so that observers are notified of
 * any intermediate time changes, and later started again from the ticker position,
 * the player position or a custom position.
 */
public interface Ticker {
  /**
   * TICKER resumes from the last position the ticker saw. PLAYER starts from the player's current
   * position.
   */
  enum Position {
    TICKER,
    PLAYER
  }

  /**
   * Starts the ticker at the desired position.
   *
   * @param position Start the ticker from the desired position.
   */
  void start(Position position);

  /**
   * Starts the ticker at a custom position. The ticker will begin to
   * send callbacks for playhead positions greater than the
   * startPositionMillis value.
   *
   * @param startPositionMillis the start position in milliseconds
   */
  default void start(long startPositionMillis){
    // nothing to do by default
  }

  /**
   * Stops the ticker and notifies the registered
   * observers of any position time changes before stopping.
   * The start(Position) method can be used to restart the
   * ticker from a different position.
   */
  void stop();

  /**
   * Stops the ticker, resets the current time to zero (0) and clears all observers.
   */
  void reset();

  /**
   * Reads the current playhead position and notifies the registered
   * observers if it has advanced.
   */
  void tick();

  /**
   * Registered observers receive onTick each time the position moves forward.
   */
  void registerObserver(TickerObserver tickerObserver);

  /**
   * Stops further onTick calls to this observer.
   */
  void unregisterObserver(TickerObserver tickerObserver);
}
