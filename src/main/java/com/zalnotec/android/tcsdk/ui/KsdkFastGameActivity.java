/*
 * Gives a player a ready-made guest account: on open it either fetches a new guest username and
 * password from the server or refills the form from stored credentials, then logs in with whatever
 * the two fields hold. initData relies on initViews having run, since it shows the dialog built
 * there and writes into the text fields. Both server calls build a sorted parameter map, sign it
 * with the stored key, wrap it with SignUtils.moveBase64 and run the Retrofit call on an IO
 * thread, with results handled on the main thread. A successful login stores the account through
 * KSDKMsgUtil and SQLUserManager and reports code 1001 to Delegate.listener. It then closes this
 * screen and KsdkFirstLoginActivity, or moves on to KsdkUpEventsActivity.
 */
package com.zalnotec.android.tcsdk.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.ss.android.common.lib.EventUtils;
import com.zalnotec.android.SQLite.SQLUserManager;
import com.zalnotec.android.tcsdk.base.SdkBaseActivity;
import com.zalnotec.android.tcsdk.call.Delegate;
import com.zalnotec.android.tcsdk.floatingview.FloatingView;
import com.zalnotec.android.tcsdk.net.KLWSDKApi;
import com.zalnotec.android.tcsdk.obj.GuestRegister;
import com.zalnotec.android.tcsdk.obj.LoginSuccessBody;
import com.zalnotec.android.tcsdk.tools.ActivityUtils;
import com.zalnotec.android.tcsdk.tools.KSDKMsgUtil;
import com.zalnotec.android.tcsdk.tools.KSDKPsdMD5Utils;
import com.zalnotec.android.tcsdk.tools.LoggerUtils;
import com.zalnotec.android.tcsdk.tools.SignUtils;
import com.zalnotec.android.tcsdk.ui.dialog.LoadingDialog;
import com.zalnotec.android.tcsdk.ui.view.UserMsgSaveLinearLayout;
import com.zalnotec.android.tcsdk.utils.CzUtils;
import com.zalnotec.android.tcsdk.utils.ImgUtils;

import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class KsdkFastGameActivity extends SdkBaseActivity {
    /**
     * Assigned in getLayoutId, so every later method that passes mctx depends on getLayoutId
     * having run first.
     */
    private Context mctx;
    private EditText edittext_Username, editText_psd;
    private Button button;
    /**
     * relativeLayout is the parent that receives the hidden credential view from addUserMsgView;
     * colsed is the tappable close area.
     */
    private RelativeLayout relativeLayout, colsed;
    private Retrofit retrofit;
    private KLWSDKApi klwsdkApi;
    private UserMsgSaveLinearLayout usermsglayout;
    private LoadingDialog loadingDialog;

    @Override
    public int getLayoutId() {
        mctx = this;
        // The layout is looked up by name at runtime in the package from CzUtils, so a missing
        // resource gives id 0 instead of a compile error.
        return getResources().getIdentifier("activity_ksdk_fast_game", "layout", CzUtils.getPackageName(mctx));
    }

    @Override
    public void initViews() {
        // This dialog covers guest registration in initData; each login click replaces it with a
        // new one.
        loadingDialog = new LoadingDialog(mctx, "注册中···");
        relativeLayout = (RelativeLayout) findViewById(getResources().getIdentifier("fast_login_relativeLayout", "id", CzUtils.getPackageName(this)));
        edittext_Username = (EditText) findViewById(getResources().getIdentifier("fast_login_edittext_Username", "id", CzUtils.getPackageName(this)));
        editText_psd = (EditText) findViewById(getResources().getIdentifier("fast_login_edittext_Userpsd", "id", CzUtils.getPackageName(this)));
        button = (Button) findViewById(getResources().getIdentifier("fast_login_OK", "id", CzUtils.getPackageName(this)));
        colsed = (RelativeLayout) findViewById(getResources().getIdentifier("fast_login_colsed", "id", CzUtils.getPackageName(this)));
    }

    @Override
    public void initListener() {
        colsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is replaced per click, so the callbacks of this login attempt close
                // the dialog shown for it.
                loadingDialog = new LoadingDialog(mctx, "登录中···");
                loadingDialog.show();
                loadingDialog.setAnimation();
                // The raw field text is sent; sdkLogin hashes the password itself.
                sdkLogin(edittext_Username.getText().toString(), editText_psd.getText().toString());
            }
        });
    }

    @Override
    public void initData() {
        // Shown before the branch below; the stored-credentials branch closes it at once, and the
        // registration branch closes it in its onError or onNext.
        loadingDialog.show();
        loadingDialog.setAnimation();
        // The Gson converter and RxJava adapter let KLWSDKApi methods return Observables, which
        // the subscribe chains below consume.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://sdk.example")
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        klwsdkApi = retrofit.create(KLWSDKApi.class);
        //判断本地是否有游客账号
        if (KSDKMsgUtil.getLoginState(mctx) == null || (!KSDKMsgUtil.getLoginState(mctx).equals("userlogin"))) {
            //网络注册游客账号
            getGuestRegister();
        } else {
            edittext_Username.setText(KSDKMsgUtil.getUserName(mctx));
            editText_psd.setText(KSDKMsgUtil.getPassword(mctx));
            loadingDialog.loaddailogClosed();
        }
    }

    @Override
    public void processClick(View view) {

    }
    /**
     * Requests a new guest account and, on code 200, fills the form with it, persists it and saves
     * an image of the credentials.
     */
    private void getGuestRegister() {
        // TreeMap orders keys alphabetically, so the signed parameters always come out as
        // channelId, deviceId, deviceType, gameId, nonceStr, platformCode, whatever the order of
        // the put calls.
        SortedMap map = new TreeMap<>();
        map.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        map.put("deviceType", "2");
        map.put("gameId", KSDKMsgUtil.getGameId(mctx));
        map.put("channelId", KSDKMsgUtil.getChlId(mctx));
        map.put("platformCode", "klwbuy");
        // A new UUID per request makes two otherwise identical requests differ.
        map.put("nonceStr", SignUtils.getUUID());
        String sign = SignUtils.signForInspiry(map, KSDKMsgUtil.getKey(mctx));
        // The parameters and their signature are folded into the one string that the API call
        // takes.
        String data = SignUtils.moveBase64(map, sign);
        LoggerUtils.e("guestReg", data);
        klwsdkApi.getGuestRegister(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GuestRegister>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoggerUtils.i("KLWSDK", "游客注册失败" + e.toString());
                        showToast("游客注册失败");
                        loadingDialog.loaddailogClosed();
                    }

                    @Override
                    public void onNext(GuestRegister guestRegister) {
                        if (guestRegister != null) {
                            // Only code 200 counts as success; any other code shows the server's
                            // message and closes the dialog.
                            if (guestRegister.getCode() == 200) {
                                edittext_Username.setText(guestRegister.getData().getUsername());
                                editText_psd.setText(guestRegister.getData().getPassword());
                                KSDKMsgUtil.saveUserName(mctx, guestRegister.getData().getUsername());
                                KSDKMsgUtil.savePassword(mctx, guestRegister.getData().getPassword());
                                // Saving this state makes the next initData refill the stored
                                // account instead of registering again.
                                KSDKMsgUtil.saveLoginState(mctx, "userlogin");
                                loadingDialog.loaddailogClosed();
                                addUserMsgView(guestRegister.getData().getUsername(), guestRegister.getData().getPassword());
                                // Reports a registration event with the type "guest" and a true
                                // flag.
                                EventUtils.setRegister("guest", true);
                            } else {
                                showToast(guestRegister.getMessage());
                                loadingDialog.loaddailogClosed();
                            }
                        }
                    }
                });
    }

    /**
     * Logs in with the given credentials; the server gets an MD5 of the password, while local
     * storage on success gets pwd as passed in.
     */
    public void sdkLogin(final String userName, final String pwd) {
        SortedMap map = new TreeMap<>();
        map.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        map.put("gameId", KSDKMsgUtil.getGameId(mctx));
        map.put("channelId", KSDKMsgUtil.getChlId(mctx));
        map.put("platformCode", "klwbuy");
        map.put("nonceStr", SignUtils.getUUID());
        map.put("username", userName);
        map.put("password", KSDKPsdMD5Utils.getMd5Value(pwd));
        // Unlike registration, the login request carries username, password and activeCode and no
        // deviceType.
        map.put("activeCode", "tcyouwan");
        String sign = SignUtils.signForInspiry(map, KSDKMsgUtil.getKey(mctx));
        String data = SignUtils.moveBase64(map, sign);
        klwsdkApi.getLogin(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LoginSuccessBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast("登录异常，请检查当前网络！");
                        loadingDialog.loaddailogClosed();
                    }

                    @Override
                    public void onNext(final LoginSuccessBody loginSuccessBody) {
                        if (loginSuccessBody != null) {
                            // Code 200 means success; the user, token, mobile, auth and pay data
                            // from the response are all saved before the listener is told.
                            if (loginSuccessBody.getCode() == 200) {
                                KSDKMsgUtil.saveLoginState(mctx, "userlogin");
                                KSDKMsgUtil.saveUserName(mctx, userName);
                                KSDKMsgUtil.savePassword(mctx, pwd);
                                KSDKMsgUtil.saveUserId(mctx, loginSuccessBody.getData().getUserId());
                                KSDKMsgUtil.saveToken(mctx, loginSuccessBody.getData().getToken());
                                KSDKMsgUtil.saveMobile(mctx, loginSuccessBody.getData().getMobile());
                                KSDKMsgUtil.saveRealname(mctx, loginSuccessBody.getData().getAuthInfo().getRealname());
                                KSDKMsgUtil.saveIdno(mctx, loginSuccessBody.getData().getAuthInfo().getIdno());
                                KSDKMsgUtil.savePayStatus(mctx, loginSuccessBody.getData().getPayStatus());
                                // Leaves one current entry per username: a new name is added, and
                                // a known name is removed and re-added so its row holds the
                                // password just used.
                                if (new SQLUserManager(mctx).getUsers(userName).size() == 0) {
                                    new SQLUserManager(mctx).addUser(userName, pwd);
                                } else {
                                    new SQLUserManager(mctx).removeUser(userName);
                                    new SQLUserManager(mctx).addUser(userName, pwd);
                                }
                                loadingDialog.loaddailogClosed();
                                // 1001 is passed to the host's callback along with user id, token,
                                // auth flag and server message.
                                Delegate.listener.callback(1001,
                                        loginSuccessBody.getData().getUserId(),
                                        loginSuccessBody.getData().getToken(),
                                        loginSuccessBody.getData().getIsAuth(),
                                        loginSuccessBody.getMessage());
                                // A notice value of 0 ends the login flow here, adding the
                                // floating view when suspend is 1; any other value opens
                                // KsdkUpEventsActivity instead.
                                if (KSDKMsgUtil.getNotice(mctx) == 0) {
                                    if (KSDKMsgUtil.getSuspend(mctx) == 1) {
                                        FloatingView.get().add();
                                    }
                                    // The first-login screen is finished on both branches, so
                                    // after a successful login neither entry screen remains open.
                                    ActivityUtils.getInstance().finish(KsdkFirstLoginActivity.class);
                                    finish();
                                } else {
                                    ActivityUtils.getInstance().finish(KsdkFirstLoginActivity.class);
                                    jumpActivity(KsdkUpEventsActivity.class,true);
                                }
                            } else {
                                showToast(loginSuccessBody.getMessage());
                                loadingDialog.loaddailogClosed();
                            }

                        }
                    }
                });
    }
        /**
         * Renders the username and password into a UserMsgSaveLinearLayout centered in
         * relativeLayout and saves a bitmap of it to the gallery through ImgUtils.
         */
        public void addUserMsgView(String userName, String pwd) {
        RelativeLayout.LayoutParams lyp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lyp.addRule(RelativeLayout.CENTER_IN_PARENT);
        usermsglayout = new UserMsgSaveLinearLayout(this);
        usermsglayout.saveTextUserPwd(userName, pwd);
        // Kept invisible so the credential card is not shown on screen while it is attached for
        // capture.
        usermsglayout.setVisibility(View.INVISIBLE);
        relativeLayout.addView(usermsglayout, lyp);
        ImgUtils.saveImageToGallery(this, ImgUtils.getViewBitmap(usermsglayout));
    }

}
