/*
 * Forwards debug and error messages to Android's Log under the caller's tag; DEBUG is public and
 * mutable, so setting it false silences both.
 */
package scale.bt.android.com.fingerprint_lock.util;

import android.util.Log;

/**
 * 日志工具: logs only while DEBUG is on.
 */
public class SocLogUtils {
    public static boolean DEBUG = true;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }
}
