/*
 * Stand-in for the analytics SDK's event reporter (an ad service that isn't rebuilt here): it logs
 * and keeps what it was given.
 */
package com.ss.android.common.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EventUtils {
    public static final List<String> events = new ArrayList<>();

    public static void setRegister(String method, boolean isSuccess) {
        record("register " + method + " " + isSuccess);
    }

    public static void setPurchase(String contentType, String contentName, String contentId,
                                   int contentNumber, String paymentChannel, String currency,
                                   boolean isSuccess, int currencyAmount) {
        record("purchase " + contentName + " " + isSuccess + " " + currencyAmount);
    }

    private static void record(String event) {
        events.add(event);
        Log.i("EventUtils", event);
    }
}
