/*
 * Wraps android.util.Log, tagging each entry with the given class's simple name and prefixing the
 * text with dashes; logMessage and logException both write at error level.
 */
package com.zenretia.emojitap.util;

import android.util.Log;

public class AppLogger {

    public static void logMessage(Class<?> clazz, CharSequence message) {
        Log.e(clazz.getSimpleName(), "--------" + message);
    }

    /**
     * Ignores the message logging.
     */
    public static void logIgnored(Class<?> clazz, String message) {
    }

    public static void logException(Class<?> clazz, String message, Exception e) {
        Log.e(clazz.getSimpleName(), "--------" + message, e);
    }
}
