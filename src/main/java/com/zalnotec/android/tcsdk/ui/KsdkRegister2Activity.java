/*
 * Second step of account registration: takes a password and its confirmation, checks them locally,
 * then sends a signed request carrying the token from the first step. One text watcher is attached
 * to both inputs. It keeps the password fields current and enables the register button only when
 * both inputs are non-empty. The click handler checks that the two match and are at least six
 * characters, then calls getRegisterStep2. That method builds a sorted parameter map, signs it,
 * and sends it on an IO thread, handling the reply on the main thread. Failure re-enables the
 * button; success shows a dialog whose actions close the activity.
 */
package com.zalnotec.android.tcsdk.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ss.android.common.lib.EventUtils;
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

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 注册第二步：设置密码
 */
public class KsdkRegister2Activity extends SdkBaseActivity {

    private RelativeLayout back;            //返回按钮
    private RelativeLayout colsed;          //X号按钮
    private EditText editText_password;    //密码
    private EditText editText_password_sure;      //确认密码
    private Button button_register;          //注册按钮
    private LoadingDialog loadingDialog;       //注册中...
    private Retrofit retrofit;              //服务变量
    private Context mctx;                   //上下文
    private KLWSDKApi klwsdkApi;
    private String token;                   //第一步注册 返回的token
    private String password;                //注册密码
    private String password_sure;           //注册确认密码

    @Override
    public int getLayoutId() {
        // mctx is assigned here and initViews reads it through CzUtils.getPackageName, so this
        // method has to run before initViews.
        mctx = this;
        // Layout and view ids are looked up by name at runtime with getIdentifier, in the package
        // CzUtils reports, instead of through R constants; an unknown name yields 0.
        return getResources().getIdentifier("activity_ksdk_sdkregister2", "layout", CzUtils.getPackageName(mctx));
    }

    @Override
    public void initViews() {
        back = (RelativeLayout) findViewById(getResources().getIdentifier("reg2_back", "id", CzUtils.getPackageName(mctx)));
        colsed = (RelativeLayout) findViewById(getResources().getIdentifier("reg2_colsed", "id", CzUtils.getPackageName(mctx)));
        editText_password = (EditText) findViewById(getResources().getIdentifier("reg2_edittext_password", "id", CzUtils.getPackageName(mctx)));
        editText_password_sure = (EditText) findViewById(getResources().getIdentifier("reg2_edittext_password_sure", "id", CzUtils.getPackageName(mctx)));
        button_register = (Button) findViewById(getResources().getIdentifier("reg2_button_register", "id", CzUtils.getPackageName(mctx)));
    }

    @Override
    public void processClick(View v) {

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

        editText_password.addTextChangedListener(passwordTextWatcher);
        editText_password_sure.addTextChangedListener(passwordTextWatcher);

        button_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // password and password_sure are set only by the text watcher, and the button is
                // enabled only after the watcher has seen both inputs non-empty. Example: "abc12"
                // typed in both fields passes this equality check but fails the length check
                // below, because 5 < 6.
                if (password.equals(password_sure)) {
                    if (password.length() >= 6) {
                        // Disabling the button blocks a second submission while the request runs;
                        // both error paths re-enable it, while the success path leaves it
                        // disabled.
                        button_register.setEnabled(false);
                        loadingDialog.show();
                        loadingDialog.setAnimation();
                        getRegisterStep2(password, password_sure);
                    } else {
                        showToast("密码不能低于6位");
                    }
                } else {
                    showToast("密码和确认密码不一致");
                }
            }
        });
    }

    @Override
    public void initData() {
        loadingDialog = new LoadingDialog(mctx, "注册中···");
        // getExtras() is read without a null check, so the starting intent must carry extras; a
        // missing token only shows up in the log line below.
        token = getIntent().getExtras().getString("token");
        LoggerUtils.i("KLWSDK", "注册第一步传过来的token" + (TextUtils.isEmpty(token) ? "为空" : "已获取"));
        // The button starts disabled until the text watcher sees both inputs filled.
        button_register.setEnabled(false);
    }

    /**
     * 验证输入的密码，能否注册
     */
    private TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both inputs are re-read on every change to either one, because this single watcher
            // is attached to both fields.
            password = editText_password.getText().toString();
            password_sure = editText_password_sure.getText().toString();

            boolean isClick = !TextUtils.isEmpty(password) && !TextUtils.isEmpty(password_sure);
            button_register.setEnabled(isClick);
            if (isClick) {
                // The background follows the enabled state: button_login when clickable,
                // button_login2 otherwise.
                button_register.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("button_login", "drawable", CzUtils.getPackageName(mctx))));
            } else {
                button_register.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("button_login2", "drawable", CzUtils.getPackageName(mctx))));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 注册第二步：设置密码，需要传递第一步返回的token
     * 参数 deviceId
     * deviceType
     * gameId
     * channelId
     * platformCode
     * nonceStr
     * token
     * password = 密码
     * enterPassword = 确认密码
     * activeCode
     * 返回状态200表示成功
     *
     * @param password   密码
     * @param newpassord 确认密码
     */
    public void getRegisterStep2(String password, String newpassord) {
        // A new Retrofit instance and API proxy are built on every call and stored in fields.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://sdk.mobilegame.example")
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        klwsdkApi = retrofit.create(KLWSDKApi.class);

        // TreeMap keeps the keys in alphabetical order (activeCode, channelId, deviceId,
        // deviceType, enterPassword, gameId, ...), so the signed input is the same whatever order
        // the puts below run in.
        final SortedMap<String, Object> sortedMap = new TreeMap<String, Object>();
        sortedMap.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));         //设备id
        sortedMap.put("deviceType", 2);                                   //设备类型
        sortedMap.put("gameId", KSDKMsgUtil.getGameId(mctx));             //游戏id
        sortedMap.put("channelId", KSDKMsgUtil.getChlId(mctx));           //渠道id
        sortedMap.put("platformCode", "klwbuy");                                  //平台代号
        // A fresh UUID on each call makes every signed request differ, even when the same password
        // is sent again.
        sortedMap.put("nonceStr", SignUtils.getUUID());                   //随机字符串
        sortedMap.put("token", token);

        // Only the values returned by KSDKPsdMD5Utils.getMd5Value are sent, not the text typed
        // into the fields.
        sortedMap.put("password", KSDKPsdMD5Utils.getMd5Value(password));  // 密码
        sortedMap.put("enterPassword", KSDKPsdMD5Utils.getMd5Value(newpassord));
        sortedMap.put("activeCode", "tcyouwan");

        // The signature uses the key from KSDKMsgUtil.getKey. moveBase64 then builds one string
        // from the map and the signature, and that string is the only argument given to
        // getReisterSetp2.
        String sign = SignUtils.signForInspiry(sortedMap, KSDKMsgUtil.getKey(mctx));     //获取签名
        sign = SignUtils.moveBase64(sortedMap, sign);

        Observable observable = klwsdkApi.getReisterSetp2(sign);
        // The request is subscribed on the IO scheduler and observed on the main thread, which the
        // callbacks need because they touch views, dialogs and toasts.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport or conversion failures arrive here rather than in onNext, so
                        // this path has to undo the disabled button and the dialog as well.
                        button_register.setEnabled(true);
                        loadingDialog.loaddailogClosed();
                        showToast("注册失败，请检查当前网络！");
                        LoggerUtils.i("KLWSDK", "注册第二步onError:" + e.toString());
                    }

                    @Override
                    public void onNext(BaseBody baseBody) {
                        // Only code 200 counts as success. Any other code shows the server's
                        // message, and a null body falls back to the fixed text.
                        if (baseBody != null && baseBody.getCode() == 200) {
                            LoggerUtils.i("KLWSDK", "注册第二步成功");
                            loadingDialog.loaddailogClosed();
                            // A registration event is recorded through EventUtils with "mobile"
                            // and true before the success dialog appears.
                            EventUtils.setRegister("mobile",true);
                            showSuccessDialog(KsdkRegister2Activity.this);
                        } else {
                            button_register.setEnabled(true);
                            loadingDialog.loaddailogClosed();
                            String message = baseBody != null ? baseBody.getMessage() : "注册失败";
                            LoggerUtils.i("KLWSDK", "注册第二步失败msg=" + message);
                            Toast.makeText(mctx, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 注册成功
     */
    public void showSuccessDialog(Context context) {
        final SuccessDialog successDialog = new SuccessDialog(context, "注册成功", true);
        // Both the close action and the go-login action simply finish this activity.
        successDialog.setOnColseOnClickListener(new SuccessDialog.onColseOnClickListener() {
            @Override
            public void onColseClick() {
                finish();
            }
        });
        successDialog.setOnGoLoginOnClickListener(new SuccessDialog.onGoLoginOnClickListener() {
            @Override
            public void onGoLoginClick() {
                finish();
            }
        });
        successDialog.show();
    }
}
