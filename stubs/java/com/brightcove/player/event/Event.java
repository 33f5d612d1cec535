// Stand-in for the player SDK's event (com.brightcove.player.event.Event), written from its callers.
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

public class Event {

    public Map<String, Object> properties = new HashMap<>();
    private final String type;
    private boolean stopped;
    private boolean prevented;
    EventListener responder;

    public Event(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    /** The property as an int, from any Number; -1 when it is missing or not a number. */
    public int getIntegerProperty(String key) {
        Object value = properties.get(key);
        return value instanceof Number ? ((Number) value).intValue() : -1;
    }

    public <T> T getProperty(String key, Class<T> type) {
        Object value = properties.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    /** Later listeners of this emit are not called. */
    public void stopPropagation() {
        stopped = true;
    }

    /** The listeners marked {@link Default} (the player's own handling) are not called. */
    public void preventDefault() {
        prevented = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isPrevented() {
        return prevented;
    }

    @Override
    public String toString() {
        return "Event{" + type + " " + properties + "}";
    }
}
