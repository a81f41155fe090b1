/*
 * Password login screen. It loads its layout and views by resource name and wires links to
 * registration, captcha login, password recovery and a history-user dropdown. The login button is
 * enabled only while both fields are non-empty. Clicking it disables the button, shows a loading
 * dialog and passes the cached credentials to KsdkLoginPresenterImp, which answers through the
 * KsdkMVPLoginView callbacks loginSuccess or loginFailed. Results reach the host through
 * Delegate.listener: code 1001 for success, 1002 for failure and 1003 when the user closes the
 * screen. A local broadcast receiver logs the "Result" extra of intents that sendResult sends.
 */
package com.zalnotec.android.tcsdk.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnotec.android.tcsdk.call.Delegate;
import com.zalnotec.android.tcsdk.floatingview.FloatingView;
import com.zalnotec.android.tcsdk.mvp.lmp.KsdkLoginPresenterImp;
import com.zalnotec.android.tcsdk.mvp.view.KsdkMVPLoginView;
import com.zalnotec.android.tcsdk.tools.ActivityUtils;
import com.zalnotec.android.tcsdk.tools.KSDKMsgUtil;
import com.zalnotec.android.tcsdk.tools.LoggerUtils;
import com.zalnotec.android.tcsdk.ui.dialog.HistoryUserPopWindow;
import com.zalnotec.android.tcsdk.ui.dialog.LoadingDialog;
import com.zalnotec.android.tcsdk.ui.view.UserMsgSaveLinearLayout;
import com.zalnotec.android.tcsdk.utils.CzUtils;

    /**
     * Acts as the view side of the login presenter. Only loginSuccess and loginFailed have bodies;
     * the guest and app-info callbacks are empty here.
     */
    public class KsdkLoginActivity extends Activity implements KsdkMVPLoginView {
        public LocalBroadcastManager lbm;
        public static final String LOG_TAG = "YSdkLoginActivity";
        /**
         * The same action string is used for the receiver's filter and for sendResult's intent, so
         * broadcasts sent by sendResult reach mReceiver within this process.
         */
        public static final String LOCAL_ACTION = "com.tencent.tmgp.examplegame";
        public BroadcastReceiver mReceiver;
        private Context context;
        private TextView go_reg1;
        private TextView go_captcha_login;
        private TextView go_forget1;
        private EditText edittext_Username;
        private EditText editText_psd;
        private Button button;
        private RelativeLayout relativeLayout;
        private RelativeLayout colsed;
        private KsdkLoginPresenterImp loginPresenter;
        /**
         * Cached by the text watcher on every edit. loginMethod sends these cached values rather
         * than reading the fields again.
         */
        private String username, userpassword;
        private LoadingDialog loadingDialog;
        private LoadingDialog registerLoadingDialog;
        private ImageView up_userlist;
        private RelativeLayout rel_edt;
        private UserMsgSaveLinearLayout usermsglayout;

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            //隐藏标题栏
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The layout is looked up by name in the host package instead of through R constants,
            // so a resource with this exact name must exist there; getIdentifier returns 0 when it
            // is missing.
            setContentView(getResources().getIdentifier("activity_ksdk_sdklogin", "layout", CzUtils.getPackageName(this)));
            initUiView();
            initViews();
            initData();
            //添加activity到本地的栈中，方便管理
            ActivityUtils.getInstance().attach(this);
        }
        public void initUiView(){
            relativeLayout= (RelativeLayout) findViewById(getResources().getIdentifier("login_relativeLayout","id", CzUtils.getPackageName(this)));
            go_reg1= (TextView) findViewById(getResources().getIdentifier("login_go_reg1","id", CzUtils.getPackageName(this)));
            go_captcha_login= (TextView) findViewById(getResources().getIdentifier("login_go_captcha_login","id", CzUtils.getPackageName(this)));
            edittext_Username= (EditText) findViewById(getResources().getIdentifier("login_edittext_Username","id", CzUtils.getPackageName(this)));
            editText_psd= (EditText) findViewById(getResources().getIdentifier("login_Userpsd","id", CzUtils.getPackageName(this)));
            go_forget1= (TextView) findViewById(getResources().getIdentifier("login_go_forget1","id", CzUtils.getPackageName(this)));
            button= (Button) findViewById(getResources().getIdentifier("login_OK","id", CzUtils.getPackageName(this)));
            colsed= (RelativeLayout) findViewById(getResources().getIdentifier("login_colsed","id", CzUtils.getPackageName(this)));
            up_userlist= (ImageView) findViewById(getResources().getIdentifier("login_up_userlist","id", CzUtils.getPackageName(this)));
            rel_edt= (RelativeLayout) findViewById(getResources().getIdentifier("login_relativeLayout_edt_name","id", CzUtils.getPackageName(this)));
            loadingDialog=new LoadingDialog(this,"登陆中···");
            registerLoadingDialog=new LoadingDialog(this,"注册中···");
        }
        public void initViews() {
            // The application context ties the broadcast manager to the process rather than to
            // this activity.
            lbm = LocalBroadcastManager.getInstance(getApplicationContext());
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    //处理接口回调的信息
                    LoggerUtils.i("广播，处理回调信息", intent.getExtras().getString("Result"));
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(LOCAL_ACTION);
            // Registered here and unregistered in onDestroy; the two calls must stay paired.
            lbm.registerReceiver(mReceiver, filter);
            go_reg1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The registration status was stored during activation. A status of 1 opens
                    // free registration while keeping this screen in the stack, 0 shows the stored
                    // server message, and any other value does nothing.
                    if (KSDKMsgUtil.getRegStatus(KsdkLoginActivity.this)==1){
                        Intent intent=new Intent(KsdkLoginActivity.this,KsdkFreeRegisterActivity.class);
                        startActivity(intent);
                    }else if (KSDKMsgUtil.getRegStatus(KsdkLoginActivity.this)==0) {
                        Toast.makeText(KsdkLoginActivity.this, KSDKMsgUtil.getRegMessage(KsdkLoginActivity.this), Toast.LENGTH_SHORT).show();
                    }
                    }
            });
            go_captcha_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike registration and password recovery, captcha login replaces this
                    // screen, because finish is called right after starting it.
                    Intent intent=new Intent(KsdkLoginActivity.this,KsdkCaptchaLoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            go_forget1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(KsdkLoginActivity.this,KsdkForget1Activity.class);
                    startActivity(intent);
                }
            });
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabling the button blocks repeated submissions while a request is in
                    // flight. loginFailed turns it back on, and on success the activity finishes.
                    button.setEnabled(false);
                    loadingDialog.show();
                    loadingDialog.setAnimation();
                    loginMethod();
                }
            });
            colsed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports a user cancel (1003) to the host before closing.
                    Delegate.listener.callback(1003, "", "", 0, "用户取消登录");
                    finish();
                }
            });
            up_userlist.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onClick(View view) {
                    // The keyboard is hidden first so the dropdown can open under the username
                    // row.
                    hideInput();
                    final HistoryUserPopWindow popWindow = new HistoryUserPopWindow(KsdkLoginActivity.this);
                    popWindow.showAsDropDown(rel_edt);
                    popWindow.setOnListItemClickListener(new HistoryUserPopWindow.OnListItemClickListener() {
                        @Override
                        public void OnClick(String userName, String passWord) {
                            // Setting both fields fires the shared text watcher, which refreshes
                            // the cached credentials and the button state.
                            editText_psd.setText(passWord);
                            edittext_Username.setText(userName);
                        }
                    });
                }
            });
            // Both fields share one watcher, so an edit to either one recomputes the enabled state
            // from both values.
            edittext_Username.addTextChangedListener(userNameAnduserPsdTextWatcher);
            editText_psd.addTextChangedListener(userNameAnduserPsdTextWatcher);
        }

        public void initData() {
            // The button starts disabled. initViews has already attached the watcher, so setting
            // saved credentials below fires it and enables the button only if both values are
            // non-empty.
            button.setEnabled(false);
            if (KSDKMsgUtil.getLoginState(this).equals("userlogin")){
                edittext_Username.setText(KSDKMsgUtil.getUserName(this));
                editText_psd.setText(KSDKMsgUtil.getPassword(this));
            }

            // The presenter is attached after the views exist, so its callbacks can safely touch
            // them; onDestroy detaches it.
            loginPresenter = new KsdkLoginPresenterImp();
            loginPresenter.attachView(this);
        }

        private TextWatcher userNameAnduserPsdTextWatcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                username=edittext_Username.getText().toString();
                userpassword=editText_psd.getText().toString();
                // For example, username "abc" with an empty password gives false, so the button is
                // disabled and gets the button_login2 background.
                boolean enabled=!TextUtils.isEmpty(username)&&!TextUtils.isEmpty(userpassword);
                button.setEnabled(enabled);
                if (enabled) {
                    // Each background drawable is looked up by name in the host package:
                    // button_login when enabled, button_login2 when disabled.
                    button.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("button_login","drawable", CzUtils.getPackageName(KsdkLoginActivity.this))));
                }else {
                    button.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("button_login2","drawable", CzUtils.getPackageName(KsdkLoginActivity.this))));
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        private void loginMethod(){
            loginPresenter.login(this, username,userpassword);

        }
        /**
         * 登录成功
         */
        @Override
        public void loginSuccess(String userId, String access_token, int isAuth, String message) {
            // Reports success (1001) with the user id, token and auth flag before any navigation.
            Delegate.listener.callback(1001, userId, access_token, isAuth, message);
            loadingDialog.loaddailogClosed();
            //跳转到公告界面，
            //判断是否显示悬浮球
            if (KSDKMsgUtil.getNotice(this)==0){
                if (KSDKMsgUtil.getSuspend(this)==1) {
                    FloatingView.get().add();
                }
                // The first-login screen is closed by class through ActivityUtils so the user
                // cannot navigate back to it after logging in.
                ActivityUtils.getInstance().finish(KsdkFirstLoginActivity.class);
                finish();
            }else {
                Intent intent=new Intent(this,KsdkUpEventsActivity.class);
                startActivity(intent);
                ActivityUtils.getInstance().finish(KsdkFirstLoginActivity.class);
                finish();
            }

        }

        @Override
        public void guestSuccess(final String username, final String password, final String msg) {
        }

        @Override
        public void showAppInfo(String title, String message) {
        }

        /**
         * 登录失败: msg
         */
        @Override
        public void loginFailed(String openid, String access_token, String msg) {
            // Re-enables the button, closes the loading dialog, reports the failure (1002) to the
            // host and shows the message as a toast.
            button.setEnabled(true);
            loadingDialog.loaddailogClosed();
            Delegate.listener.callback(1002, "", "", 0, msg);
            showToastTips(msg);
        }

        @Override
        public void guestFailed(String msg) {
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // Detaching the presenter pairs with attachView in initData. Unregistering the
            // receiver pairs with registerReceiver in initViews.
            loginPresenter.detachView();
            lbm.unregisterReceiver(mReceiver);
            ActivityUtils.getInstance().detach(this);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return false;
        }

        public void showToastTips(String msg) {
            Toast.makeText(KsdkLoginActivity.this, msg, Toast.LENGTH_LONG).show();

        }

        //发送广播
        public void sendResult(String str) {
            // Does nothing when lbm is null, that is, before initViews has run.
            if (lbm != null) {
                Intent intent = new Intent(LOCAL_ACTION);
                intent.putExtra("Result", str);
                Log.d(LOG_TAG, "send: " + str);
                lbm.sendBroadcast(intent);
            }
        }
        //隐藏键盘
        protected void hideInput() {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // peekDecorView returns null if the window's decor view has not been created yet,
            // hence the null check before asking for its token.
            View v = getWindow().peekDecorView();
            if (null != v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }
