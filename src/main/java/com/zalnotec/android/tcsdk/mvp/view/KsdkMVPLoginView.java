package com.zalnotec.android.tcsdk.mvp.view;

public interface KsdkMVPLoginView {
    void loginSuccess(String userId, String access_token, int platform, String paytoken);

    void guestSuccess(String access_token, String msg, String configId);

    void showAppInfo(String title, String message);

    void loginFailed(String openid, String access_token, String msg);

    void guestFailed(String msg);
}
