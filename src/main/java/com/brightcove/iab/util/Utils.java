/*
 * Static helpers with no instances: one drains an input stream into a string and returns null if
 * reading fails, and one throws NullPointerException for a null reference.
 */
package com.brightcove.iab.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    private Utils() {
    }

    /** Reads the whole stream as UTF-8 text, one '\n' after each line; returns null on failure. */
    public static String getContent(InputStream is) {
        String content = null;
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            // An unsupported charset name would raise an IOException subclass here, which is
            // logged and gives null.
            reader = new BufferedReader(new InputStreamReader(is, "UTF8"));
            // readLine strips line terminators and a '\n' is appended after every line, so
            // "a\r\nb" becomes "a\nb\n".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
            // Assigned only after the loop ends, so a failure partway through returns null rather
            // than partial text.
            content = sb.toString();
        } catch (IOException e) {
            Log.wtf(TAG, "Could not access input stream content due to an I/O exception: ", e);
        } catch (Exception e) {
            Log.wtf(TAG, "Could not access input stream content due to an unexpected exception: ", e);
        } finally {
            try {
                // reader is still null if its construction threw, and there is then nothing to
                // close.
                if (null != reader) {
                    reader.close();
                }
            } catch (IOException ignored) {
                Log.w(TAG, "Could not close an input stream.  Continuing.");
            }
        }
        return content;
    }

    /**
     * Checks that the specified object reference is not {@code null}.
     */
    public static <T> T requireNonNull(T obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }
}
