/*
 * First step of changing the bound mobile number: the screen shows the stored number, the button
 * requests an SMS code and starts a 60-second countdown, and a complete entry in the PayPassword
 * field sends that code for verification. Both requests sign a sorted parameter map with the
 * stored key, run on the io scheduler and report back on the main thread. A successful
 * verification opens FWMobileChange2Activity with the server token. mctx is assigned in
 * getLayoutId and used by every later resource lookup, so getLayoutId has to run before initViews,
 * initListener and initData.
 */
package com.zalnotec.android.tcsdk.uifloatingwindow;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalnotec.android.tcsdk.base.SdkBaseActivity;
import com.zalnotec.android.tcsdk.net.KLWSDKApi;
import com.zalnotec.android.tcsdk.obj.BaseBody;
import com.zalnotec.android.tcsdk.obj.RegisterSetp1Body;
import com.zalnotec.android.tcsdk.tools.KSDKMsgUtil;
import com.zalnotec.android.tcsdk.tools.LoggerUtils;
import com.zalnotec.android.tcsdk.tools.SignUtils;
import com.zalnotec.android.tcsdk.ui.dialog.LoadingDialog;
import com.zalnotec.android.tcsdk.ui.view.PayPassword;
import com.zalnotec.android.tcsdk.utils.CzUtils;

import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FWMobileChange1Activity extends SdkBaseActivity{
    private Context mctx;
    private RelativeLayout back;
    private RelativeLayout colsed;
    private TextView mobile;
    private Button button;
    private PayPassword phoneCode;
    private Retrofit retrofit;
    private KLWSDKApi klwsdkApi;
    private String userid;
    /**
     * Seconds left on the resend countdown; showTime decrements it and puts it back to 60 when the
     * loop ends.
     */
    private int time=60;
    /**
     * Loop flag for the countdown thread; it goes false when the countdown finishes and is set
     * back to true after the loop exits.
     */
    private boolean result = true;
    private int count = 0;
    private LoadingDialog loadingDialog;
    private int screenHeight;
    private int screenWidth;
    private LinearLayout linearLayout;

    @Override
    public int getLayoutId() {
        mctx=this;
        // Layouts and ids are resolved by name through getIdentifier against the package name from
        // CzUtils, so no R class is referenced.
        return getResources().getIdentifier("activity_floating_window_mobile_change1","layout", CzUtils.getPackageName(mctx));
    }

    @Override
    public void initViews() {
        back= (RelativeLayout) findViewById(getResources().getIdentifier("fw_mobile_change_back","id",CzUtils.getPackageName(mctx)));
        colsed= (RelativeLayout) findViewById(getResources().getIdentifier("fw_mobile_change_colsed","id",CzUtils.getPackageName(mctx)));
        linearLayout= (LinearLayout) findViewById(getResources().getIdentifier("fw_mobile_change_linearLayout","id",CzUtils.getPackageName(mctx)));
        mobile= (TextView) findViewById(getResources().getIdentifier("fw_mobile_change_textview","id",CzUtils.getPackageName(mctx)));
        button= (Button) findViewById(getResources().getIdentifier("fw_mobile_change_button","id",CzUtils.getPackageName(mctx)));
        phoneCode= (PayPassword) findViewById(getResources().getIdentifier("fw_mobile_change_phone","id",CzUtils.getPackageName(mctx)));
        // Created here so initData can position its window and both listeners can show or close
        // it.
        loadingDialog=new LoadingDialog(mctx,"请稍等···");
    }

    @Override
    public void processClick(View v) {

    }

    @Override
    public void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FWMobileChange1Activity.this.finish();
            }
        });
        colsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FWMobileChange1Activity.this.finish();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until the countdown thread re-enables it, so only one
                // countdown thread starts per send.
                button.setEnabled(false);
                showTime();
                sendCode(userid);
            }
        });
        phoneCode.setOnInputListener(new PayPassword.OnInputListener() {
            @Override
            public void onSucess(String code) {
                // Every response path in mobileChange closes this dialog: onError and both
                // branches of onNext.
                loadingDialog.show();
                loadingDialog.setAnimation();
                mobileChange(userid,code);
            }

            @Override
            public void onInput() {

            }
        });
    }

    @Override
    public void initData() {
        mobile.setText(KSDKMsgUtil.getMobile(mctx));
        // userid is read here, after the listeners are set, so the click handlers read the field
        // when they fire rather than capturing it.
        userid=KSDKMsgUtil.getUserId(mctx);
        retrofit=new Retrofit.Builder().baseUrl("https://sdk.gameplatform.example").addConverterFactory(GsonConverterFactory.create(new Gson())).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();
        klwsdkApi=retrofit.create(KLWSDKApi.class);

        screenHeight=CzUtils.getScreenHeight(mctx);
        screenWidth=CzUtils.getScreenWidth(mctx);

        // The container is forced to a square whose side is the shorter screen dimension, and the
        // loading dialog is nudged toward its centre.
        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();

        Window window=loadingDialog.getWindow();
        WindowManager.LayoutParams windowManagerParams=window.getAttributes();
        // Portrait case, e.g. 1080x1920: the square is 1080x1080 and the dialog sits at the
        // bottom; if dip2px(70) returns 210, y = 540 - 105 = 435.
        if(screenWidth<screenHeight){
            params.height=screenWidth;
            params.width=screenWidth;
            window.setGravity(Gravity.BOTTOM);
            windowManagerParams.x = 0;
            windowManagerParams.y = (screenWidth/2 - CzUtils.dip2px(mctx,70.0F)/2);
        }else{
            params.height=screenHeight;
            params.width=screenHeight;
            window.setGravity(Gravity.LEFT);
            windowManagerParams.x = (screenHeight/2 - CzUtils.dip2px(mctx,60.0F)/2);
            windowManagerParams.y = 0;
        }
        window.setAttributes(windowManagerParams);
        linearLayout.setLayoutParams(params);

    }


    // 验证码获取
    private void sendCode(String id) {
        // TreeMap keeps the keys in natural order, so the map is iterated the same way when it is
        // signed and when it is encoded.
        SortedMap<Object, Object> parameter = new TreeMap<>();
        parameter.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        parameter.put("gameId", KSDKMsgUtil.getGameId(mctx));
        parameter.put("platformCode", "klwbuy");
        parameter.put("nonceStr", SignUtils.getUUID());
        parameter.put("userId", id);
        // The signature over the parameters and key is passed to moveBase64 together with the map,
        // and the result is the only argument to the API call.
        String moveBase64 = SignUtils.moveBase64(parameter, SignUtils.signForInspiry(parameter, KSDKMsgUtil.getKey(mctx)));
        klwsdkApi.getSmsCode(moveBase64)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                            showToast("验证码获取失败，请检查当前网络！");
                            LoggerUtils.i("KLWSDK", "验证码获取onError:" + e.toString());
                    }

                    @Override
                    public void onNext(BaseBody baseBody) {
                        // A code of 200 counts as success; any other code shows the server message
                        // as a toast.
                        if(baseBody != null && baseBody.getCode() == 200){
                            LoggerUtils.i("KLWSDK", "验证码获取成功getMessage="+baseBody.getMessage());
                            showToast("验证码获取成功");
                        }else{
                            LoggerUtils.i("KLWSDK", "验证码获取失败msg="+baseBody.getMessage());
                            showToast(baseBody.getMessage());
                        }
                    }
                });
    }


    //换绑手机号验证
    private void mobileChange(String id, String code) {
        SortedMap<Object,Object> parameter = new TreeMap<>();
        parameter.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        parameter.put("gameId", KSDKMsgUtil.getGameId(mctx));
        parameter.put("platformCode", "klwbuy");
        parameter.put("nonceStr", SignUtils.getUUID());
        parameter.put("userId", id);
        // Same fields as sendCode plus the captcha the user entered in the PayPassword field.
        parameter.put("captcha", code);
        String moveBase64 = SignUtils.moveBase64(parameter, SignUtils.signForInspiry(parameter,KSDKMsgUtil.getKey(mctx)));
        klwsdkApi.getMobileChange1(moveBase64)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RegisterSetp1Body>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast("请求失败，请检查当前网络！");
                        loadingDialog.loaddailogClosed();
                    }

                    @Override
                    public void onNext(RegisterSetp1Body registerSetp1Body) {
                        if(registerSetp1Body != null && registerSetp1Body.getCode() == 200){
                            loadingDialog.loaddailogClosed();
                            Bundle bundle=new Bundle();
                            // The token from this step is the only value handed to the second
                            // step, under the key "token".
                            bundle.putString("token",registerSetp1Body.getToken());
                            jumpActivity(FWMobileChange2Activity.class,bundle,true);
                        }else{
                            showToast(registerSetp1Body.getMessage());
                            loadingDialog.loaddailogClosed();
                        }
                    }
                });

    }


    private void showTime() {
        // The countdown runs on its own thread and sleeps between ticks; all button changes are
        // posted to the UI thread through button.post.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 每秒倒计时一次，直到 result 被置为 false
                while (result) {
                    // The value is decremented before it is shown, so the first label reads 59 and
                    // the last one reads 1.
                    time--;
                    try {
                        button.post(new Runnable() {
                            @Override
                            public void run() {
                                button.setText("已发送(" + time + ")");
                                button.setClickable(false);
                                button.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("button_login2","drawable",CzUtils.getPackageName(mctx))));
                            }
                        });
                        // When time reaches 1, the loop flag is cleared and the button is restored
                        // to its resend state; the loop still sleeps once more before it exits.
                        if (time <= 1) {
                            count = 0;
                            result = false;
                            button.post(new Runnable() {
                                @Override
                                public void run() {
                                    button.setText("重新发送");
                                    button.setEnabled(true);
                                    button.setClickable(true);
                                    button.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("button_login","drawable",CzUtils.getPackageName(mctx))));
                                }
                            });
                        }
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Resetting both fields here lets the next click start a fresh 60-second
                // countdown.
                result = true;
                time = 60;
            }
        }).start();

    }

}
