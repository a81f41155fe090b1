/*
 * Shows the saved username and a spinning indicator, then after three seconds logs in
 * automatically with the saved credentials unless the user taps the button to switch to the manual
 * login screen first. handler and runnable are shared by initData, the button listener and
 * onDestroy so that the pending login can be cancelled. The login request is a sorted parameter
 * map, signed with the stored key and folded into one string for getLogin. On success the user
 * data is saved, the listener in Delegate gets code 1001, and the activity closes or opens the
 * events screen. On error or a non-200 code it opens KsdkLoginActivity instead.
 */
package com.zalnotec.android.tcsdk.ui;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalnotec.android.tcsdk.base.SdkBaseActivity;
import com.zalnotec.android.tcsdk.call.Delegate;
import com.zalnotec.android.tcsdk.floatingview.FloatingView;
import com.zalnotec.android.tcsdk.net.KLWSDKApi;
import com.zalnotec.android.tcsdk.obj.LoginSuccessBody;
import com.zalnotec.android.tcsdk.tools.KSDKMsgUtil;
import com.zalnotec.android.tcsdk.tools.KSDKPsdMD5Utils;
import com.zalnotec.android.tcsdk.tools.LoggerUtils;
import com.zalnotec.android.tcsdk.tools.SignUtils;
import com.zalnotec.android.tcsdk.utils.CzUtils;

import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class KsdkAutoLoginActivity extends SdkBaseActivity {
    private TextView textView;
    private ImageView imageView;
    private Button button;
    private Context mctx;
    private KLWSDKApi czysdkApi;
    private Retrofit retrofit;
    private Handler handler;
    private Runnable runnable;
    private RotateAnimation rotate;

    @Override
    public int getLayoutId() {
        // mctx is assigned only here, and the other methods read it as their context, so they rely
        // on this method having run before them.
        mctx = this;
        return getResources().getIdentifier("activity_ksdk_auto_login","layout", CzUtils.getPackageName(mctx));
    }

    @Override
    public void initViews() {
        textView = (TextView) findViewById(getResources().getIdentifier("auto_login_textView","id", CzUtils.getPackageName(mctx)));
        imageView = (ImageView) findViewById(getResources().getIdentifier("auto_login_imageView","id", CzUtils.getPackageName(mctx)));
        button = (Button) findViewById(getResources().getIdentifier("auto_login_button","id", CzUtils.getPackageName(mctx)));

    }

    @Override
    public void initListener() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the delayed auto-login so it cannot start a request after the switch; if
                // the runnable has already run, this does nothing.
                handler.removeCallbacks(runnable);
                jumpActivity(KsdkLoginActivity.class,true);
            }
        });
    }


    @Override
    public void initData() {
        textView.setText("账号登录："+ KSDKMsgUtil.getUserName(mctx));
        setAnimation();
        handler = new Handler();
        // Log in automatically with the saved account after a short delay
        runnable = new Runnable() {
            @Override
            public void run() {
                // Disabling the button once the request starts stops the user from also switching
                // to manual login while it is in flight.
                button.setEnabled(false);
                LoggerUtils.e("执行了handle","执行了handle");
                sdkLogin(KSDKMsgUtil.getUserName(mctx),KSDKMsgUtil.getPassword(mctx));
            }
        };
        // The 3000 ms delay is the window in which the user can tap the button to log in with a
        // different account.
        handler.postDelayed(runnable,3000);
    }

    @Override
    public void processClick(View v) {

    }

    public void setAnimation(){
        // Pivots of 0.5 relative to the view rotate it about its own centre; the settings below
        // make it one full turn per 1000 ms, forever, at constant speed.
        rotate = new RotateAnimation(0f,360f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        LinearInterpolator line = new LinearInterpolator();
        rotate.setInterpolator(line);
        imageView.setAnimation(rotate);
    }

    public void sdkLogin(String usename, String password){
        // A new Retrofit instance and API proxy are built on each call.
        retrofit = new Retrofit.Builder().baseUrl("https://sdk.vendor.example").addConverterFactory(GsonConverterFactory.create(new Gson())).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();
        czysdkApi = retrofit.create(KLWSDKApi.class);
        // Iterating the TreeMap yields keys in ascending order (activeCode, channelId, deviceId,
        // gameId, nonceStr, password, platformCode, username), so the signing step always sees the
        // same order.
        SortedMap<String,String> params = new TreeMap<String, String>();
        params.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        params.put("gameId", KSDKMsgUtil.getGameId(mctx));
        params.put("channelId", KSDKMsgUtil.getChlId(mctx));
        params.put("platformCode", "klwbuy");
        // A fresh UUID per request makes each signed request differ even when the other values are
        // unchanged.
        params.put("nonceStr", SignUtils.getUUID());
        params.put("username", usename);
        params.put("password", KSDKPsdMD5Utils.getMd5Value(password));
        params.put("activeCode", "vendorcode");

        // The signature covers only what is in params at this point, so every parameter must be
        // put before this line.
        String sign = SignUtils.signForInspiry(params,KSDKMsgUtil.getKey(mctx));

        String dateUrl = SignUtils.moveBase64(params,sign);

        // The request runs on the io scheduler and its results arrive on the main thread, which
        // the toasts and activity switches below need.
        czysdkApi.getLogin(dateUrl).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LoginSuccessBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any network or parsing failure falls back to the manual login screen.
                        showToast("自动登录异常，请检查当前网络！");
                        jumpActivity(KsdkLoginActivity.class,true);
                    }

                    @Override
                    public void onNext(LoginSuccessBody loginSuccessBody) {
                        if(loginSuccessBody != null){
                            if(loginSuccessBody.getCode() == 200){
                                // Assumes that getData() and its getAuthInfo() are non-null
                                // whenever the code is 200.
                                KSDKMsgUtil.saveUserId(mctx,loginSuccessBody.getData().getUserId());
                                KSDKMsgUtil.saveToken(mctx,loginSuccessBody.getData().getToken());
                                KSDKMsgUtil.saveMobile(mctx,loginSuccessBody.getData().getMobile());
                                KSDKMsgUtil.saveRealname(mctx,loginSuccessBody.getData().getAuthInfo().getRealname());
                                KSDKMsgUtil.saveIdno(mctx,loginSuccessBody.getData().getAuthInfo().getIdno());
                                KSDKMsgUtil.savePayStatus(mctx, loginSuccessBody.getData().getPayStatus());
                                // Delegate.listener must have been set before this point; it
                                // receives 1001 with the user id, token, auth flag and message.
                                Delegate.listener.callback(1001,loginSuccessBody.getData().getUserId(),loginSuccessBody.getData().getToken(),loginSuccessBody.getData().getIsAuth(),loginSuccessBody.getMessage());
                                // A notice value of 0 closes the activity straight away, adding
                                // the floating view only when the suspend value is 1; any other
                                // notice value opens KsdkUpEventsActivity first.
                                if(KSDKMsgUtil.getNotice(mctx) == 0){
                                    if(KSDKMsgUtil.getSuspend(mctx) == 1){
                                        FloatingView.get().add();
                                    }
                                    finish();
                                }else {
                                    jumpActivity(KsdkUpEventsActivity.class,true);
                                    finish();
                                }
                            }else{
                                if(loginSuccessBody != null){
                                    // For a non-200 code the server's message is shown and the
                                    // user is sent to manual login; a null body does nothing, so
                                    // the spinner keeps running.
                                    Toast.makeText(mctx,loginSuccessBody.getMessage(),Toast.LENGTH_SHORT).show();
                                    jumpActivity(KsdkLoginActivity.class,true);
                                }
                            }
                        }

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending runnable so the auto-login cannot fire after the activity is
        // destroyed.
        handler.removeCallbacks(runnable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super.onKeyDown skips the default Activity handling of
        // every key press.
        return false;
    }
}
