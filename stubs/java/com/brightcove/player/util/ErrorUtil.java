// Stand-in for the player SDK's error messages.
package com.brightcove.player.util;

public final class ErrorUtil {

    private ErrorUtil() {
    }

    public static String getMessage(String key) {
        return "videoRequired".equals(key) ? "A video is required." : key;
    }
}
