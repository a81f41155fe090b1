/*
 * Stand-in for the analytics SDK's agent (an ad service that isn't rebuilt here): it logs and keeps
 * what it was given.
 */
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TeaAgent {
    public static TeaConfig config;
    public static boolean debug;
    /** "onResume" and "onPause", in the order they came. */
    public static final List<String> events = new ArrayList<>();

    public static void init(TeaConfig teaConfig) {
        config = teaConfig;
        Log.i("TeaAgent", "init " + teaConfig.appName + " " + teaConfig.channel + " " + teaConfig.aid);
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void onResume(Context context) {
        events.add("onResume");
        Log.i("TeaAgent", "onResume");
    }

    public static void onPause(Context context) {
        events.add("onPause");
        Log.i("TeaAgent", "onPause");
    }
}
