/*
 * Sends each message to the platform log at debug level, under the given tag.
 */
package org.b.a;

/**
 * The voip and video-engine code's logger: each line goes to the platform log under its tag.
 */
public final class Log {
    private Log() {
    }

    public static void a(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
