/*
 * Static helpers over a Context for the package name, screen metrics, network state and device
 * identifiers; each call reads the current values from the system and keeps no state.
 */
package com.zalnotec.android.tcsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class CzUtils {

    // Resources are looked up by name under this package.
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values: 10 dp at
        // density 2.0 gives 20.5, cast to 20, and 10.5 dp at 1.5 gives 16.25, cast to 16.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenDPI(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null and the result is false.
        return info != null && info.isConnected();
    }

    /**
     * "imei1" or "imei2" (second slot); an empty string when unknown or not permitted.
     */
    public static String getImei(Context context, String type) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any type other than "imei2", null included, reads the default device id. "imei2"
            // reads slot index 1, and only from API 23; below that it stays null.
            if (!"imei2".equals(type)) {
                imei = tm.getDeviceId();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imei = tm.getDeviceId(1);
            }
        } catch (Exception e) {
            // no READ_PHONE_STATE, or no device id for this app
        }
        // Null from either path, or a failed read, becomes an empty string, so callers never get
        // null.
        return imei == null ? "" : imei;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
