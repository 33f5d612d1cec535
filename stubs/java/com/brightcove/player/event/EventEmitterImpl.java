// Stand-in for the player SDK's event emitter. Listeners run in the order they were added; an emit
// from inside a listener runs at once (nested); the listeners marked @Default run after the others
// unless preventDefault() was called; stopPropagation() stops the rest.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventEmitterImpl implements EventEmitter {

    private static final class Registration {
        final int token;
        final EventListener listener;
        final boolean once;

        Registration(int token, EventListener listener, boolean once) {
            this.token = token;
            this.listener = listener;
            this.once = once;
        }
    }

    private final Map<String, List<Registration>> listeners = new HashMap<>();
    private int nextToken = 1;

    @Override
    public int on(String type, EventListener listener) {
        return add(type, listener, false);
    }

    @Override
    public int once(String type, EventListener listener) {
        return add(type, listener, true);
    }

    private int add(String type, EventListener listener, boolean once) {
        int token = nextToken++;
        listeners.computeIfAbsent(type, t -> new ArrayList<>()).add(new Registration(token, listener, once));
        return token;
    }

    @Override
    public void off(String type, int token) {
        List<Registration> list = listeners.get(type);
        if (list != null) {
            list.removeIf(r -> r.token == token);
        }
    }

    @Override
    public void emit(String type) {
        emit(type, new HashMap<>());
    }

    @Override
    public void emit(String type, Map<String, Object> properties) {
        Event event = new Event(type);
        if (properties != null) {
            event.properties.putAll(properties);
        }
        dispatch(event);
    }

    @Override
    public void request(String type, Map<String, Object> properties, EventListener responseListener) {
        Event event = new Event(type);
        if (properties != null) {
            event.properties.putAll(properties);
        }
        event.responder = responseListener;
        dispatch(event);
    }

    @Override
    public void respond(Event event) {
        if (event.responder != null) {
            EventListener responder = event.responder;
            event.responder = null;
            responder.processEvent(event);
        }
    }

    private void dispatch(Event event) {
        List<Registration> list = listeners.get(event.getType());
        if (list == null) {
            return;
        }
        List<Registration> defaults = new ArrayList<>();
        for (Registration registration : new ArrayList<>(list)) {
            if (!list.contains(registration)) {
                continue;
            }
            if (isDefault(registration.listener)) {
                defaults.add(registration);
                continue;
            }
            if (event.isStopped()) {
                continue;
            }
            call(list, registration, event);
        }
        for (Registration registration : defaults) {
            if (!event.isPrevented() && list.contains(registration)) {
                call(list, registration, event);
            }
        }
    }

    private static void call(List<Registration> list, Registration registration, Event event) {
        if (registration.once) {
            list.remove(registration);
        }
        registration.listener.processEvent(event);
    }

    private static boolean isDefault(EventListener listener) {
        try {
            return listener.getClass().getMethod("processEvent", Event.class).isAnnotationPresent(Default.class);
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}
