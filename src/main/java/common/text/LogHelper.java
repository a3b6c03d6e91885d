/*
 * Small string and logging helpers; logException writes the message, the exception and its full
 * stack trace as one debug-level entry under the given tag.
 */
package common.text;

import android.util.Log;

public class LogHelper {

    public static StringBuilder startBuilder(String text) {
        return new StringBuilder(text);
    }

    public static String prepend(String prefix, String text) {
        return prefix + text;
    }

    public static void logException(Exception e, CharSequence message, String tag) {
        Log.d(tag, message + " " + e + "\n" + Log.getStackTraceString(e));
    }
}
