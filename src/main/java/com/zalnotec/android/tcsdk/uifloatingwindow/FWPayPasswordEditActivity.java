/*
 * Lets a user change the payment password by requesting an SMS code and then submitting the new
 * password together with that code. initViews attaches one watcher to both the code field and the
 * password field. That watcher caches their text in code and psd and enables the submit button
 * only while both are non-empty, and the submit click sends those cached values. A tap on the SMS
 * control starts a one-second countdown thread and sends the code request at the same time. Both
 * requests build a sorted, signed parameter map and run on an IO thread, with results handled on
 * the main thread. A successful change stores the pay status and shows the success dialog, and
 * closing that dialog finishes the activity.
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
import com.zalnotec.android.tcsdk.tools.LoggerUtils;
import com.zalnotec.android.tcsdk.tools.SignUtils;
import com.zalnotec.android.tcsdk.ui.dialog.LoadingDialog;
import com.zalnotec.android.tcsdk.ui.dialog.SuccessDialog;
import com.zalnotec.android.tcsdk.utils.CzUtils;

import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FWPayPasswordEditActivity extends SdkBaseActivity {
    /**
     * Set in getLayoutId, and every later getIdentifier lookup and dialog constructor uses it, so
     * getLayoutId has to run before initViews and initData.
     */
    private Context mctx;
    private String userid;
    private EditText editText_phone;
    private EditText editText_code;
    private EditText editText_psd;
    private Button button_next;
    private RelativeLayout send_sms;
    private RelativeLayout back;
    private RelativeLayout colsed;
    private LinearLayout linearLayout;
    /**
     * Loop flag for the countdown thread. The thread clears it when the countdown ends and sets it
     * back to true on exit, so the next tap can start a new countdown.
     */
    private boolean result = true;
    /**
     * Countdown seconds. They are decremented before each display, so the first value shown is 59,
     * and the thread resets them to 60 when it exits.
     */
    private int time = 60;
    private int count = 0;
    private KLWSDKApi klwsdkApi;
    private Retrofit retrofit;
    private TextView send_sms_text;
    private LoadingDialog loadingDialog;
    private SuccessDialog successDialog;
    /**
     * Filled by the text watcher on every edit of either field, and the submit click sends these
     * cached values instead of reading the fields again.
     */
    private String code;
    private String psd;
    private int screenHeight;
    private int screenWidth;

    @Override
    public int getLayoutId() {
        mctx = this;
        // The layout is found by name at runtime, so a layout with this name must exist in the
        // package that CzUtils reports.
        return getResources().getIdentifier("activity_floating_window_pay_psd_edit", "layout", CzUtils.getPackageName(mctx));
    }

    @Override
    public void initViews() {
        send_sms_text= (TextView) findViewById(getResources().getIdentifier("fw_pay_send_sms_text", "id", CzUtils.getPackageName(mctx)));
        back = (RelativeLayout) findViewById(getResources().getIdentifier("fw_pay_password_edit_back", "id", CzUtils.getPackageName(mctx)));
        colsed = (RelativeLayout) findViewById(getResources().getIdentifier("fw_pay_password_edit_colsed", "id", CzUtils.getPackageName(mctx)));
        send_sms = (RelativeLayout) findViewById(getResources().getIdentifier("fw_pay_send_sms", "id", CzUtils.getPackageName(mctx)));
        editText_phone = (EditText) findViewById(getResources().getIdentifier("fw_pay_edittext_phone", "id", CzUtils.getPackageName(mctx)));
        editText_code = (EditText) findViewById(getResources().getIdentifier("fw_pay_edittext_code", "id", CzUtils.getPackageName(mctx)));
        editText_psd = (EditText) findViewById(getResources().getIdentifier("fw_pay_password_edit_psd", "id", CzUtils.getPackageName(mctx)));
        button_next = (Button) findViewById(getResources().getIdentifier("fw_pay_password_edit_button", "id", CzUtils.getPackageName(mctx)));
        linearLayout= (LinearLayout) findViewById(getResources().getIdentifier("fw_pay_password_edit_linearLayout", "id", CzUtils.getPackageName(mctx)));
        // One watcher serves both fields, so an edit to either one checks both of them again.
        editText_psd.addTextChangedListener(codeAndpsdTextWatcher);
        editText_code.addTextChangedListener(codeAndpsdTextWatcher);
        loadingDialog=new LoadingDialog(mctx,"请稍等···");
        successDialog=new SuccessDialog(mctx,"密码修改成功",false);

    }


    @Override
    public void initListener() {
        // The button starts disabled and only the text watcher enables it, once both the code and
        // the password are non-empty.
        button_next.setEnabled(false);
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
                // The countdown starts before the request is sent and runs whether or not the
                // request succeeds.
                showTime();
                sendCode(userid);

            }
        });

        button_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request's onNext and onError branches each close this dialog.
                loadingDialog.show();
                loadingDialog.setAnimation();
                psdPayEdit(userid,psd,code);
            }
        });

        // Closing the success dialog also finishes the activity, which ends the flow after a
        // successful change.
        successDialog.setOnColseOnClickListener(new SuccessDialog.onColseOnClickListener() {
            @Override
            public void onColseClick() {
                successDialog.dismiss();
                finish();
            }
        });

    }

    @Override
    public void initData() {
        // Only displays the stored mobile number, and neither request sends this field's content.
        editText_phone.setText(KSDKMsgUtil.getMobile(mctx));
        userid = KSDKMsgUtil.getUserId(mctx);
        // The Gson converter and the RxJava adapter let the KLWSDKApi methods return Observables
        // of parsed BaseBody objects. klwsdkApi is created only here, so both requests depend on
        // initData having run.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://api.sdk.example")
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        klwsdkApi = retrofit.create(KLWSDKApi.class);
        //适配方向问题
        screenHeight = CzUtils.getScreenHeight(mctx);
        screenWidth = CzUtils.getScreenWidth(mctx);
        // The cast assumes the panel's parent is a RelativeLayout.
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        //获取加载提示框当前属性
        Window window_loading = loadingDialog.getWindow();
        WindowManager.LayoutParams lp_loading = window_loading.getAttributes();
        //获取成功提示框当前属性
        Window window_succ = successDialog.getWindow();
        WindowManager.LayoutParams lp_succ = window_succ.getAttributes();
        // Portrait when width is less than height. The panel becomes a square whose side is the
        // shorter screen dimension, so a 1080x1920 screen gives a 1080x1080 panel.
        if (screenWidth < screenHeight) {
            //竖屏
            linearParams.height = screenWidth;
            linearParams.width = screenWidth;
            //加载提示框
            window_loading.setGravity(Gravity.BOTTOM);
            lp_loading.x = 0;
            // With bottom gravity, y lifts the dialog by half the screen width less half its 70dp
            // height. With a width of 1080 and 70dp equal to 210px, that is 540 - 105 = 435.
            lp_loading.y = screenWidth / 2 - CzUtils.dip2px(mctx, 70) / 2;
            //成功提示框
            window_succ.setGravity(Gravity.BOTTOM);
            lp_succ.x = 0;
            lp_succ.y = screenWidth / 2 - CzUtils.dip2px(mctx, 200) / 2;
        } else {
            //横屏
            linearParams.height = screenHeight;
            linearParams.width = screenHeight;
            //加载提示框
            window_loading.setGravity(Gravity.LEFT);
            // In landscape the dialogs are anchored to the left edge and moved by x. A height of
            // 1080 with 60dp equal to 180px gives 540 - 90 = 450.
            lp_loading.x = screenHeight / 2 - CzUtils.dip2px(mctx, 60) / 2;
            lp_loading.y = 0;
            //成功提示框
            window_succ.setGravity(Gravity.LEFT);
            lp_succ.x = screenHeight / 2 - CzUtils.dip2px(mctx, 270) / 2;
            lp_succ.y = 0;
        }
        // The changed attribute objects take effect only once they are written back to their
        // windows here.
        window_loading.setAttributes(lp_loading);
        window_succ.setAttributes(lp_succ);
        linearLayout.setLayoutParams(linearParams);
    }

    @Override
    public void processClick(View v) {

    }


    private TextWatcher codeAndpsdTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //判断密码和验证码不为空
            code = editText_code.getText().toString();
            psd = editText_psd.getText().toString();
            // TextUtils.isEmpty is true for null or zero length, so text made only of spaces still
            // enables the button.
            if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(psd)) {
                    button_next.setEnabled(true);
                    button_next.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("button_login", "drawable", CzUtils.getPackageName(mctx))));
                } else {
                    button_next.setEnabled(false);
                    button_next.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("button_login2", "drawable", CzUtils.getPackageName(mctx))));
                }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 获取验证码
     */
    private void sendCode(String userId) {
        // A TreeMap keeps the keys in natural order, so the signature is computed over a fixed key
        // order.
        SortedMap<Object, Object> sortedMap = new TreeMap<Object, Object>();
        String deviceId = KSDKMsgUtil.getDeviceId(mctx);
        sortedMap.put("deviceId", deviceId);
        sortedMap.put("gameId", KSDKMsgUtil.getGameId(mctx));
        sortedMap.put("platformCode", "klwbuy");
        // A fresh UUID is used as nonceStr for each request.
        sortedMap.put("nonceStr", SignUtils.getUUID());
        sortedMap.put("userId",userId);
        // The map is signed with the stored key, and moveBase64 then combines the map and the
        // signature into the single params string the API takes.
        String sign = SignUtils.signForInspiry(sortedMap, KSDKMsgUtil.getKey(mctx));
        String params = SignUtils.moveBase64(sortedMap, sign);
        // The call runs on the IO scheduler and the results are delivered on the main thread, so
        // the toasts in the callbacks touch the UI on the right thread.
        klwsdkApi.getSmsCode(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        //获取失败
                        showToast("验证码获取失败，请检查当前网络！");
                        LoggerUtils.i("KLWSDK", "验证码获取onError:" + e.toString());
                    }

                    @Override
                    public void onNext(BaseBody codeBody) {
                        // Success means a non-null body with code 200. Otherwise the server
                        // message is shown, or the fallback text when the body is null.
                        if (codeBody != null && codeBody.getCode() == 200) {
                            LoggerUtils.i("KLWSDK", "验证码获取成功getMessage=" + codeBody.getMessage());
                            showToast("验证码获取成功");
                        } else {
                            String message = codeBody != null ? codeBody.getMessage() : "验证码获取失败";
                            LoggerUtils.i("KLWSDK", "验证码获取失败msg=" + message);
                            showToast(message);
                        }
                    }
                });
    }


    /**
     * 密码修改请求
     */
    private void psdPayEdit(String userId, String psd,String code) {
        SortedMap<Object, Object> sortedMap = new TreeMap<Object, Object>();
        String deviceId = KSDKMsgUtil.getDeviceId(mctx);
        sortedMap.put("deviceId", deviceId);
        sortedMap.put("gameId", KSDKMsgUtil.getGameId(mctx));
        sortedMap.put("platformCode", "klwbuy");
        sortedMap.put("nonceStr", SignUtils.getUUID());
        sortedMap.put("userId",userId);
        // Only the MD5 value of the new password goes into the map, while the captcha is sent as
        // typed.
        sortedMap.put("password",KSDKPsdMD5Utils.getMd5Value(psd));
        sortedMap.put("captcha",code);
        String sign = SignUtils.signForInspiry(sortedMap, KSDKMsgUtil.getKey(mctx));
        String params = SignUtils.moveBase64(sortedMap, sign);
        klwsdkApi.getPsdPayEdit(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        //获取失败
                        loadingDialog.loaddailogClosed();
                        showToast("设置密码失败，请检查当前网络！");
                    }

                    @Override
                    public void onNext(BaseBody psdIsHaveBody) {
                        // The pay status 1 is stored only when the response is a non-null body
                        // with code 200.
                        if (psdIsHaveBody != null && psdIsHaveBody.getCode() == 200) {
                            KSDKMsgUtil.savePayStatus(mctx,1);
                            loadingDialog.loaddailogClosed();
                            successDialog.show();
                        } else {
                            loadingDialog.loaddailogClosed();
                            showToast(psdIsHaveBody != null ? psdIsHaveBody.getMessage() : "密码修改失败");
                        }
                    }
                });
    }

    /**
     * 倒计时
     */
    private void showTime() {
        // The countdown runs on a background thread, and each UI change is posted through
        // send_sms_text so that it runs on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (result) {
                    time--;
                    try {
                        // Each tick shows the remaining seconds and keeps the send control
                        // unclickable.
                        send_sms_text.post(new Runnable() {
                            @Override
                            public void run() {
                                send_sms_text.setText("已发送(" + time + ")");
                                send_sms.setClickable(false);

                            }
                        });
                        // At time 1 the tick has just shown "(1)". The loop then ends after its
                        // sleep, and the label reset and the re-enabling are queued. That makes 59
                        // ticks, counting from 59 down to 1.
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
                        // Each tick pauses one second. An interrupt is only printed, and the loop
                        // goes on.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The flag and the counter are restored after the loop, so a later tap starts
                // again from 60.
                result = true;
                time = 60;
            }
        }).start();
    }
}
