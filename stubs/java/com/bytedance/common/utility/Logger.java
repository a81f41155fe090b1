/*
 * Stand-in for the analytics SDK's logger (an ad service that isn't rebuilt here).
 */
package com.bytedance.common.utility;

import android.util.Log;

public class Logger {

    public static boolean debug() {
        return true;
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
