/*
 * Runs a real-name verification screen: when a real name is already stored it shows the saved name
 * and ID number, otherwise it shows a form for name, ID number, mobile and SMS code. mctx is set
 * in getLayoutId and used by initViews, initViews fills the view fields that initListener and
 * initData read, and initData builds the API client that both network methods use, so those calls
 * must run in that order. sendCode and bindIdno each build a sorted, signed parameter string and
 * send it through Retrofit and RxJava. A successful bind saves the returned name and ID number and
 * switches the screen to the verified layout.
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
import com.zalnotec.android.tcsdk.obj.UserBindIdnoBody;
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

/**
 * 实名认证
 */
public class FWRealNameActivity extends SdkBaseActivity {



    /**
     * Built in initData; sendCode and bindIdno call klwsdkApi, so a click before initData has run
     * would reach a null field.
     */
    private Retrofit retrofit;
    private KLWSDKApi klwsdkApi;
    /**
     * Assigned in getLayoutId, which makes it the first point every resource lookup by name can
     * rely on.
     */
    private Context mctx;
    private int screenWidth;//宽
    private int screenHeight;//高
    private LoadingDialog loadingDialog;
    private LinearLayout linearLayout;//总界面
    private LinearLayout no;//未验证布局
    private LinearLayout yes;//已验证布局
    private RelativeLayout back;
    private RelativeLayout closed;//关闭按钮
    private EditText editText_phone;//手机号码
    private EditText editText_name;//姓名
    private EditText editText_sfz;//身份证
    private EditText editText_code;//验证码
    private Button send_code;//发送验证码
    private Button sure;//确定
    /**
     * name, idno and code are refreshed by textWatcher on every edit, and the confirm button
     * passes these cached values, not a fresh read of the fields, to bindIdno.
     */
    private String name;//姓名
    private String idno;//身份证号
    private String code;//验证码
    private TextView textView_name;//真实姓名
    private TextView textView_idno;//身份证号码
    /**
     * Loop flag for the countdown thread in showTime: set false when the countdown ends, then
     * restored to true once the loop exits.
     */
    private boolean result = true;
    /**
     * Seconds left in the countdown, decremented before each display and reset to 60 when the loop
     * exits.
     */
    private int time = 60;
    private int count = 0;

    /**
     * Read once in initViews and sent as userId by bindIdno.
     */
    private String userid;




    @Override
    public int getLayoutId() {
        // Set here because getLayoutId supplies the layout, so this runs before the other init
        // methods that need the context. getIdentifier looks the layout up by name in the package
        // CzUtils reports, and returns 0 when no such resource exists.
        mctx = this;
        return (getResources().getIdentifier("activity_floating_window_real_name", "layout", CzUtils.getPackageName(mctx)));
    }

    @Override
    public void initViews() {
        // All views are found by resource name at runtime rather than through generated R ids.
        userid = KSDKMsgUtil.getUserId(mctx);
        loadingDialog = new LoadingDialog(mctx, "请稍等···");
        linearLayout = (LinearLayout) findViewById(getResources().getIdentifier("fw_real_name_linearLayout", "id", CzUtils.getPackageName(mctx)));
        no = (LinearLayout) findViewById(getResources().getIdentifier("fw_real_name_no_linearLayout", "id", CzUtils.getPackageName(mctx)));
        yes = (LinearLayout) findViewById(getResources().getIdentifier("fw_real_name_yes_linearLayout", "id", CzUtils.getPackageName(mctx)));
        editText_name = (EditText) findViewById(getResources().getIdentifier("fw_real_name_edt_name", "id", CzUtils.getPackageName(mctx)));
        editText_sfz = (EditText) findViewById(getResources().getIdentifier("fw_real_name_edt_sfz", "id", CzUtils.getPackageName(mctx)));
        editText_phone = (EditText) findViewById(getResources().getIdentifier("fw_real_name_edt_phone", "id", CzUtils.getPackageName(mctx)));
        editText_code = (EditText) findViewById(getResources().getIdentifier("fw_real_name_edt_code", "id", CzUtils.getPackageName(mctx)));
        send_code = (Button) findViewById(getResources().getIdentifier("fw_real_name_edt_button_send_code", "id", CzUtils.getPackageName(mctx)));
        sure = (Button) findViewById(getResources().getIdentifier("fw_real_name_button_ok", "id", CzUtils.getPackageName(mctx)));
        textView_name = (TextView) findViewById(getResources().getIdentifier("fw_real_name_textview_realname", "id", CzUtils.getPackageName(mctx)));
        textView_idno = (TextView) findViewById(getResources().getIdentifier("fw_real_name_textview_idno", "id", CzUtils.getPackageName(mctx)));
        back = (RelativeLayout) findViewById(getResources().getIdentifier("fw_real_name_back", "id", CzUtils.getPackageName(mctx)));
        closed = (RelativeLayout) findViewById(getResources().getIdentifier("fw_real_name_closed", "id", CzUtils.getPackageName(mctx)));
    }

    @Override
    public void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FWRealNameActivity.this.finish();
            }
        });
        closed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FWRealNameActivity.this.finish();
            }
        });
        // A null or empty stored real name means not yet verified, so the form is wired; otherwise
        // only the stored details are shown.
        if (KSDKMsgUtil.getRealname(mctx) == null || KSDKMsgUtil.getRealname(mctx).equals("")) {
            yes.setVisibility(View.GONE);
            no.setVisibility(View.VISIBLE);
            // Prefills the phone field from the stored mobile, which the user can still edit
            // before sending.
            editText_phone.setText(KSDKMsgUtil.getMobile(mctx));
            // Stays disabled until textWatcher sees name, ID number and code all non-empty.
            sure.setEnabled(false);//默认不可点击
            send_code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //发送验证码
                    showTime();
                    // The countdown starts before the request is sent and runs whether or not the
                    // request succeeds; the number is read from the field at click time.
                    sendCode(editText_phone.getText().toString());
                }
            });
            // The phone field has no watcher, so enabling the confirm button depends only on name,
            // ID number and code.
            editText_name.addTextChangedListener(textWatcher);
            editText_sfz.addTextChangedListener(textWatcher);
            editText_code.addTextChangedListener(textWatcher);
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens before the request, and each result path in bindIdno's
                    // subscriber closes it.
                    loadingDialog.show();
                    loadingDialog.setAnimation();
                    //实名认证
                    bindIdno(userid, code, name, idno, editText_phone.getText().toString());
                }
            });
        } else {
            // Verified already: the form gets no listeners, only back and close work.
            setYes();
        }
    }

    @Override
    public void initData() {

        // The Gson converter and RxJava call adapter let KLWSDKApi methods return Observables of
        // parsed bodies.
        retrofit = new Retrofit.Builder()
                                .baseUrl("https://service.example")
                                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                                .build();
        klwsdkApi = retrofit.create(KLWSDKApi.class);


        // The panel is made square, sized to the shorter screen side.
        screenHeight = CzUtils.getScreenHeight(mctx);
        screenWidth = CzUtils.getScreenWidth(mctx);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Portrait example: width 1080, height 1920 gives a 1080×1080 panel; the loading dialog
        // sits at the bottom with y = 540 − dip2px(70)/2, so 435 if dip2px returns 210.
        if (screenWidth < screenHeight) {
            layoutParams.height = screenWidth;
            layoutParams.width = screenWidth;
            window.setGravity(Gravity.BOTTOM);
            attributes.x = 0;
            attributes.y = screenWidth / 2 - CzUtils.dip2px(mctx, 70) / 2;

        } else {
            // Landscape: the square uses the height, and the dialog is pinned left, offset by half
            // the height minus half of dip2px(60).
            layoutParams.height = screenHeight;
            layoutParams.width = screenHeight;
            window.setGravity(Gravity.LEFT);
            attributes.x = screenHeight / 2 - CzUtils.dip2px(mctx, 60) / 2;
            attributes.y = 0;
        }
        // Edited attributes only take effect once set back on the window.
        window.setAttributes(attributes);
        linearLayout.setLayoutParams(layoutParams);
    }


    /**
     * Reads the stored name and ID number, so callers must save them before calling it.
     */
    private void setYes() {
        yes.setVisibility(View.VISIBLE);
        no.setVisibility(View.GONE);
        textView_name.setText("真实姓名：" + KSDKMsgUtil.getRealname(mctx));
        textView_idno.setText("身份证号码：" + KSDKMsgUtil.getIdno(mctx));
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //监听文本输入字符
            name = editText_name.getText().toString();
            idno = editText_sfz.getText().toString();
            code = editText_code.getText().toString();
            boolean isCa = false;
            // TextUtils.isEmpty only checks for null or zero length, so fields holding just spaces
            // still enable the button.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idno) && !TextUtils.isEmpty(code)) {
                isCa = true;
            } else {
                isCa = false;
            }
            sure.setEnabled(isCa);
            if (isCa) {
                // The background is swapped to match the enabled state, since enabling alone does
                // not change the drawable.
                sure.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("button_login", "drawable", CzUtils.getPackageName(mctx))));
            } else {
                sure.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("button_login2", "drawable", CzUtils.getPackageName(mctx))));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            //文本输入时字符发生变化后
        }
    };


    /**
     * 验证码 - 手机号
     *
     * @param mobile
     */
    private void sendCode(String mobile) {

        // TreeMap keeps keys in sorted order, so signing and encoding see the parameters in a
        // fixed order regardless of insertion order.
        SortedMap<String, String> paramsMaps = new TreeMap<String, String>();
        paramsMaps.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        paramsMaps.put("gameId", KSDKMsgUtil.getGameId(mctx));
        paramsMaps.put("platformCode", "klwbuy");
        // A new nonce per request makes two otherwise equal requests produce different signatures.
        paramsMaps.put("nonceStr", SignUtils.getUUID());
        paramsMaps.put("mobile", mobile);
        // The signature is computed over the map with the stored key, then the map and signature
        // are combined by moveBase64 into the single string the API takes.
        String params = SignUtils.moveBase64(paramsMaps, SignUtils.signForInspiry(paramsMaps, KSDKMsgUtil.getKey(mctx)));
        // Work runs on an IO thread and results arrive on the main thread, so the subscriber can
        // show toasts directly.
        klwsdkApi
                .getSmsCode(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBody>() {

                    @Override
                    public void onError(Throwable e) {
                        showToast("验证码发送失败，请检查当前网络！");
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(BaseBody userMobileSmsCodeBody) {
                        // Only code 200 counts as success; any other code shows the server's
                        // message.
                        if (userMobileSmsCodeBody != null && userMobileSmsCodeBody.getCode() == 200) {
                            showToast("验证码获取成功");
                        } else {
                            showToast(userMobileSmsCodeBody.getMessage());
                        }
                    }
                });
    }

    /**
     * 实名认证
     *
     * @param userId
     * @param captcha
     * @param realname
     * @param idno
     * @param mobile
     */
    private void bindIdno(String userId, String captcha, String realname, String idno, String mobile) {
        // Same signing scheme as sendCode, with the user, captcha, mobile, name and ID number
        // added.
        SortedMap<String, String> paramsMaps = new TreeMap<String, String>();
        paramsMaps.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        paramsMaps.put("gameId", KSDKMsgUtil.getGameId(mctx));
        paramsMaps.put("platformCode", "klwbuy");
        paramsMaps.put("nonceStr", SignUtils.getUUID());
        paramsMaps.put("userId", userId);
        paramsMaps.put("captcha", captcha);
        paramsMaps.put("mobile", mobile);
        paramsMaps.put("realname", realname);
        paramsMaps.put("idno", idno);
        String params = SignUtils.moveBase64(paramsMaps, SignUtils.signForInspiry(paramsMaps, KSDKMsgUtil.getKey(mctx)));
        klwsdkApi
                .getBindIdno(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserBindIdnoBody>() {

                    @Override
                    public void onError(Throwable e) {
                        // Closes the dialog on network failure so the screen is not left blocked.
                        loadingDialog.loaddailogClosed();
                        showToast("实名认证失败，请检查当前网络！");
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(UserBindIdnoBody userBindIdno) {
                        if (userBindIdno != null && userBindIdno.getCode() == 200) {
                            LoggerUtils.e("UserBindIdnoBody", userBindIdno.toString() + "");
                            // Saved before setYes because setYes reads the values back from
                            // storage.
                            KSDKMsgUtil.saveRealname(mctx, userBindIdno.getData().getRealname());
                            KSDKMsgUtil.saveIdno(mctx, userBindIdno.getData().getIdno());
                            setYes();
                            loadingDialog.loaddailogClosed();
                        } else {
                            loadingDialog.loaddailogClosed();
                            showToast(userBindIdno.getMessage());
                        }
                    }
                });
    }

    /**
     * Counts down on a background thread once per second: time goes 59, 58 … 1, and at 1 the
     * button is reset to resend, about 59 seconds after the click.
     */
    private void showTime() {

        //开启子线程，不断的循环
        //循环条件是 result = true;
        //倒计时操作
        //一般为60秒。
        new Thread(new Runnable() {
            @Override
            public void run() {
                //结束条件，result = false;
                while (result) {
                    // Decrementing first means the first label shown is 59, not 60.
                    time--;
                    try {

                        //设置内容到Button上
                        send_code.post(new Runnable() {
                            @Override
                            public void run() {
                                send_code.setText("已发送(" + time + ")");
                                send_code.setClickable(false);
                                send_code.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("button_login2", "drawable", CzUtils.getPackageName(mctx))));
                            }
                        });
                        // Ends the loop on this pass; the reset post is queued after the "(1)"
                        // post, so the resend label is what remains.
                        if (time <= 1) {
                            //即将倒计时结束，重置条件
                            count = 0;
                            result = false;
                            //设置内容到Button上
                            send_code.post(new Runnable() {
                                @Override
                                public void run() {
                                    send_code.setText("重新发送");
                                    send_code.setClickable(true);
                                    send_code.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("button_login", "drawable", CzUtils.getPackageName(mctx))));
                                }
                            });
                        }
                        //线程休眠1s，就是倒计时一次
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // Interruption is only logged, and the loop keeps going while result is
                        // true.
                        e.printStackTrace();
                    }

                }
                //倒计时结束，重置条件
                result = true;
                // Restoring time and result lets the next showTime call start again from 60.
                time = 60;
            }
        }).start();
    }


    /**
     * Left empty: every click is handled by the listeners set in initListener.
     */
    @Override
    public void processClick(View v) {

    }
}
