/*
 * Thin wrappers over android.util.Log at four levels. Each one joins its varargs into one message,
 * with a single space between parts and each part turned into text by StringBuilder.append, so a
 * null part shows as "null".
 */
package kr.co.belrator.lib.player;

import android.util.Log;

public class LogUtils {

    public static void d(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void i(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void w(String tag, Object... parts) {
        Log.w(tag, join(parts));
    }

    public static void e(String tag, Object... parts) {
        Log.e(tag, join(parts));
    }

    private static String join(Object... parts) {
        StringBuilder message = new StringBuilder();
        for (Object part : parts) {
            if (message.length() > 0) message.append(' ');
            message.append(part);
        }
        return message.toString();
    }
}
