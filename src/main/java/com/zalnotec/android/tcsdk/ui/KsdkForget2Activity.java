/*
 * Second step of a password reset: it takes a token handed over from the previous step, collects a
 * new password twice and submits it to a server. A single text watcher caches both field values
 * and enables the submit button once both are non-empty. The click handler checks the two values
 * and then calls getForgetStep2. That method builds a sorted, signed parameter set, sends it
 * through Retrofit with RxJava, and handles the reply on the main thread. On success a dialog
 * appears whose buttons close the activity; on failure the button is enabled again so the user can
 * retry.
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

/**
 * @func 找回密码第二步
 */

public class KsdkForget2Activity  extends SdkBaseActivity {
    /**
     * Assigned in getLayoutId. Every later resource lookup passes it to CzUtils.getPackageName, so
     * getLayoutId must run before initViews.
     */
    private Context mctx;
    private RelativeLayout back;
    private RelativeLayout colsed;
    private EditText editText_password;
    private EditText editText_password_sure;
    private Button button_register;
    /**
     * Field texts cached by passwordTextWatcher on each edit; the click handler reads these
     * copies, not the EditTexts themselves.
     */
    private String password,password_sure;
    private KLWSDKApi klwsdkApi;
    private Retrofit retrofit;
    private LoadingDialog loadingDialog;
    /**
     * Reset token from the intent extras; it goes into the signed request unchanged.
     */
    private String token;
    @Override
    public int getLayoutId() {
        mctx=this;
        // Resources are looked up by name at runtime instead of through R constants. getIdentifier
        // returns 0 when the name does not exist in the given package.
        return getResources().getIdentifier("activity_ksdk_forget2", "layout", CzUtils.getPackageName(mctx));
    }

    @Override
    public void initViews() {
        back=(RelativeLayout) findViewById(getResources().getIdentifier("forget2_back", "id", CzUtils.getPackageName(mctx)));
        colsed=(RelativeLayout) findViewById(getResources().getIdentifier("forget2_colsed", "id", CzUtils.getPackageName(mctx)));
        editText_password=(EditText) findViewById(getResources().getIdentifier("forget2_edittext_psd", "id", CzUtils.getPackageName(mctx)));
        editText_password_sure=(EditText) findViewById(getResources().getIdentifier("forget2_edittext_psd_sure", "id", CzUtils.getPackageName(mctx)));
        button_register=(Button) findViewById(getResources().getIdentifier("forget2_button_ok", "id", CzUtils.getPackageName(mctx)));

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
                // Equality is checked first, then length. Example: "abc12" typed in both fields
                // passes the match but fails 5 >= 6, so the length toast shows. Only password is
                // measured, because at that point both values are equal.
                if(password.equals(password_sure)){//判断密码和确认密码是否一致
                    if(password.length()>=6){
                        // The button stays disabled while the request runs, which blocks repeat
                        // submissions. Only the failure paths in getForgetStep2 enable it again.
                        button_register.setEnabled(false);
                        loadingDialog.show();
                        loadingDialog.setAnimation();
                        getForgetStep2(password,password_sure);//开始请求找回密码第二步
                    }else{
                        showToast("密码不能低于6位");
                    }
                }else{
                    showToast("密码和确认密码不一致");
                }
            }
        });
    }

    @Override
    public void processClick(View view) {

    }

    @Override
    public void initData() {
        loadingDialog=new LoadingDialog(mctx,"请稍等···");
        // The log masks the token and records only whether it is empty.
        token=getIntent().getExtras().getString("token");
        LoggerUtils.i("KLWSDK", "找回密码第一步传过来的token=" + (TextUtils.isEmpty(token) ? "empty" : "***"));
        // The button starts disabled; only the watcher enables it, once both fields hold text.
        button_register.setEnabled(false);
    }

    /**
     * One watcher is attached to both fields, so editing either one re-reads both values.
     */
    private TextWatcher passwordTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            password=editText_password.getText().toString();
            password_sure=editText_password_sure.getText().toString();
            // This only checks that both fields are non-empty. Matching and the minimum length are
            // checked later, in the click handler.
            boolean Sign2 = (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(password_sure));
            button_register.setEnabled(Sign2);
            // The background drawable follows the enabled state, giving a visual cue alongside
            // setEnabled.
            if(Sign2){
                button_register
                        .setBackgroundDrawable(getResources()
                                .getDrawable(getResources().getIdentifier(
                                        "button_login", "drawable",
                                        CzUtils.getPackageName(mctx))));
            }else{
                button_register
                        .setBackgroundDrawable(getResources()
                                .getDrawable(getResources().getIdentifier(
                                        "button_login2", "drawable",
                                        CzUtils.getPackageName(mctx))));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };



    //找回密码第二步：提交新密码
    public void getForgetStep2(  String password,String password_sure) {
        // A new Retrofit client and API proxy are built on every submit; only the latest ones are
        // kept in the fields.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://sdk.sample-host.example")
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        klwsdkApi=retrofit.create(KLWSDKApi.class);

        // The TreeMap keeps the keys in sorted string order, so the signature input does not
        // depend on the order of the puts.
        SortedMap<Object, Object> sortedMap = new TreeMap<>();
        sortedMap.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        sortedMap.put("passwordType","login");
        sortedMap.put("gameId", KSDKMsgUtil.getGameId(mctx));
        sortedMap.put("platformCode", "klwbuy");
        // A new nonce is taken from SignUtils.getUUID for each request.
        sortedMap.put("nonceStr",SignUtils.getUUID());
        sortedMap.put("token",token);
        // Both passwords are sent as digests from KSDKPsdMD5Utils, never as typed.
        sortedMap.put("password", KSDKPsdMD5Utils.getMd5Value(password));
        sortedMap.put("enterPassword", KSDKPsdMD5Utils.getMd5Value(password_sure));

        // The sign is computed over the sorted map with the key from KSDKMsgUtil.getKey.
        // moveBase64 then merges the map and the sign into the single string argument of the API
        // call.
        String sign=SignUtils.signForInspiry(sortedMap,KSDKMsgUtil.getKey(mctx));
        String Parameter= SignUtils.moveBase64(sortedMap,sign);
        // The call runs on the IO scheduler and the callbacks run on the main thread, so the
        // dialog, toast and button updates below are made from the UI thread.
        klwsdkApi.getForgetSetp2(Parameter).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport or parse failures land here: the button is enabled again, the
                        // loader closes and a network toast is shown.
                        button_register.setEnabled(true);
                        loadingDialog.loaddailogClosed();
                        showToast("请求失败，请检查当前网络！");
                        LoggerUtils.i("KLWSDK","找回密码第二步onError:"+e.toString());
                    }

                    @Override
                    public void onNext(BaseBody baseBody) {
                        // Only a non-null body with code 200 counts as success. Any other code, or
                        // a null body, takes the else branch.
                        if(baseBody!=null&&baseBody.getCode()==200) {
                            LoggerUtils.i("KLWSDK","找回密码第二步成功");
                            loadingDialog.loaddailogClosed();
                            showSuccessDialog(KsdkForget2Activity.this);
                        }else{
                            button_register.setEnabled(true);
                            loadingDialog.loaddailogClosed();
                            // The message stays null when the body is null, and that null is
                            // passed to Toast as is.
                            String message = baseBody != null ? baseBody.getMessage() : null;
                            LoggerUtils.i("KLWSDK","找回密码第二步失败msg="+message);
                            Toast.makeText(mctx,message,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Both dialog actions, close and go to login, call finish, so after a successful reset neither
     * one returns to this screen.
     */
    public void showSuccessDialog(Context context){
        SuccessDialog successDialog=new SuccessDialog(context,"设置成功",true);
        successDialog.show();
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
    }
}
