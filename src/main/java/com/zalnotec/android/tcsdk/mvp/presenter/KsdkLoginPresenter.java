/*
 * Presenter side of the login screen: account login and guest registration, with a view attached
 * and detached around them.
 */
package com.zalnotec.android.tcsdk.mvp.presenter;

import android.content.Context;

import com.zalnotec.android.tcsdk.mvp.view.KsdkMVPLoginView;

public interface KsdkLoginPresenter {
    void attachView(KsdkMVPLoginView mvpLoginView);

    void login(Context context, String username, String password);

    void guestRegister(Context context);

    void detachView();
}
