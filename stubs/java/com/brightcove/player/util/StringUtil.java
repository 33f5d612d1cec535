// Stand-in for the player SDK's StringUtil.
package com.brightcove.player.util;

import java.util.Locale;

public final class StringUtil {

    private StringUtil() {
    }

    /** m:ss, or h:mm:ss from an hour on. */
    public static String stringForTime(long ms) {
        long totalSeconds = Math.max(0, ms) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
