// Stand-in for the player SDK's Optional, which accepts null.
package com.brightcove.player.data;

public class Optional<T> {

    private final T value;

    public Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> empty() {
        return new Optional<>(null);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new java.util.NoSuchElementException();
        }
        return value;
    }
}
