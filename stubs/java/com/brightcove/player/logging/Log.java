// Stand-in for the player SDK's logger: hands on to android.util.Log.
package com.brightcove.player.logging;

public final class Log {

    private Log() {
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
    }
}
