// Stand-in for the player SDK's Objects helpers.
package com.brightcove.player.util;

public final class Objects {

    private Objects() {
    }

    public static <T> T requireNonNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    /** The first argument that is not null, or null when all are. */
    @SafeVarargs
    public static <T> T firstNonNull(T... values) {
        for (T value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }
}
