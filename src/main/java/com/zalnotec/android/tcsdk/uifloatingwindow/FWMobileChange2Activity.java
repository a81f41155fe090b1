/*
 * Lets the user bind a phone number to the account behind a floating window. Edits to the phone or
 * code field copy both values into fields and enable the submit button only when both are
 * non-empty. Tapping the send-SMS area starts a 60-second countdown on a background thread and
 * asks the server for a code. Submitting sends the phone number, the token from the intent and the
 * code. getLayoutId sets mctx, and initViews creates the dialogs, before initListener and initData
 * use them. Server replies arrive on the main thread and drive toasts, the loading dialog and the
 * success dialog.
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

/**
 * 悬浮窗 绑定手机号界面
 */
public class FWMobileChange2Activity extends SdkBaseActivity {
    private LinearLayout linearLayout;
    private RelativeLayout back;
    private RelativeLayout colsed;
    private RelativeLayout send_sms;
    private TextView send_sms_text;
    private EditText editText_phone;
    private EditText editText_code;
    private Button button;

    /**
     * Loop flag for the countdown thread: it stays true while counting, is cleared when the count
     * runs out, and is set back to true once the thread's loop ends.
     */
    private boolean result = true;
    /**
     * Seconds left on the countdown. It is decremented before each display, so the first label
     * shows 59, and it is reset to 60 after the loop ends.
     */
    private int time = 60;
    private int count = 0;

    private int screenHeight;
    private int screenWidth;
    private LoadingDialog loadingDialog;
    private SuccessDialog successDialog;

    /**
     * Set in getLayoutId and used for every later resource lookup, so getLayoutId must run before
     * the other setup methods.
     */
    private Context mctx;

    private Retrofit retrofit;
    private KLWSDKApi klwsdkApi;
    /**
     * Holds the raw phone text, kept current by the text watcher. Both the send-SMS and the submit
     * handlers read it.
     */
    private String phone;
    /**
     * Read from the intent extras in initData and sent unchanged with the bind request.
     */
    private String token;
    private String userid;

    //验证码
    private String code;


    @Override
    public int getLayoutId() {
        mctx = this;
        // The layout is looked up by name in the host package at runtime, so a layout with this
        // name must exist in that package's resources.
        return getResources().getIdentifier("activity_floating_window_mobile_change2", "layout", CzUtils.getPackageName(mctx));
    }

    @Override
    public void initViews() {
        // Both dialogs are built here because initListener attaches a listener to the success
        // dialog and initData positions both windows.
        loadingDialog = new LoadingDialog(mctx,"请稍等···");
        successDialog = new SuccessDialog(mctx,"绑定成功",false);

        linearLayout = (LinearLayout) findViewById(getResources().getIdentifier("fw_mobile_change2_linearLayout","id",CzUtils.getPackageName(mctx)));
        send_sms_text = (TextView) findViewById(getResources().getIdentifier("fw_mobile_change2_send_sms_text","id",CzUtils.getPackageName(mctx)));
        back = (RelativeLayout) findViewById(getResources().getIdentifier("fw_mobile_change2_back","id",CzUtils.getPackageName(mctx)));
        colsed = (RelativeLayout) findViewById(getResources().getIdentifier("fw_mobile_change2_colsed","id",CzUtils.getPackageName(mctx)));
        send_sms = (RelativeLayout) findViewById(getResources().getIdentifier("fw_mobile_change2_send_sms","id",CzUtils.getPackageName(mctx)));
        editText_phone = (EditText) findViewById(getResources().getIdentifier("fw_mobile_change2_edt_phone","id",CzUtils.getPackageName(mctx)));
        editText_code = (EditText) findViewById(getResources().getIdentifier("fw_mobile_change2_edt_code","id",CzUtils.getPackageName(mctx)));
        button = (Button) findViewById(getResources().getIdentifier("fw_mobile_change2_button","id",CzUtils.getPackageName(mctx)));
        // The button starts disabled and only the text watcher turns it on, once both fields hold
        // text.
        button.setEnabled(false);
        // One watcher serves both fields, so an edit to either field re-checks both.
        editText_code.addTextChangedListener(codeAndPhoneTextWatcher);
        editText_phone.addTextChangedListener(codeAndPhoneTextWatcher);
    }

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
                // Spaces are removed only for this check. The request still gets the raw text, so
                // "  " is rejected here, while " 138" is sent with its leading space.
                if (!editText_phone.getText().toString().replace(" ", "").equals("")){// 以防输入两个空格或多个空格
                    // The countdown starts before the request and runs whether or not the request
                    // succeeds.
                    showTime();
                    sendCode(phone);
                }else{
                    showToast("请输入需要绑定的手机号码");
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                loadingDialog.setAnimation();
                // The watcher enables the button only when both fields are non-empty, so phone and
                // code are non-empty here.
                mobileChange2(phone,token,code);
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
    public void initData() {
        // The intent must carry extras; with none, getExtras returns null and this call throws.
        token = getIntent().getExtras().getString("token");
        // The Gson converter parses replies into BaseBody, and the RxJava adapter makes the API
        // methods return Observables.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example")
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        klwsdkApi = retrofit.create(KLWSDKApi.class);

        screenHeight = CzUtils.getScreenHeight(mctx);
        screenWidth = CzUtils.getScreenWidth(mctx);
        // The cast needs the panel's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        Window window_loading = loadingDialog.getWindow();
        WindowManager.LayoutParams attributes_loading = window_loading.getAttributes();
        Window window_success = successDialog.getWindow();
        WindowManager.LayoutParams attributes_success = window_success.getAttributes();
        // Portrait: the panel becomes a square as wide as the screen, and both dialogs sit at the
        // bottom, raised by half the width minus half their height. With a width of 1080 and
        // dip2px(mctx,70) at 210, y = 540 - 105 = 435.
        if (screenWidth < screenHeight) {
            layoutParams.height = screenWidth;
            layoutParams.width = screenWidth;
            window_loading.setGravity(Gravity.BOTTOM);
            attributes_loading.x = 0;
            attributes_loading.y = screenWidth/2 - CzUtils.dip2px(mctx,70)/2;
            window_success.setGravity(Gravity.BOTTOM);
            attributes_success.x = 0;
            attributes_success.y = screenWidth/2 - CzUtils.dip2px(mctx,200)/2;
        } else {
            layoutParams.height = screenHeight;
            layoutParams.width = screenHeight;
            window_loading.setGravity(Gravity.LEFT);
            attributes_loading.x = screenHeight/2 - CzUtils.dip2px(mctx,60)/2;
            attributes_loading.y = 0;
            window_success.setGravity(Gravity.LEFT);
            attributes_success.x = screenHeight /2 - CzUtils.dip2px(mctx,270)/2;
            attributes_success.y = 0;
        }
        // The changed attributes take effect only when written back to each window.
        window_loading.setAttributes(attributes_loading);
        window_success.setAttributes(attributes_success);
        linearLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void processClick(View v) {

    }

    /**
     * On any change, refreshes the shared phone and code fields and switches the button between
     * enabled and disabled looks.
     */
    private TextWatcher codeAndPhoneTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            code = editText_code.getText().toString();
            phone = editText_phone.getText().toString();
            boolean isClickable;
            // TextUtils.isEmpty is true only for null or zero length, so a field holding only
            // spaces counts as filled here.
            if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(phone) ) {
                isClickable = true;
            } else {
                isClickable = false;
            }
            button.setEnabled(isClickable);
            if (isClickable){
                // Drawables are resolved by name: button_login for the enabled state,
                // button_login2 for the disabled one.
                button.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("button_login", "drawable", CzUtils.getPackageName(mctx))));
            }else{
                button.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("button_login2", "drawable", CzUtils.getPackageName(mctx))));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    private void sendCode(String phonenum){
        // TreeMap keeps the keys in sorted order, so the map iterates the same way every time it
        // is signed.
        SortedMap<String, String> map1 = new TreeMap<>();
        map1.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        map1.put("gameId", KSDKMsgUtil.getGameId(mctx));
        map1.put("platformCode", "klwbuy");
        // A new nonce for each request keeps two requests for the same number from carrying
        // identical parameters.
        map1.put("nonceStr", SignUtils.getUUID());
        map1.put("mobile",phonenum);
        // The map is signed with the stored key, and the map plus signature are packed into the
        // one string the API call takes.
        String params1 = SignUtils.moveBase64(map1, SignUtils.signForInspiry(map1,KSDKMsgUtil.getKey(mctx)));
        Observable<BaseBody> getSmsCode = klwsdkApi.getSmsCode(params1);
        // The network call runs on the IO scheduler and its results come back on the main thread,
        // so the callbacks can show toasts.
        getSmsCode.subscribeOn(Schedulers.io())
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
                    public void onNext(BaseBody baseBody) {
                        // Only a body with code 200 counts as success. Otherwise the server's
                        // message is shown, or a fixed text if the body is null.
                        if (baseBody != null && baseBody.getCode() == 200) {
                            showToast("验证码获取成功");
                        } else {
                            showToast(baseBody != null ? baseBody.getMessage() : "验证码获取失败");
                        }
                    }
                });
    }

    /**
     * Sends phone, token and captcha in the same signed form as sendCode. On success it stores the
     * phone locally and shows the success dialog.
     */
    private void mobileChange2(String phone,String token,String code){
        SortedMap<String, String> map1 = new TreeMap<>();
        map1.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        map1.put("gameId", KSDKMsgUtil.getGameId(mctx));
        map1.put("platformCode", "klwbuy");
        map1.put("nonceStr", SignUtils.getUUID());
        map1.put("mobile", phone);
        map1.put("token", token);
        map1.put("captcha", code);
        String params1 = SignUtils.moveBase64(map1, SignUtils.signForInspiry(map1,KSDKMsgUtil.getKey(mctx)));
        Observable<BaseBody> mobileChange2 = klwsdkApi.getMobileChange2(params1);
        mobileChange2.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBody>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        // The loading dialog is closed on the error path and on both reply paths,
                        // so it never stays on screen after the call ends.
                        loadingDialog.loaddailogClosed();
                        showToast("绑定失败，请检查当前网络！");
                    }
                    @Override
                    public void onNext(BaseBody baseBody) {
                        if (baseBody != null && baseBody.getCode() == 200) {
                            // Uses the method's phone parameter, which shadows the field, so the
                            // number that was sent is the one saved.
                            KSDKMsgUtil.saveMobile(mctx, phone);
                            loadingDialog.loaddailogClosed();
                            successDialog.show();
                        } else {
                            loadingDialog.loaddailogClosed();
                            showToast(baseBody != null ? baseBody.getMessage() : "绑定失败");
                        }
                    }
                });
    }

    /**
     * Counts down on a new thread that sleeps one second per tick and posts each label change to
     * the view, since views may only be changed on the main thread. Trace: ticks show 59, 58, … 1;
     * on the tick showing 1, time <= 1 clears result and posts "重新发送". After one more sleep the
     * loop ends, so the whole run lasts about 59 seconds.
     */
    private void showTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (result){
                    time--;
                    try {
                        send_sms_text.post(new Runnable() {
                            @Override
                            public void run() {
                                send_sms_text.setText("已发送("+time+")");
                                // Makes the send area unclickable while the countdown shows.
                                send_sms.setClickable(false);
                            }
                        });
                        if (time<=1){
                            count = 0;
                            result = false;
                            send_sms_text.post(new Runnable() {
                                @Override
                                public void run() {
                                    send_sms_text.setText("重新发送");
                                    // Makes the send area clickable again so the user can ask for
                                    // a new code.
                                    send_sms.setClickable(true);
                                }
                            });
                        }
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Resetting here lets the next tap start a fresh 60-second count.
                result = true;
                time = 60;
            }
        }).start();
    }
}
