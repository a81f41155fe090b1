/*
 * Binds a phone number to the current account from the floating window. The user enters a number
 * and taps send: a 60-second countdown thread starts and a signed SMS-code request goes out. The
 * bind button stays disabled until both the number and code fields are non-empty. Tapping it shows
 * a loading dialog and sends a signed bind request that includes the stored username and hashed
 * password. On a 200 response the number is saved locally and a success dialog appears; closing
 * that dialog finishes the activity. Both requests run through Retrofit with RxJava, on an IO
 * thread, and deliver results on the main thread.
 */
package com.zalnotec.android.tcsdk.uifloatingwindow;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalnotec.android.tcsdk.base.SdkBaseActivity;
import com.zalnotec.android.tcsdk.net.KLWSDKApi;
import com.zalnotec.android.tcsdk.obj.BaseBody;
import com.zalnotec.android.tcsdk.tools.KSDKMsgUtil;
import com.zalnotec.android.tcsdk.tools.KSDKPsdMD5Utils;
import com.zalnotec.android.tcsdk.tools.SignUtils;
import com.zalnotec.android.tcsdk.ui.dialog.LoadingDialog;
import com.zalnotec.android.tcsdk.ui.dialog.SuccessDialog;
import com.zalnotec.android.tcsdk.utils.CzUtils;

import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FWMobileBindActivity extends SdkBaseActivity {

    private LinearLayout linearLayout;
    private TextView send_sms_text;
    private RelativeLayout back;
    private RelativeLayout colsed;
    private RelativeLayout send_sms;
    private EditText editText_phone;
    private EditText editText_code;
    private Button button;
    /**
     * result keeps the countdown loop in showTime running, and time holds the seconds shown. The
     * background thread resets them to true and 60 when the loop ends, so the next send starts a
     * full countdown again.
     */
    private boolean result = true;
    private int time = 60;
    private int count = 0;
    private Context mctx;
    private int screenHeight;
    private int screenWidth;
    /**
     * Created in initData from the Retrofit instance. sendCode and mobileBind both call it, so
     * they need initData to have run.
     */
    private KLWSDKApi klwsdkApi;
    private Retrofit retrofit;
    private LoadingDialog loadingDialog;
    private SuccessDialog successDialog;
    private String userid;
    /**
     * code and phone hold the latest field contents, copied by the text watcher on every edit. The
     * bind button reads these fields rather than the EditTexts.
     */
    private String code;

    @Override
    public int getLayoutId() {
        mctx = this;
        return getResources().getIdentifier("activity_floating_window_bind_mobile", "layout", CzUtils.getPackageName(mctx));
    }

    @Override
    public void initViews() {
        // The dialogs are created here so that initData can position their windows and
        // initListener can attach the success-close listener.
        loadingDialog = new LoadingDialog(mctx, "请稍等···");
        successDialog = new SuccessDialog(mctx, "绑定成功", false);
        linearLayout = (LinearLayout) findViewById(getResources().getIdentifier("fw_mobile_bind_linearLayout", "id", CzUtils.getPackageName(mctx)));
        send_sms_text = (TextView) findViewById(getResources().getIdentifier("fw_mobile_bind_send_sms_text", "id", CzUtils.getPackageName(mctx)));
        back = (RelativeLayout) findViewById(getResources().getIdentifier("fw_mobile_bind_back", "id", CzUtils.getPackageName(mctx)));
        colsed = (RelativeLayout) findViewById(getResources().getIdentifier("fw_mobile_bind_colsed", "id", CzUtils.getPackageName(mctx)));
        send_sms = (RelativeLayout) findViewById(getResources().getIdentifier("fw_mobile_bind_send_sms", "id", CzUtils.getPackageName(mctx)));
        editText_phone = (EditText) findViewById(getResources().getIdentifier("fw_mobile_bind_edt_phone", "id", CzUtils.getPackageName(mctx)));
        editText_code = (EditText) findViewById(getResources().getIdentifier("fw_mobile_bind_edt_code", "id", CzUtils.getPackageName(mctx)));
        button = (Button) findViewById(getResources().getIdentifier("fw_mobile_bind_button", "id", CzUtils.getPackageName(mctx)));
        // Disabled until the watcher sees both fields filled.
        button.setEnabled(false);
        // The same watcher is attached to both fields, so an edit in either one re-checks both
        // values.
        editText_code.addTextChangedListener(codeAndPhoneTextWatcher);
        editText_phone.addTextChangedListener(codeAndPhoneTextWatcher);
    }

    private String phone;
    private TextWatcher codeAndPhoneTextWatcher = new TextWatcher() {
        //在文字改变之前
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        //在文字改变之时,获取输入的验证码和手机号
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            code = editText_code.getText().toString();
            phone = editText_phone.getText().toString();
            // Enabled only when both strings are non-empty. The background switches between the
            // button_login and button_login2 drawables to match.
            boolean isClickable = !TextUtils.isEmpty(code) && !TextUtils.isEmpty(phone);
            button.setEnabled(isClickable);
            if (isClickable) {
                button.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("button_login", "drawable", CzUtils.getPackageName(mctx))));
            } else {
                button.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("button_login2", "drawable", CzUtils.getPackageName(mctx))));
            }
        }

        //文字改变之后
        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        colsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        send_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are removed first, so a number typed with spaces is still accepted. Input
                // that is empty after stripping shows a toast and starts no countdown.
                String mobile = editText_phone.getText().toString().replace(" ", "");
                if (!mobile.equals("")) {
                    // The countdown starts before the request, so the send button is locked for
                    // the countdown whether or not the request succeeds.
                    showTime();
                    sendCode(mobile);
                } else {
                    showToast("请输入需要绑定的手机号码");
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                loadingDialog.setAnimation();
                // phone is non-null here, because the button is only enabled after the watcher has
                // set both fields. Spaces are stripped from phone as in the send path, but the
                // code is sent exactly as typed.
                mobileBind(phone.replace(" ", ""), code);
            }
        });
        successDialog.setOnColseOnClickListener(new SuccessDialog.onColseOnClickListener() {
            @Override
            public void onColseClick() {
                finish();
            }
        });
    }

    @Override
    public void processClick(View v) {

    }

    @Override
    public void initData() {
        // The Gson converter and RxJava call adapter let the KLWSDKApi methods return
        // Observable<BaseBody> parsed from JSON.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://sdk.gamehub.example")
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        klwsdkApi = retrofit.create(KLWSDKApi.class);
        screenHeight = CzUtils.getScreenHeight(mctx);
        screenWidth = CzUtils.getScreenWidth(mctx);
        RelativeLayout.LayoutParams linearLayout_layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();

        Window loadingWindow = loadingDialog.getWindow();
        WindowManager.LayoutParams loadingWindow_lp = loadingWindow.getAttributes();

        Window successWindow = successDialog.getWindow();
        WindowManager.LayoutParams successWindow_lp = successWindow.getAttributes();
        //如果screenWidth小于screenHeight 证明是竖屏，否则是横屏
        if (screenWidth < screenHeight) {
            linearLayout_layoutParams.height = screenWidth;
            linearLayout_layoutParams.width = screenWidth;

            loadingWindow.setGravity(Gravity.BOTTOM);

            loadingWindow_lp.x = 0;
            loadingWindow_lp.y = screenWidth / 2 - CzUtils.dip2px(mctx, 70) / 2;

            successWindow.setGravity(Gravity.BOTTOM);
            successWindow_lp.x = 0;
            successWindow_lp.y = screenWidth / 2 - CzUtils.dip2px(mctx, 200) / 2;
        } else {
            linearLayout_layoutParams.height = screenHeight;
            linearLayout_layoutParams.width = screenHeight;

            loadingWindow.setGravity(Gravity.LEFT);

            loadingWindow_lp.x = screenHeight / 2 - CzUtils.dip2px(mctx, 60) / 2;
            loadingWindow_lp.y = 0;

            successWindow.setGravity(Gravity.LEFT);
            successWindow_lp.x = screenHeight / 2 - CzUtils.dip2px(mctx, 270) / 2;
            successWindow_lp.y = 0;
        }
        loadingWindow.setAttributes(loadingWindow_lp);
        successWindow.setAttributes(successWindow_lp);
        linearLayout.setLayoutParams(linearLayout_layoutParams);
    }

    private void sendCode(String mobile) {
        // The TreeMap iterates keys in sorted order, so SignUtils receives the parameters in a
        // fixed key order whatever order they were put in.
        SortedMap<Object, Object> parameters = new TreeMap<Object, Object>();
        parameters.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        parameters.put("gameId", KSDKMsgUtil.getGameId(mctx));
        parameters.put("platformCode", "klwbuy");
        // A new nonce is generated for each request, so two sends with the same number still
        // differ.
        parameters.put("nonceStr", SignUtils.getUUID());
        parameters.put("mobile", mobile);
        // The parameters are signed with the stored key, and moveBase64 then packs the parameters
        // and signature into the single string argument the API method takes.
        String sign = SignUtils.signForInspiry(parameters, KSDKMsgUtil.getKey(mctx));
        String jsonStr = SignUtils.moveBase64(parameters, sign);
        Observable<BaseBody> observable = klwsdkApi.getSmsCode(jsonStr);
        // The network call runs on the IO scheduler, and callbacks come back on the main thread so
        // the toasts can touch the UI.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast("验证码获取失败，请检查当前网络！");
                    }

                    @Override
                    public void onNext(BaseBody respBody) {
                        // Only response code 200 counts as success; any other code shows the
                        // server's message.
                        if (respBody != null && respBody.getCode() == 200) {
                            showToast("验证码获取成功");
                        } else {
                            showToast(respBody.getMessage());
                        }
                    }
                });
    }

    private void mobileBind(String mobile, String smsCode) {
        SortedMap<Object, Object> parameters = new TreeMap<Object, Object>();
        parameters.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        parameters.put("gameId", KSDKMsgUtil.getGameId(mctx));
        parameters.put("platformCode", "klwbuy");
        parameters.put("nonceStr", SignUtils.getUUID());
        parameters.put("mobile", mobile);
        parameters.put("username", KSDKMsgUtil.getUserName(mctx));
        // The stored password is passed through KSDKPsdMD5Utils.getMd5Value before it is sent, not
        // sent as stored.
        parameters.put("password", KSDKPsdMD5Utils.getMd5Value(KSDKMsgUtil.getPassword(mctx)));
        parameters.put("captcha", smsCode);
        String sign = SignUtils.signForInspiry(parameters, KSDKMsgUtil.getKey(mctx));
        String jsonStr = SignUtils.moveBase64(parameters, sign);
        Observable<BaseBody> observable = klwsdkApi.getBindMobile(jsonStr);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The loading dialog is closed on every outcome (error, success or
                        // rejection) so it never stays on screen.
                        loadingDialog.loaddailogClosed();
                        showToast("绑定失败，请检查当前网络！");
                    }

                    @Override
                    public void onNext(BaseBody respBody) {
                        if (respBody != null && respBody.getCode() == 200) {
                            // The bound number is saved locally only after the server answers with
                            // 200.
                            KSDKMsgUtil.saveMobile(mctx, mobile);
                            loadingDialog.loaddailogClosed();
                            successDialog.show();
                        } else {
                            loadingDialog.loaddailogClosed();
                            showToast(respBody.getMessage());
                        }
                    }
                });
    }

    private void showTime() {
        // Runs on its own thread and ticks once per second. Starting from 60, the first tick shows
        // 59. On the tick where time reaches 1, result becomes false and the loop ends after one
        // more sleep, about 59 seconds in total.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (result) {
                    time--;
                    try {
                        // View changes must run on the UI thread, so each update is posted to the
                        // view. Making send_sms unclickable blocks another tap during the
                        // countdown.
                        send_sms_text.post(new Runnable() {
                            @Override
                            public void run() {
                                send_sms_text.setText("已发送(" + time + ")");
                                send_sms.setClickable(false);
                            }
                        });
                        // Once time drops to 1, the loop is stopped and the button text changes
                        // back to the resend label with the button clickable again.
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
                        Thread.sleep(1000);//线程休眠间隔 1 秒
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The flag and counter are restored only after the loop exits, ready for the next
                // tap.
                result = true;
                time = 60;
            }
        }).start();
    }
}
