/*
 * Reports a payment result to the game; WXPay sends 2001 or 2002.
 */
package com.zalnotec.android.tcsdk.callback;

public interface SdkPayCallbackListener {
    void callback(int code, String message);
}
