/*
 * Reports a login result to the game: code, user id, token, isAuth, message.
 */
package com.zalnotec.android.tcsdk.callback;

public interface SdkCallbackListener {
    void callback(int code, String userId, String token, int isAuth, String message);
}
