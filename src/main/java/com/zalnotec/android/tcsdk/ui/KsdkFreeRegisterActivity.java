/*
 * Runs the account screen that registers a new account, or creates a guest one, and then logs in
 * with it. The OK button sends the typed credentials to getUserReg, and on a 200 response that
 * calls sdkLogin with the same raw username and password. The guest link calls guestReg, which
 * fills the fields with server-issued credentials, saves a picture of them to the gallery, and
 * then calls sdkLogin. sdkLogin stores the session through KSDKMsgUtil, records the account in
 * SQLUserManager, reports code 1001 to Delegate.listener, and closes the login screens. All three
 * requests share the loadingDialog field and rebuild the Retrofit client each time, and mctx must
 * be set in getLayoutId before any other method uses it.
 */
package com.zalnotec.android.tcsdk.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ss.android.common.lib.EventUtils;
import com.zalnotec.android.SQLite.SQLUserManager;
import com.zalnotec.android.tcsdk.base.SdkBaseActivity;
import com.zalnotec.android.tcsdk.call.Delegate;
import com.zalnotec.android.tcsdk.floatingview.FloatingView;
import com.zalnotec.android.tcsdk.net.KLWSDKApi;
import com.zalnotec.android.tcsdk.obj.BaseBody;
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

public class KsdkFreeRegisterActivity extends SdkBaseActivity {
    /**
     * Assigned only in getLayoutId. Listeners, network callbacks and KSDKMsgUtil calls read it, so
     * they depend on getLayoutId having run first.
     */
    private Context mctx;
    private RelativeLayout relativeLayout;
    private TextView go_reg1;
    private TextView guest_register;
    private EditText edittext_Username;
    private EditText editText_psd;
    private Button button;
    private RelativeLayout colsed;
    /**
     * Overwritten by every request method along with retrofit, so it holds whichever client was
     * built last.
     */
    private KLWSDKApi czysdkApi;
    private Retrofit retrofit;
    private String username;
    private String userpassword;
    /**
     * Each action creates a fresh dialog in this field. The callbacks close whatever dialog the
     * field holds when they fire, which is why guestReg replaces it before chaining into sdkLogin.
     */
    private LoadingDialog loadingDialog;
    private UserMsgSaveLinearLayout usermsglayout;

    @Override
    public int getLayoutId() {
        // Set before the lookup because CzUtils.getPackageName receives mctx to resolve the host
        // package.
        mctx = this;
        // The layout is resolved by name at runtime rather than through a generated R constant;
        // getIdentifier returns 0 when no resource of that name exists.
        return getResources().getIdentifier("activity_ksdk_free_register", "layout", CzUtils.getPackageName(mctx));
    }

    @Override
    public void initViews() {
        // Every view id below is looked up by name in the host package, so the layout must define
        // ids with exactly these names.
        relativeLayout = (RelativeLayout) findViewById(getResources().getIdentifier("free_reg_relativeLayout", "id",
                CzUtils.getPackageName(this)));
        go_reg1 = (TextView) findViewById(getResources().getIdentifier("free_reg_go_reg1", "id", CzUtils.getPackageName(this)));
        guest_register = (TextView) findViewById(getResources().getIdentifier("free_reg_guest_register", "id", CzUtils.getPackageName(this)));
        edittext_Username = (EditText) findViewById(getResources().getIdentifier("free_reg_edittext_Username", "id", CzUtils.getPackageName(this)));
        editText_psd = (EditText) findViewById(getResources().getIdentifier("free_reg_edittext_Userpsd", "id", CzUtils.getPackageName(this)));
        button = (Button) findViewById(getResources().getIdentifier("free_reg_OK", "id", CzUtils.getPackageName(this)));
        colsed = (RelativeLayout) findViewById(getResources().getIdentifier("free_reg_colsed", "id", CzUtils.getPackageName(this)));

    }

    @Override
    public void initListener() {
        go_reg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is read again for each branch. A value of 1 opens the full
                // registration screen, 0 shows the server-supplied message, and any other value
                // does nothing.
                if (KSDKMsgUtil.getRegStatus(mctx) == 1) {
                    Intent intent = new Intent(mctx, KsdkRegister1Activity.class);
                    startActivity(intent);
                } else if (KSDKMsgUtil.getRegStatus(mctx) == 0) {
                    Toast.makeText(mctx, KSDKMsgUtil.getRegMessage(mctx), Toast.LENGTH_SHORT).show();
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request so a second tap cannot start a parallel
                // registration. The error paths in getUserReg and sdkLogin re-enable it.
                button.setEnabled(false);
                loadingDialog = new LoadingDialog(mctx, "登录中···");
                loadingDialog.show();
                loadingDialog.setAnimation();
                // Passes the raw text. Hashing is done inside getUserReg and sdkLogin, and the
                // unhashed password is what sdkLogin later stores locally.
                getUserReg(edittext_Username.getText().toString(), editText_psd.getText().toString());
            }
        });

        colsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        guest_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the button is disabled. Both happen before guestReg
                // starts the asynchronous request, so the dialog already exists when its callbacks
                // close it.
                loadingDialog = new LoadingDialog(mctx, "注册中···");
                loadingDialog.show();
                loadingDialog.setAnimation();
                guest_register.setEnabled(false);
                guestReg();
            }
        });
        //设置EditText改变监听
        edittext_Username.addTextChangedListener(userNameAnduserPsdTextWatcher);
        // Both fields share one watcher, so the button state always reflects the combined contents
        // of the two fields after either one changes.
        editText_psd.addTextChangedListener(userNameAnduserPsdTextWatcher);
    }

    @Override
    public void initData() {
        // Starts disabled. If the watcher is already attached, the setText calls below re-run it
        // and enable the button once both saved values are non-empty.
        button.setEnabled(false);
        // Prefills only when the stored login state is exactly "userlogin"; a guest-only or empty
        // state leaves the fields blank.
        if (KSDKMsgUtil.getLoginState(mctx).equals("userlogin")) {
            edittext_Username.setText(KSDKMsgUtil.getUserName(mctx));
            editText_psd.setText(KSDKMsgUtil.getPassword(mctx));
        }
    }

    @Override
    public void processClick(View v) {

    }

    /**
     * Logs in with the given credentials, which come either from getUserReg after a successful
     * registration or from guestReg with the generated account. On success it persists the session
     * and leaves this screen.
     */
    public void sdkLogin(final String username, final String password) {
        retrofit = new Retrofit.Builder()
                .baseUrl("https://sdk.example")
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        czysdkApi = retrofit.create(KLWSDKApi.class);
        // A TreeMap keeps the parameters in key order, so signing and encoding see the same
        // deterministic sequence whatever order the puts happen in.
        SortedMap<Object, Object> parameters = new TreeMap<>();
        parameters.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        parameters.put("gameId", KSDKMsgUtil.getGameId(mctx));
        parameters.put("channelId", KSDKMsgUtil.getChlId(mctx));
        parameters.put("platformCode", "klwbuy");
        // A fresh UUID nonce per request makes each signed body differ even when the credentials
        // are the same.
        parameters.put("nonceStr", SignUtils.getUUID());
        parameters.put("username", username);
        parameters.put("password", KSDKPsdMD5Utils.getMd5Value(password));
        parameters.put("activeCode", "examplegames");
        // The signature covers every parameter above and uses the key from KSDKMsgUtil. moveBase64
        // then combines the parameters and signature into the single string body the API takes.
        String sign = SignUtils.signForInspiry(parameters, KSDKMsgUtil.getKey(mctx));
        String requestBody = SignUtils.moveBase64(parameters, sign);
        // The network call runs on the IO scheduler, and results are delivered on the main thread
        // so the callbacks can touch views and the dialog.
        czysdkApi.getLogin(requestBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LoginSuccessBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast("登录异常，请检查当前网络！");
                        loadingDialog.loaddailogClosed();
                        button.setEnabled(true);
                    }

                    @Override
                    public void onNext(LoginSuccessBody loginSuccessBody) {
                        if (loginSuccessBody != null) {
                            // Only code 200 counts as success. Any other code shows the server
                            // message, closes the dialog and re-enables the OK button for another
                            // try.
                            if (loginSuccessBody.getCode() == 200) {
                                KSDKMsgUtil.saveLoginState(mctx, "userlogin");
                                KSDKMsgUtil.saveUserName(mctx, username);
                                KSDKMsgUtil.savePassword(mctx, password);
                                // On a 200 response, getData() and its getAuthInfo() are
                                // dereferenced directly, so this path requires the server to
                                // always include both.
                                KSDKMsgUtil.saveUserId(mctx, loginSuccessBody.getData().getUserId());
                                KSDKMsgUtil.saveToken(mctx, loginSuccessBody.getData().getToken());
                                KSDKMsgUtil.saveMobile(mctx, loginSuccessBody.getData().getMobile());
                                KSDKMsgUtil.saveRealname(mctx, loginSuccessBody.getData().getAuthInfo().getRealname());
                                KSDKMsgUtil.saveIdno(mctx, loginSuccessBody.getData().getAuthInfo().getIdno());
                                KSDKMsgUtil.savePayStatus(mctx, loginSuccessBody.getData().getPayStatus());
                                //保存曾经登录过的账号密码到数据库
                                if (new SQLUserManager(mctx).getUsers(username).size() == 0) {
                                    new SQLUserManager(mctx).addUser(username, password);
                                } else {
                                    new SQLUserManager(mctx).removeUser(username);
                                    new SQLUserManager(mctx).addUser(username, password);
                                }
                                loadingDialog.loaddailogClosed();

                                //登录成功回调
                                Delegate.listener.callback(1001, loginSuccessBody.getData().getUserId(), loginSuccessBody.getData().getToken(), loginSuccessBody.getData().getIsAuth(), loginSuccessBody.getMessage());

                                // A notice value of 0 adds the floating ball when suspend is 1 and
                                // closes both login screens plus this one. Any other value closes
                                // the login screens and moves on to KsdkUpEventsActivity instead.
                                if (KSDKMsgUtil.getNotice(mctx) == 0) {
                                    //创建悬浮球，
                                    if (KSDKMsgUtil.getSuspend(mctx) == 1) {
                                        FloatingView.get().add();
                                    }
                                    ActivityUtils.getInstance().finish(KsdkFirstLoginActivity.class);
                                    ActivityUtils.getInstance().finish(KsdkLoginActivity.class);
                                    finish();
                                } else {
                                    ActivityUtils.getInstance().finish(KsdkFirstLoginActivity.class);
                                    ActivityUtils.getInstance().finish(KsdkLoginActivity.class);
                                    jumpActivity(KsdkUpEventsActivity.class, true);
                                }

                            } else {
                                showToast(loginSuccessBody.getMessage());
                                loadingDialog.loaddailogClosed();
                                button.setEnabled(true);
                            }
                        }
                    }
                });
    }

    //请求游客注册的接口
    public void guestReg() {
        // Requests a server-generated guest account. Unlike getUserReg, it sends no username or
        // password, only device, game and channel details.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://sdk.example")
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        czysdkApi = retrofit.create(KLWSDKApi.class);
        SortedMap<Object, Object> parameters = new TreeMap<>();
        parameters.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        // Sent as the same constant "2" that getUserReg uses for the device type.
        parameters.put("deviceType", "2");
        parameters.put("gameId", KSDKMsgUtil.getGameId(mctx));
        parameters.put("channelId", KSDKMsgUtil.getChlId(mctx));
        parameters.put("platformCode", "klwbuy");
        parameters.put("nonceStr", SignUtils.getUUID());
        String sign = SignUtils.signForInspiry(parameters, KSDKMsgUtil.getKey(mctx));
        String requestBody = SignUtils.moveBase64(parameters, sign);
        // Logs the full encoded request body at error level.
        LoggerUtils.e("guestReg", requestBody);
        czysdkApi.getGuestRegister(requestBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GuestRegister>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoggerUtils.i("KLWSDK", "游客注册失败" + e.toString());
                        loadingDialog.loaddailogClosed();
                        guest_register.setEnabled(true);
                    }

                    @Override
                    public void onNext(GuestRegister guestRegister) {
                        // On success this chains straight into a login: it fills both fields,
                        // saves the credentials picture, swaps in a new dialog and calls sdkLogin
                        // with the returned plain password.
                        if (guestRegister != null && guestRegister.getCode() == 200) {
                            //填充账号密码
                            edittext_Username.setText(guestRegister.getData().getUsername());
                            editText_psd.setText(guestRegister.getData().getPassword());
                            addUserMsgView(guestRegister.getData().getUsername(), guestRegister.getData().getPassword());
                            loadingDialog.loaddailogClosed();
                            // Both buttons stay disabled for the chained login. If that login
                            // fails, sdkLogin re-enables only the OK button.
                            guest_register.setEnabled(false);
                            button.setEnabled(false);
                            // The previous dialog was just closed. A new one is stored in the
                            // field so sdkLogin's callbacks close this one.
                            loadingDialog = new LoadingDialog(mctx, "登录中···");
                            loadingDialog.show();
                            loadingDialog.setAnimation();
                            sdkLogin(guestRegister.getData().getUsername(), guestRegister.getData().getPassword());
                            // The guest registration event is recorded once the login request has
                            // been started, before its outcome is known.
                            EventUtils.setRegister("guest", true);
                        } else {
                            loadingDialog.loaddailogClosed();
                            showToast(guestRegister.getMessage());
                            guest_register.setEnabled(false);
                        }
                    }
                });
    }

    //请求注册验证的接口,通过请求返回200后，使用用户名和密码进行登录
    public void getUserReg(final String username, final String password) {
        // Registers the typed credentials. The password is sent as its MD5 value, like in
        // sdkLogin, while the raw value is passed on for the follow-up login.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://sdk.example")
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        czysdkApi = retrofit.create(KLWSDKApi.class);
        SortedMap<Object, Object> parameters = new TreeMap<>();
        parameters.put("username", username);
        parameters.put("password", KSDKPsdMD5Utils.getMd5Value(password));
        parameters.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        parameters.put("deviceType", "2");
        parameters.put("gameId", KSDKMsgUtil.getGameId(mctx));
        parameters.put("channelId", KSDKMsgUtil.getChlId(mctx));
        parameters.put("platformCode", "klwbuy");
        parameters.put("nonceStr", SignUtils.getUUID());
        String sign = SignUtils.signForInspiry(parameters, KSDKMsgUtil.getKey(mctx));
        String requestBody = SignUtils.moveBase64(parameters, sign);

        czysdkApi.getUserReg(requestBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoggerUtils.i("KLWSDK", "游客注册失败" + e.toString());
                        loadingDialog.loaddailogClosed();
                        button.setEnabled(true);
                    }

                    @Override
                    public void onNext(BaseBody userReg) {
                        // On 200, the dialog is left open and the button stays disabled. sdkLogin
                        // takes over and closes the dialog or re-enables the button depending on
                        // the login result.
                        if (userReg != null && userReg.getCode() == 200) {
                            EventUtils.setRegister("account", true);
                            sdkLogin(username, password);
                        } else {
                            loadingDialog.loaddailogClosed();
                            showToast(userReg.getMessage());
                            button.setEnabled(true);
                        }
                    }
                });

    }


    /**
     * Enables the OK button only when both fields are non-empty, and swaps its background drawable
     * to show the state.
     */
    private TextWatcher userNameAnduserPsdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            username = edittext_Username.getText().toString();
            userpassword = editText_psd.getText().toString();
            // For example, username "abc" with an empty password gives false, so the button is
            // disabled and gets the button_login2 background. Typing one password character flips
            // it to enabled with button_login.
            boolean IsEnble = !TextUtils.isEmpty(username) && !TextUtils.isEmpty(userpassword);
            button.setEnabled(IsEnble);
            if (IsEnble) {
                int ResID = getResources().getIdentifier("button_login", "drawable", CzUtils.getPackageName(mctx));
                button.setBackgroundDrawable(getResources().getDrawable(ResID));
            } else {
                int ResID = getResources().getIdentifier("button_login2", "drawable", CzUtils.getPackageName(mctx));
                button.setBackgroundDrawable(getResources().getDrawable(ResID));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    //将用户密码显示在一个不可见的布局文件上，并转为一张图片到本地
    public void addUserMsgView(String userName, String password) {
        // Wraps the content and centers it in the root layout.
        RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LP.addRule(RelativeLayout.CENTER_IN_PARENT);
        usermsglayout = new UserMsgSaveLinearLayout(this);
        usermsglayout.saveTextUserPwd(userName, password);
        // INVISIBLE hides the view on screen but, unlike GONE, keeps it in the layout pass.
        usermsglayout.setVisibility(View.INVISIBLE);
        // Attached to the root layout so the view belongs to the visible hierarchy of this screen.
        relativeLayout.addView(usermsglayout, LP);
        // The bitmap of the credentials view is what gets written to the gallery.
        ImgUtils.saveImageToGallery(this, ImgUtils.getViewBitmap(usermsglayout));
    }
}
