/*
 * Runs the first step of password recovery: the user enters a phone number and an SMS code, then
 * the server is asked to accept them. Two text watchers keep the phone and code fields cached and
 * turn the send-SMS control and the next button on or off. Tapping send-SMS first checks that the
 * number is registered. Only then does it start a countdown and request a code. Tapping next
 * submits the number and code, and a successful reply opens KsdkForget2Activity carrying a token.
 * getLayoutId sets mctx, which every later resource lookup needs, and initData builds the dialog
 * and API client that the click handlers use.
 */
package com.zalnotec.android.tcsdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalnotec.android.tcsdk.base.SdkBaseActivity;
import com.zalnotec.android.tcsdk.net.KLWSDKApi;
import com.zalnotec.android.tcsdk.obj.BaseBody;
import com.zalnotec.android.tcsdk.obj.MobileVerifyBody;
import com.zalnotec.android.tcsdk.obj.RegisterSetp1Body;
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

public class KsdkForget1Activity extends SdkBaseActivity {

    /**
     * Assigned in getLayoutId and used for every resource lookup and toast below, so it stays null
     * until getLayoutId has run.
     */
    private Context mctx;
    private RelativeLayout back, colse;
    private TextView back_login, go_reg1, send_sms_text;
    private EditText editText_code;
    private EditText editText_phone;
    private Button button_next;
    private RelativeLayout send_sms;
    private Retrofit retrofit;
    private KLWSDKApi klwsdkApi;
    /**
     * Both values are written by the text watchers on each edit and read by the click handlers, so
     * they hold whatever the fields contained at the last change.
     */
    private String phone;
    private String code;
    /**
     * Loop flag and remaining seconds for the countdown in showTime; both are restored to true and
     * 60 when a countdown finishes.
     */
    private boolean result = true;
    private int time = 60;
    private int count = 0;
    private LoadingDialog loadingDialog;


    @Override
    public int getLayoutId() {
        mctx = this;
        // Resources are resolved by name under the package reported by CzUtils rather than through
        // generated R constants; getIdentifier returns 0 when no resource with that name exists.
        return getResources().getIdentifier("activity_ksdk_forget1", "layout", CzUtils.getPackageName(mctx));
    }

    @Override
    public void initViews() {
        // Every view id is looked up by name, which depends on mctx already being set by
        // getLayoutId.
        back = (RelativeLayout) findViewById(getResources().getIdentifier("forget1_back", "id", CzUtils.getPackageName(mctx)));
        colse = (RelativeLayout) findViewById(getResources().getIdentifier("forget1_colsed", "id", CzUtils.getPackageName(mctx)));
        back_login = (TextView) findViewById(getResources().getIdentifier("forget1_back_login", "id", CzUtils.getPackageName(mctx)));
        go_reg1 = (TextView) findViewById(getResources().getIdentifier("forget1_go_reg1", "id", CzUtils.getPackageName(mctx)));
        editText_code = (EditText) findViewById(getResources().getIdentifier("forget1_edittext_code", "id", CzUtils.getPackageName(mctx)));
        editText_phone = (EditText) findViewById(getResources().getIdentifier("forget1_edittext_phone", "id", CzUtils.getPackageName(mctx)));
        button_next = (Button) findViewById(getResources().getIdentifier("forget1_button_next", "id", CzUtils.getPackageName(mctx)));
        send_sms = (RelativeLayout) findViewById(getResources().getIdentifier("forget1_send_sms", "id", CzUtils.getPackageName(mctx)));
        send_sms_text = (TextView) findViewById(getResources().getIdentifier("forget1_send_sms_text", "id", CzUtils.getPackageName(mctx)));
    }

    @Override
    public void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        colse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        back_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        go_reg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(KsdkRegister1Activity.class, true);
            }
        });
        send_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the cached phone; send_sms is enabled only while phoneTextWatcher has
                // seen a non-empty number.
                mobile_Verify(phone);
            }
        });
        button_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the request so repeated taps cannot submit twice;
                // the error paths of forget_Step1 turn it back on.
                button_next.setEnabled(false);
                loadingDialog.show();
                loadingDialog.setAnimation();
                forget_Step1(phone, code);
            }
        });
        // The phone field carries two watchers, and both refresh the phone field, so either one
        // leaves it current.
        editText_code.addTextChangedListener(phoneAndcodeTextWatcher);
        editText_phone.addTextChangedListener(phoneAndcodeTextWatcher);
        editText_phone.addTextChangedListener(phoneTextWatcher);
    }

    @Override
    public void initData() {
        // The dialog is created here and shown by the next-button listener, so this must run
        // before any click reaches that handler.
        loadingDialog = new LoadingDialog(mctx, "校验中···");
        // Both controls start disabled until the watchers see text in the fields.
        send_sms.setEnabled(false);
        button_next.setEnabled(false);
        // The Gson converter parses the response bodies, and the RxJava adapter makes the API
        // methods return Observables that the request methods subscribe to.
        retrofit = new Retrofit.Builder().baseUrl("https://sdk.gamesdk.example").addConverterFactory(GsonConverterFactory.create(new Gson())).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();
        klwsdkApi = retrofit.create(KLWSDKApi.class);
    }

    /**
     * 手机号检测
     */
    private void mobile_Verify(String mobile) {
        // TreeMap keeps the keys in sorted order, so the parameters are always iterated in the
        // same key order when they are signed and encoded.
        SortedMap<String, Object> params = new TreeMap<String, Object>();
        params.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        params.put("gameId", KSDKMsgUtil.getGameId(mctx));
        params.put("platformCode", "klwbuy");
        // A fresh random nonce is added to each request, so no two requests carry identical
        // parameters.
        params.put("nonceStr", SignUtils.getUUID());
        params.put("mobile", mobile);
        // The sorted parameters are signed with the app key, then combined with the signature into
        // one encoded string that is sent as the only request argument.
        String signForInspiry = SignUtils.signForInspiry(params, KSDKMsgUtil.getKey(mctx));
        String moveBase64 = SignUtils.moveBase64(params, signForInspiry);
        // The network call runs on the io scheduler and results arrive on the main thread, so the
        // callbacks can update views and show toasts directly.
        klwsdkApi.getMobileVerify(moveBase64).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MobileVerifyBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(mctx, e.toString(), Toast.LENGTH_SHORT).show();
                        LoggerUtils.i("KLWSDK", "手机号检测onError:" + e.toString());
                    }

                    @Override
                    public void onNext(MobileVerifyBody mobileVerifyBody) {
                        // Only a non-null body with code 200 counts as a successful check; a null
                        // body or any other code takes the failure branch.
                        if (mobileVerifyBody != null && mobileVerifyBody.getCode() == 200) {
                            LoggerUtils.i("KLWSDK", "手机号检测成功mobileStatus=");
                            // An unregistered number shows a toast and sends nothing; a registered
                            // one starts the countdown before the code request, so the countdown
                            // runs whether or not sending later fails.
                            if (!mobileVerifyBody.isMobileStatus()) {
                                showToast("亲，手机号码未注册哟！");
                            } else {
                                showTime();
                                sendCode(mobile);
                            }
                        } else {
                            LoggerUtils.i("KLWSDK", "手机号检测失败msg=" + (mobileVerifyBody != null ? mobileVerifyBody.getMessage() : null));
                            Toast.makeText(mctx, "手机号检测失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 发送验证码
     */
    private void sendCode(String mobile) {
        SortedMap<String, Object> params = new TreeMap<String, Object>();
        params.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        params.put("gameId", KSDKMsgUtil.getGameId(mctx));
        params.put("platformCode", "klwbuy");
        params.put("nonceStr", SignUtils.getUUID());
        params.put("mobile", mobile);
        String signForInspiry = SignUtils.signForInspiry(params, KSDKMsgUtil.getKey(mctx));
        String moveBase64 = SignUtils.moveBase64(params, signForInspiry);
        klwsdkApi.getSmsCode(moveBase64).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(mctx, e.toString(), Toast.LENGTH_SHORT).show();
                        LoggerUtils.i("KLWSDK", "验证码获取onError:" + e.toString());
                    }

                    @Override
                    public void onNext(BaseBody baseBody) {
                        // Success again means a non-null body with code 200; otherwise the server
                        // message, or null, is logged and a generic failure toast is shown.
                        if (baseBody != null && baseBody.getCode() == 200) {
                            LoggerUtils.i("KLWSDK", "验证码获取成功getMessage=" + baseBody.getMessage());
                            showToast("验证码获取成功");
                        } else {
                            LoggerUtils.i("KLWSDK", "验证码获取失败msg=" + (baseBody != null ? baseBody.getMessage() : null));
                            Toast.makeText(mctx, "验证码获取失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 找回密码第一步
     */
    private void forget_Step1(String mobile, String captcha) {
        // Same signed parameter set as the other two requests, plus the captcha entered by the
        // user.
        SortedMap<String, Object> params = new TreeMap<String, Object>();
        params.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        params.put("gameId", KSDKMsgUtil.getGameId(mctx));
        params.put("platformCode", "klwbuy");
        params.put("nonceStr", SignUtils.getUUID());
        params.put("mobile", mobile);
        params.put("captcha", captcha);
        String signForInspiry = SignUtils.signForInspiry(params, KSDKMsgUtil.getKey(mctx));
        String moveBase64 = SignUtils.moveBase64(params, signForInspiry);
        klwsdkApi.getForgetSetp1(moveBase64).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RegisterSetp1Body>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parse errors close the dialog and re-enable the next button
                        // so the user can retry.
                        showToast("请求失败，请检查当前网络!");
                        loadingDialog.loaddailogClosed();
                        button_next.setEnabled(true);
                        LoggerUtils.i("KLWSDK", "找回密码第一步onError:" + e.toString());
                    }

                    @Override
                    public void onNext(RegisterSetp1Body registerSetp1Body) {
                        if (registerSetp1Body != null && registerSetp1Body.getCode() == 200) {
                            loadingDialog.loaddailogClosed();
                            LoggerUtils.i("KLWSDK", "找回密码第一步成功");
                            Bundle bundle = new Bundle();
                            // The token from the reply is handed to the next screen under the key
                            // "token".
                            bundle.putString("token", registerSetp1Body.getToken());
                            jumpActivity(KsdkForget2Activity.class, bundle, true);
                        } else {
                            // A rejected step closes the dialog, re-enables the button and shows
                            // the server's message, which is null if the body itself was null.
                            loadingDialog.loaddailogClosed();
                            button_next.setEnabled(true);
                            String message = registerSetp1Body != null ? registerSetp1Body.getMessage() : null;
                            LoggerUtils.i("KLWSDK", "找回密码第一步失败msg=" + message);
                            showToast(message);
                        }
                    }
                });

    }

    @Override
    public void processClick(View v) {

    }

    private TextWatcher phoneAndcodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both fields are read fresh instead of using s, because this watcher is shared by the
            // code and phone fields and s is only the one that changed.
            phone = editText_phone.getText().toString();
            code = editText_code.getText().toString();
            boolean Sign2;
            // Next is enabled only when both fields are non-empty; for example, phone "138" with
            // an empty code disables it and shows the button_login2 background.
            if (phone.isEmpty() || code.isEmpty()) {
                Sign2 = false;
                button_next.setEnabled(Sign2);
            } else {
                Sign2 = true;
                button_next.setEnabled(Sign2);
            }
            if (Sign2) {
                button_next.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("button_login", "drawable", CzUtils.getPackageName(mctx))));
            } else {
                button_next.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("button_login2", "drawable", CzUtils.getPackageName(mctx))));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the phone number gates the send-SMS control; the code field has no effect here.
            phone = editText_phone.getText().toString();
            boolean SignGet;
            if (phone.isEmpty()) {
                SignGet = false;
                send_sms.setEnabled(SignGet);
            } else {
                SignGet = true;
                send_sms.setEnabled(SignGet);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Counts down on a background thread and posts each label change to the UI thread through the
     * view. Starting from 60, the first tick shows 59. When time reaches 1, the label shows 1 and
     * then at once switches back to the resend text. The loop then exits after one more sleep, so
     * the countdown lasts about 59 seconds.
     */
    private void showTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                while (result) {
                    time--;
                    try {
                        send_sms_text.post(new Runnable() {
                            @Override
                            public void run() {
                                send_sms_text.setText("已发送(" + time + ")");
                                // Clickability is turned off instead of the enabled state, so taps
                                // are blocked during the countdown while phoneTextWatcher can
                                // still toggle enabled.
                                send_sms.setClickable(false);
                            }
                        });

                        // Ending at 1 rather than 0 means the final posted count is 1 before the
                        // label switches to the resend text.
                        if (time <= 1) {
                            count = 0;
                            result = false;
                            send_sms_text.post(new Runnable() {
                                @Override
                                public void run() {
                                    send_sms_text.setText("重新发送");
                                    send_sms.setClickable(true);
                                }
                            });
                        }
                        // The one-second pause also runs after the final tick, before the loop
                        // condition is checked again.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Restores the flag and counter so the next call to showTime starts a full
                // countdown from 60 again.
                result = true;
                time = 60;
            }

        }).start();


    }

}
