/*
 * Changes the login password from a floating window. A watcher on the old, new and confirm fields
 * enables the submit button only when all three are non-empty. The click handler requires new and
 * confirm to match, then sends a signed request carrying MD5 values of the passwords. On a 200
 * reply the new password is saved locally and replaces the stored entry for the current user name
 * in the local user database. The success dialog then closes the screen. getLayoutId sets mctx,
 * and initViews creates the views and dialogs, before initListener and initData use them.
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

import com.google.gson.Gson;
import com.zalnotec.android.SQLite.SQLUserManager;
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

/**
 * 悬浮窗 修改登录密码界面
 */
public class FWPasswordEditActivity extends SdkBaseActivity {
    private LinearLayout linearLayout;
    private RelativeLayout back;
    private RelativeLayout colsed;
    private EditText editText_old_password;
    private EditText editText_new_password;
    private EditText editText_new_password_sure;
    private Button button;

    private int screenHeight;
    private int screenWidth;
    private LoadingDialog loadingDialog;
    private SuccessDialog successDialog;
    private Context mctx;

    private String userId;
    /**
     * These start as empty strings, so the equality check in the click handler never sees null
     * before any typing. The watcher overwrites all three on each edit.
     */
    private String old_psd = "";
    private String new_psd = "";
    private String suer_psd = "";

    private Retrofit retrofit;
    /**
     * Built in initData and used only by PsdEdit.
     */
    private KLWSDKApi czysdkApi;

    @Override
    public int getLayoutId() {
        // Every resource lookup below depends on this assignment, so getLayoutId must run first.
        mctx = this;
        return getResources().getIdentifier("activity_floating_window_password_edit", "layout", CzUtils.getPackageName(mctx));
    }

    @Override
    public void initViews() {
        back = (RelativeLayout) findViewById(getResources().getIdentifier("fw_password_edit_back","id",CzUtils.getPackageName(mctx)));
        colsed = (RelativeLayout) findViewById(getResources().getIdentifier("fw_password_edit_colsed","id",CzUtils.getPackageName(mctx)));
        linearLayout = (LinearLayout) findViewById(getResources().getIdentifier("fw_password_edit_linearLayout","id",CzUtils.getPackageName(mctx)));
        editText_old_password = (EditText) findViewById(getResources().getIdentifier("fw_password_edit_old","id",CzUtils.getPackageName(mctx)));
        editText_new_password = (EditText) findViewById(getResources().getIdentifier("fw_password_edit_new1","id",CzUtils.getPackageName(mctx)));
        editText_new_password_sure = (EditText) findViewById(getResources().getIdentifier("fw_password_edit_new2","id",CzUtils.getPackageName(mctx)));
        button = (Button) findViewById(getResources().getIdentifier("fw_password_edit_button","id",CzUtils.getPackageName(mctx)));
        // The button stays disabled until the watcher finds all three fields filled.
        button.setEnabled(false);
        // The dialogs are created here so that initListener can attach the close listener and
        // initData can position their windows.
        loadingDialog = new LoadingDialog(mctx,"加载中···");
        successDialog = new SuccessDialog(mctx,"修改成功",false);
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
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is exact, including case and spaces: "abc" against "abc " fails,
                // so a toast is shown and no request goes out.
                if (new_psd.equals(suer_psd)){
                    loadingDialog.show();
                    loadingDialog.setAnimation();
                    // The user id comes from locally saved data rather than from the intent.
                    PsdEdit(KSDKMsgUtil.getUserId(mctx),old_psd,new_psd);
                }else{
                    showToast("密码与确认密码不一致！");
                }
            }
        });
        successDialog.setOnColseOnClickListener(new SuccessDialog.onColseOnClickListener() {
            @Override
            public void onColseClick() {
                // The dialog is dismissed before finishing, so the activity does not close with
                // its window still showing.
                successDialog.dismiss();
                finish();
            }
        });
        // One watcher serves all three fields, so an edit to any of them re-checks all three.
        editText_old_password.addTextChangedListener(textWatcher);
        editText_new_password.addTextChangedListener(textWatcher);
        editText_new_password_sure.addTextChangedListener(textWatcher);
    }

    @Override
    public void initData() {
        retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example")
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        czysdkApi = retrofit.create(KLWSDKApi.class);

        screenHeight = CzUtils.getScreenHeight(mctx);
        screenWidth = CzUtils.getScreenWidth(mctx);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        Window window_loading = loadingDialog.getWindow();
        WindowManager.LayoutParams attributes_loading = window_loading.getAttributes();
        Window window_success = successDialog.getWindow();
        WindowManager.LayoutParams attributes_success = window_success.getAttributes();
        // Same sizing as the bind screen: in portrait the panel is a square as wide as the screen,
        // and the dialogs sit at the bottom. With a width of 720 and dip2px(mctx,200) at 400, the
        // success dialog's y = 360 - 200 = 160.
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
        window_loading.setAttributes(attributes_loading);
        window_success.setAttributes(attributes_success);
        linearLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void processClick(View v) {

    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            // All three values are read on every change to any field, so the fields always match
            // what is on screen.
            old_psd = editText_old_password.getText().toString();
            new_psd = editText_new_password.getText().toString();
            suer_psd = editText_new_password_sure.getText().toString();
            boolean Sign;
            // TextUtils.isEmpty treats only null or zero length as empty, so passwords made of
            // spaces still enable the button.
            if (!TextUtils.isEmpty(old_psd) && !TextUtils.isEmpty(new_psd)&& !TextUtils.isEmpty(suer_psd) ) {
                Sign = true;
            } else {
                Sign = false;
            }
            button.setEnabled(Sign);
            if (Sign){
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

    /**
     * Builds a sorted, signed parameter map, sends it on the IO scheduler and handles the reply on
     * the main thread.
     */
    private void PsdEdit(String userId,String oldPassword,String newPassword){
        SortedMap<String, String> map1 = new TreeMap<>();
        map1.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        map1.put("gameId", KSDKMsgUtil.getGameId(mctx));
        map1.put("platformCode", "klwbuy");
        map1.put("nonceStr", SignUtils.getUUID());
        map1.put("userId", userId);
        // A fixed passwordType of "login" marks this as a change to the login password.
        map1.put("passwordType","login");
        // Passwords are MD5-hashed before sending. The new value goes out as both password and
        // enterPassword because the click handler has already checked that the confirm text
        // matches.
        map1.put("oldPassword", KSDKPsdMD5Utils.getMd5Value(oldPassword));
        map1.put("password", KSDKPsdMD5Utils.getMd5Value(newPassword));
        map1.put("enterPassword", KSDKPsdMD5Utils.getMd5Value(newPassword));
        // Signing uses the sorted map and the stored key, and the map plus signature become the
        // single request string.
        String params1 = SignUtils.moveBase64(map1, SignUtils.signForInspiry(map1,KSDKMsgUtil.getKey(mctx)));
        Observable<BaseBody> observable = czysdkApi.getPsdEdit(params1);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBody>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        button.setEnabled(true);
                        loadingDialog.loaddailogClosed();
                        showToast("修改密码失败，请检查当前网络");
                    }
                    @Override
                    public void onNext(BaseBody userBaseBody) {
                        if (userBaseBody != null && userBaseBody.getCode() == 200) {
                            // The plain new password is saved locally, not its MD5 value.
                            KSDKMsgUtil.savePassword(mctx, newPassword);
                            SQLUserManager users = new SQLUserManager(mctx);
                            String userName = KSDKMsgUtil.getUserName(mctx);
                            // The local entry is replaced by removing it and adding it again, and
                            // only when the database already holds that user name. If it does not,
                            // nothing is added.
                            if (users.getUsers(userName).size() != 0) {
                                users.removeUser(userName);
                                users.addUser(userName, newPassword);
                            }
                            button.setEnabled(true);
                            loadingDialog.loaddailogClosed();
                            successDialog.show();
                        }else if (userBaseBody != null) {
                            button.setEnabled(true);
                            loadingDialog.loaddailogClosed();
                            showToast(userBaseBody.getMessage());
                        }
                    }
                });
    }
}
