/*
 * Callbacks the login screen receives: success and failure for login and for guest registration,
 * plus an app info title and message.
 */
package com.zalnotec.android.tcsdk.mvp.view;

public interface KsdkMVPLoginView {
    void loginSuccess(String userId, String access_token, int isAuth, String message);

    void guestSuccess(String username, String password, String msg);

    void showAppInfo(String title, String message);

    void loginFailed(String openid, String access_token, String msg);

    void guestFailed(String msg);
}
