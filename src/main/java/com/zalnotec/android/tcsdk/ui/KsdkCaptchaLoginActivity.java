/*
 * Runs the phone-number and SMS-code login screen: the user enters a mobile number, requests a
 * code, types it in and submits. Tapping the send area first asks the server whether the number is
 * registered; only if it is does the screen start a countdown thread and request the SMS. The two
 * text watchers copy the inputs into the phone and code fields and enable the send area and login
 * button, and the click handlers read those fields. Each request puts its parameters in a sorted
 * map and signs them with the stored key, then runs on an IO thread with results handled on the
 * main thread. The outcome is reported through Delegate.listener with 1001 on success, 1002 on
 * login failure and 1003 when the user closes the screen.
 */
package com.zalnotec.android.tcsdk.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalnotec.android.tcsdk.base.SdkBaseActivity;
import com.zalnotec.android.tcsdk.call.Delegate;
import com.zalnotec.android.tcsdk.floatingview.FloatingView;
import com.zalnotec.android.tcsdk.net.KLWSDKApi;
import com.zalnotec.android.tcsdk.obj.BaseBody;
import com.zalnotec.android.tcsdk.obj.LoginSuccessBody;
import com.zalnotec.android.tcsdk.obj.MobileVerifyBody;
import com.zalnotec.android.tcsdk.tools.ActivityUtils;
import com.zalnotec.android.tcsdk.tools.KSDKMsgUtil;
import com.zalnotec.android.tcsdk.tools.LoggerUtils;
import com.zalnotec.android.tcsdk.tools.SignUtils;
import com.zalnotec.android.tcsdk.ui.dialog.LoadingDialog;
import com.zalnotec.android.tcsdk.utils.CzUtils;

import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Screen activity built on SdkBaseActivity, which supplies getLayoutId, initViews, initListener
 * and initData hooks plus the jumpActivity and showToast helpers used here.
 */
public class KsdkCaptchaLoginActivity extends SdkBaseActivity {

    /**
     * Set inside getLayoutId, so every later resource lookup and KSDKMsgUtil call depends on that
     * hook running first.
     */
    private Context mctx;
    private RelativeLayout colsed;
    private TextView back_login;
    private TextView go_reg1;
    private EditText editText_code;
    private EditText editText_phone;
    private Button button_captcha_login;
    private RelativeLayout send_sms;
    private TextView send_sms_text;
    private Retrofit retrofit;
    private KLWSDKApi klwsdkApi;
    private LoadingDialog loadingDialog;
    /**
     * Latest input text, copied from the edit fields by the text watchers and passed to the
     * requests by the click handlers.
     */
    private String phone;
    private String code;
    /**
     * Loop flag for the countdown thread: the thread clears it when the count runs out and sets it
     * back to true on exit, so the next countdown can start.
     */
    private boolean result=true;

    /**
     * Seconds left on the resend countdown; the countdown thread decrements it and restores it to
     * 60 when it finishes.
     */
    private int time=60;
    private int count=0;

    @Override
    public int getLayoutId() {
        // The layout is found by name in the package returned by CzUtils, so a layout with this
        // exact name must exist there; getIdentifier returns 0 when none is found.
        mctx = this;
        return getResources().getIdentifier("activity_ksdk_captcha_login", "layout", CzUtils.getPackageName(mctx));
    }

    @Override
    public void initViews() {
        // Each view id is looked up by its string name rather than a generated R constant, so the
        // layout must keep these exact id names.
        colsed = (RelativeLayout) findViewById(getResources().getIdentifier("captcha_login_colsed", "id",CzUtils.getPackageName(mctx)));
        back_login = (TextView) findViewById(getResources().getIdentifier("captcha_login_back_login", "id",CzUtils.getPackageName(mctx)));
        go_reg1 = (TextView) findViewById(getResources().getIdentifier("captcha_login_go_reg1", "id",CzUtils.getPackageName(mctx)));
        editText_code = (EditText) findViewById(getResources().getIdentifier("captcha_login_edittext_code", "id",CzUtils.getPackageName(mctx)));
        editText_phone = (EditText) findViewById(getResources().getIdentifier("captcha_login_edittext_phone", "id",CzUtils.getPackageName(mctx)));
        button_captcha_login = (Button) findViewById(getResources().getIdentifier("captcha_login_button_next", "id",CzUtils.getPackageName(mctx)));
        send_sms = (RelativeLayout) findViewById(getResources().getIdentifier("captcha_login_send_sms", "id",CzUtils.getPackageName(mctx)));
        send_sms_text = (TextView) findViewById(getResources().getIdentifier("captcha_login_send_sms_text", "id",CzUtils.getPackageName(mctx)));
    }

    @Override
    public void initListener() {
        colsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the host that login was cancelled with code 1003 and empty user id and
                // token before closing the screen.
                Delegate.listener.callback(1003,"","",0,"用户取消登录");
                finish();
            }
        });
        back_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(KsdkLoginActivity.class,true);
            }
        });
        go_reg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration status 1 opens the first registration step and 0 shows the
                // server-provided message; any other value makes the tap do nothing.
                if (KSDKMsgUtil.getRegStatus(mctx)==1){
                    jumpActivity(KsdkRegister1Activity.class,false);
                }else if (KSDKMsgUtil.getRegStatus(mctx)==0){
                    showToast(KSDKMsgUtil.getRegMessage(mctx));
                }
            }
        });
        send_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request so repeated taps cannot start several checks; every
                // response path of mobile_Verify enables it again.
                send_sms.setEnabled(false);
                mobile_Verify(phone);
            }
        });
        button_captcha_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled while the login request runs; captchaLogin turns it
                // back on only on failure, because success closes the screen.
                button_captcha_login.setEnabled(false);
                loadingDialog.show();
                loadingDialog.setAnimation();
                captchaLogin(phone,code);
            }
        });

        // The combined watcher is attached to both fields so the login button updates whichever
        // field changes; the phone field also gets its own watcher for the send area.
        editText_code.addTextChangedListener(phoneAndcodeTextWatcher);
        editText_phone.addTextChangedListener(phoneAndcodeTextWatcher);
        editText_phone.addTextChangedListener(phoneTextWatcher );
    }

    @Override
    public void initData() {

        // Sending stays off until a number is present, either from a previous mobile login below
        // or from typing.
        send_sms.setEnabled(false);
        loadingDialog = new LoadingDialog(mctx,"登陆中···");

        // After an earlier mobile login the saved user name is the phone number, so it is filled
        // in and sending is allowed right away.
        if (KSDKMsgUtil.getLoginState(mctx).equals("mobilelogin")){
            editText_phone.setText(KSDKMsgUtil.getUserName(mctx));
            send_sms.setEnabled(true);
        }

        button_captcha_login.setEnabled(false);

        // Gson turns response JSON into the body classes and the RxJava adapter makes KLWSDKApi
        // calls return observables, which the request methods below subscribe to.
        retrofit=new Retrofit.Builder()
                .baseUrl("https://sdk.gameportal.example")
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();

        klwsdkApi=retrofit.create(KLWSDKApi.class);


    }

    @Override
    public void processClick(View v) {
    }

    /**
     * Checks whether the number is registered; only a 200 response with mobileStatus true starts
     * the countdown and calls sendCode.
     */
    private void mobile_Verify(final String mobile) {
        // A TreeMap iterates its keys in sorted order, so the signer always sees the parameters in
        // the same order no matter how they were put in.
        SortedMap signMap = new TreeMap<>();
        //设备码
        signMap.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        //游戏id
        signMap.put("gameId", KSDKMsgUtil.getGameId(mctx));
        //平台代码
        signMap.put("platformCode", "klwbuy");
        //随机字符
        signMap.put("nonceStr", SignUtils.getUUID());
        signMap.put("mobile",mobile);

        // The signature is computed over the map with the game key, then moveBase64 builds the
        // single string sent as the request argument.
        String signed = SignUtils.signForInspiry(signMap, KSDKMsgUtil.getKey(mctx));
        //认证签名
        String signedStr = SignUtils.moveBase64(signMap, signed);

        // The network call runs on an IO thread and its callbacks run on the main thread, which is
        // why they can touch views directly.
        klwsdkApi.getMobileVerify(signedStr).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MobileVerifyBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure re-enables the send area so the user can try again.
                        send_sms.setEnabled(true);
                        showToast("验证码发送失败，请检查当前网络！");
                        LoggerUtils.i("KLWSDK","手机号检测onError:"+e.toString());
                    }

                    @Override
                    public void onNext(MobileVerifyBody mobileVerifyBody) {
                        // A null body or any code other than 200 counts as a failed check.
                        if (mobileVerifyBody!=null&&mobileVerifyBody.getCode()==200){
                            LoggerUtils.i("KLWSDK","手机号检测成功mobileStatus=");
                            send_sms.setEnabled(true);
                            // Enabling above does not reopen the send area during the countdown,
                            // since showTime controls clickability separately from the enabled
                            // state.
                            if (mobileVerifyBody.isMobileStatus()){
                                showTime();
                                sendCode(mobile);
                            }else {
                                showToast("亲，手机号码未注册哟！");
                            }
                        }else {
                            send_sms.setEnabled(true);
                            LoggerUtils.i("KLWSDK","手机号检测失败msg="+(mobileVerifyBody != null ? mobileVerifyBody.getMessage() : null));
                            Toast.makeText(mctx,"手机号检测失败",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Requests the SMS code for a number that mobile_Verify has already confirmed, and reports the
     * result only by toast and log.
     */
    private void sendCode(String mobile){
        SortedMap map=new TreeMap<>();
        //设备码
        map.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        //游戏id
        map.put("gameId", KSDKMsgUtil.getGameId(mctx));
        //平台代码
        map.put("platformCode", "klwbuy");
        //随机字符
        map.put("nonceStr", SignUtils.getUUID());
        map.put("mobile",mobile);

        String signed = SignUtils.signForInspiry(map, KSDKMsgUtil.getKey(mctx));
        //认证签名
        String signedStr = SignUtils.moveBase64(map, signed);

        klwsdkApi.getSmsCode(signedStr).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showToast("验证码发送失败，请检查当前网络！");
                LoggerUtils.i("KLWSDK","验证码获取onError:"+e.toString());

            }

            @Override
            public void onNext(BaseBody baseBody) {
                // On failure the server message is shown when there is a body; a null body falls
                // back to a fixed failure text.
                if (baseBody!=null&&baseBody.getCode()==200){
                    LoggerUtils.i("KLWSDK","验证码获取成功getMessage="+baseBody.getMessage());
                    showToast("验证码获取成功");
                }else{
                    String message = baseBody != null ? baseBody.getMessage() : "验证码获取失败";
                    LoggerUtils.i("KLWSDK","验证码获取失败msg="+message);
                    showToast(message);
                }
            }
        });



    }

    /**
     * Signs and sends the login request with the number as username and the typed code, then on
     * success saves the session and leaves the screen.
     */
    private void captchaLogin(final String mobile,final String captcha){
        SortedMap map=new TreeMap<>();
            //设备码
        map.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
            //游戏id
        map.put("gameId", KSDKMsgUtil.getGameId(mctx));
        //渠道id
        map.put("channelId",KSDKMsgUtil.getChlId(mctx));
            //平台代码
        map.put("platformCode", "klwbuy");
            //随机字符
        map.put("nonceStr", SignUtils.getUUID());
            //用户名
        map.put("username",mobile);
            //验证码
        map.put("captcha",captcha);
        map.put("activeCode","gameportal");

        String signed=SignUtils.signForInspiry(map,KSDKMsgUtil.getKey(mctx));
        String signedStr = SignUtils.moveBase64(map, signed);

        LoggerUtils.e("SSFapitest","验证码登录字符串移动");
        // On error the button is re-enabled and the loading dialog closed, so the user can submit
        // again.
        klwsdkApi.getCaptchaLogin(signedStr).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LoginSuccessBody>() {
                    @Override
                    public void onCompleted() {

                        }

                    @Override
                    public void onError(Throwable e) {
                        showToast("登陆失败，请检查当前网络！");
                        button_captcha_login.setEnabled(true);
                        loadingDialog.loaddailogClosed();
                        LoggerUtils.i("KLWSDK","验证码登录onError:"+e.toString());
                        }

                    @Override
                    public void onNext(LoginSuccessBody loginSuccessBody) {
                        // Only a non-null body with code 200 counts as a login; anything else goes
                        // to the failure branch.
                        if (loginSuccessBody!=null&&loginSuccessBody.getCode()==200){
                            loadingDialog.loaddailogClosed();
                            LoggerUtils.i("KLWSDK","验证码登录成功getMessage="+loginSuccessBody.getMessage());
                            showToast("验证码登录成功");
                            // Saving the state as mobilelogin with the number as user name lets
                            // initData prefill the phone field next time.
                            KSDKMsgUtil.saveLoginState(mctx,"mobilelogin");
                            KSDKMsgUtil.saveUserName(mctx,mobile);
                            KSDKMsgUtil.saveUserId(mctx,loginSuccessBody.getData().getUserId());
                            KSDKMsgUtil.saveToken(mctx,loginSuccessBody.getData().getToken());
                            KSDKMsgUtil.saveMobile(mctx,loginSuccessBody.getData().getMobile());
                            KSDKMsgUtil.saveRealname(mctx,loginSuccessBody.getData().getAuthInfo().getRealname());
                            KSDKMsgUtil.saveIdno(mctx,loginSuccessBody.getData().getAuthInfo().getIdno());
                            KSDKMsgUtil.savePayStatus(mctx,loginSuccessBody.getData().getPayStatus());
                            // Hands user id, token, auth flag and message to the host with code
                            // 1001 after local storage is updated.
                            Delegate.listener.callback(1001, loginSuccessBody.getData().getUserId(),
                                    loginSuccessBody.getData().getToken(),
                                    loginSuccessBody.getData().getIsAuth(), loginSuccessBody.getMessage());
                            // With notice 0 the screen just closes, adding the floating view when
                            // suspend is 1; otherwise it opens the events screen. Both paths also
                            // finish the first-login screen.
                            if (KSDKMsgUtil.getNotice(mctx) == 0) {
                                if (KSDKMsgUtil.getSuspend(mctx) == 1) {
                                    FloatingView.get().add();
                                }
                                ActivityUtils.getInstance().finish(KsdkFirstLoginActivity.class);
                                finish();
                            } else {
                                ActivityUtils.getInstance().finish(KsdkFirstLoginActivity.class);
                                jumpActivity(KsdkUpEventsActivity.class, true);
                                finish();
                            }

                            }else {
                                // A null body is reported with a fixed failure text; otherwise the
                                // server message goes to the toast and to the 1002 callback.
                                String message = loginSuccessBody != null ? loginSuccessBody.getMessage() : "登陆失败";
                                loadingDialog.loaddailogClosed();
                                showToast(message);
                                button_captcha_login.setEnabled(true);
                                Delegate.listener.callback(1002, "", "", 0, message);

                            }
                    }
                });


        }

    /**
     * Recomputes phone and code from both fields on every change and enables the login button only
     * when neither is empty, switching between the two button drawables.
     */
    private TextWatcher phoneAndcodeTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            phone=editText_phone.getText().toString();
            code=editText_code.getText().toString();
            boolean enabled = !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code);
            button_captcha_login.setEnabled(enabled);
            if (enabled) {
                button_captcha_login.setBackgroundDrawable(
                        getResources().getDrawable(
                                getResources().getIdentifier("button_login", "drawable",
                                        CzUtils.getPackageName(mctx))));
            } else {
                button_captcha_login.setBackgroundDrawable(
                        getResources().getDrawable(
                                getResources().getIdentifier("button_login2", "drawable",
                                        CzUtils.getPackageName(mctx))));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Keeps the send area enabled exactly when the phone field is non-empty.
     */
    private TextWatcher phoneTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            phone=editText_phone.getText().toString();
            send_sms.setEnabled(!TextUtils.isEmpty(phone));
        }

        @Override
        public void afterTextChanged(Editable s) {

            }
    };


    /**
     * Returns false for every key without calling the superclass, so no key is handled by this
     * activity's own key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Runs the resend countdown on a background thread, posting each label and clickability change
     * to the UI thread through the text view.
     */
    private void showTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starting from 60, the first pass shows 59 and the pass where time drops to 1
                // ends the loop, so the label counts down for about 59 seconds.
                while (result) {
                    time--;
                    try {
                        send_sms_text.post(new Runnable() {
                            @Override
                            public void run() {
                                send_sms_text.setText("已发送("+time+")");
                                // Clickability, not the enabled flag, blocks new sends during the
                                // countdown.
                                send_sms.setClickable(false);
                            }
                        });

                        // When the count reaches 1 the label switches to the resend text and the
                        // send area becomes clickable again.
                        if (time<=1){
                            count=0;
                            result=false;
                            send_sms_text.post(new Runnable() {
                                @Override
                                public void run() {
                                    send_sms_text.setText("重新发送");
                                    send_sms.setClickable(true);
                                }
                            });
                        }

                        // One pass per second; an interrupt only skips the rest of the wait, and
                        // the loop carries on.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Restoring the flag and count afterwards lets a later tap start a fresh 60-second
                // countdown.
                result=true;
                time=60;
            }
        }).start();
    }
}
