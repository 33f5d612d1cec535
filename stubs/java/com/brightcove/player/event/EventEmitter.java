// Stand-in for the player SDK's event emitter interface.
package com.brightcove.player.event;

import java.util.Map;

public interface EventEmitter {

    int on(String type, EventListener listener);

    int once(String type, EventListener listener);

    void off(String type, int token);

    void emit(String type);

    void emit(String type, Map<String, Object> properties);

    /** Emits an event whose answer comes back through {@link #respond(Event)}. */
    void request(String type, Map<String, Object> properties, EventListener responseListener);

    void respond(Event event);
}
