// Stand-in for the player SDK's component base: listeners it adds are removed together by
// removeListeners().
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractComponent {

    protected EventEmitter eventEmitter;
    private final List<Object[]> tokens = new ArrayList<>();

    public AbstractComponent(EventEmitter eventEmitter) {
        this(eventEmitter, null);
    }

    public AbstractComponent(EventEmitter eventEmitter, Class<?> componentClass) {
        this.eventEmitter = eventEmitter;
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    protected void addListener(String type, EventListener listener) {
        tokens.add(new Object[] {type, eventEmitter.on(type, listener)});
    }

    protected void addOnceListener(String type, EventListener listener) {
        tokens.add(new Object[] {type, eventEmitter.once(type, listener)});
    }

    public void removeListeners() {
        for (Object[] token : tokens) {
            eventEmitter.off((String) token[0], (Integer) token[1]);
        }
        tokens.clear();
    }
}
