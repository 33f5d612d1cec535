// Stand-in for the player SDK's event listener interface.
package com.brightcove.player.event;

public interface EventListener {
    void processEvent(Event event);
}
