/*
 * Shows a wallet top-up screen: it loads the balance, the preset amounts, the allowed payment
 * methods and a default amount from a signed server request, then lets the user pick a preset or
 * type an amount and pay. The shared field amount is written by the server default, the preset
 * buttons and the text watcher, and it is read by every payment path. The alipay row fetches an
 * order string and hands it to JPay. The wx row either launches a separate plugin app or opens the
 * WXPay activity, depending on the mode string the server returned. Each successful payment, and
 * each later resume of the screen, requests the wallet info again with isRefresh true, so only the
 * balance text is updated. initData uses the retrofit client, layout and dialog built by the setup
 * methods, so the views and dialog must exist before it runs.
 */
package com.zalnotec.android.tcsdk.uifloatingwindow;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalnotec.android.tcsdk.base.SdkBaseActivity;
import com.zalnotec.android.tcsdk.install.InstallApkUtil;
import com.zalnotec.android.tcsdk.mpay.JPay;
import com.zalnotec.android.tcsdk.mpay.wxpay.WXPay;
import com.zalnotec.android.tcsdk.net.KLWSDKApi;
import com.zalnotec.android.tcsdk.obj.PYALBody;
import com.zalnotec.android.tcsdk.obj.PYPNBody;
import com.zalnotec.android.tcsdk.obj.WallInfoBody;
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
 * Activity driven by the SdkBaseActivity hooks; it is the click listener for the six preset
 * buttons and the amount field, while the back, close and pay rows get their own anonymous
 * listeners.
 */
public class FWWallActivity extends SdkBaseActivity implements View.OnClickListener {

    private Context mctx;
    private RelativeLayout back;
    private RelativeLayout closed;
    private TextView textView_bal;
    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    private Button button5;
    private Button button6;
    private EditText editText;
    private RelativeLayout alipay;
    private RelativeLayout wxpay;
    private LoadingDialog loadingDialog;
    private LinearLayout linearLayout;
    private Retrofit retrofit;
    private KLWSDKApi klwsdkApi;

    /**
     * Preset amount labels from the server's comma-separated list; entry i is shown on button i+1
     * and becomes amount when that button is tapped.
     */
    private String[] mList;
    /**
     * Payment method codes from the server; "2" reveals the alipay row and "3" reveals the wx row.
     */
    private String[] pList;
    private int screenHeight;
    private int screenWidth;

    /**
     * Server-chosen mode for the wx row: "APP" launches the plugin app, "MWEB" opens WXPay. While
     * it is null or any other value, tapping the row does nothing.
     */
    private String wx;
    private String userId;
    /**
     * Amount sent with every payment; it starts as "100" and is then replaced by the server
     * default, by a preset tap or by typed text.
     */
    private String amount = "100";
    private String amount_of_money;
    /**
     * Starts true so that the first onResume skips a refresh, because initData already runs the
     * full load; every later resume only refreshes the balance.
     */
    private boolean firstVisitWXH5PayUrl = true;

    @Override
    public int getLayoutId() {
        // mctx is assigned here and then used by every resource lookup and KSDKMsgUtil call below,
        // so it stays null until this method has run.
        mctx = this;
        // The layout is found by name inside the package that CzUtils reports, not through R
        // constants; getIdentifier returns 0 when no resource matches.
        return getResources().getIdentifier("activity_floating_window_wall","layout", CzUtils.getPackageName(mctx));
    }

    @Override
    public void initViews() {
        // userId is read once and reused by every wallet and payment request on this screen.
        userId = KSDKMsgUtil.getUserId(mctx);
        loadingDialog=new LoadingDialog(mctx,"加载中···");
        linearLayout = findViewById(getResources().getIdentifier("fw_wall_linearLayout", "id",
                CzUtils.getPackageName(mctx)));
        back = findViewById(getResources().getIdentifier("fw_wall_back", "id",
                CzUtils.getPackageName(mctx)));
        closed = findViewById(getResources().getIdentifier("fw_wall_closed", "id",
                CzUtils.getPackageName(mctx)));
        textView_bal = findViewById(getResources().getIdentifier("fw_wall_textview_bal", "id",
                CzUtils.getPackageName(mctx)));
        button1 = findViewById(getResources().getIdentifier("fw_wall_button1", "id",
                CzUtils.getPackageName(mctx)));
        button2 = findViewById(getResources().getIdentifier("fw_wall_button2", "id",
                CzUtils.getPackageName(mctx)));
        button3 = findViewById(getResources().getIdentifier("fw_wall_button3", "id",
                CzUtils.getPackageName(mctx)));
        button4 = findViewById(getResources().getIdentifier("fw_wall_button4", "id",
                CzUtils.getPackageName(mctx)));
        button5 = findViewById(getResources().getIdentifier("fw_wall_button5", "id",
                CzUtils.getPackageName(mctx)));
        button6 = findViewById(getResources().getIdentifier("fw_wall_button6", "id",
                CzUtils.getPackageName(mctx)));
        alipay = findViewById(getResources().getIdentifier("fw_wall_pay_aliapy", "id",
                CzUtils.getPackageName(mctx)));
        wxpay = findViewById(getResources().getIdentifier("fw_wall_pay_wxpay", "id",
                CzUtils.getPackageName(mctx)));
        editText = findViewById(getResources().getIdentifier("fw_wall_edt_amount","id",
                CzUtils.getPackageName(mctx)));
        // Only the preset buttons and the amount field route to this class's onClick; the other
        // rows are wired in initListener.
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        // The field has two listeners: tapping it clears the preset highlight, and typing updates
        // amount through textWatcher.
        editText.setOnClickListener(this);
        editText.addTextChangedListener(textWatcher);
    }

    @Override
    public void initListener() {
        // Both the back row and the close row simply end the activity.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        closed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until the order request's callback closes it.
                loadingDialog.show();
                loadingDialog.setAnimation();
                // The current amount goes to the server as productCode, so a preset label or typed
                // text is sent exactly as it appears.
                getPyAlipayString(userId, amount);
            }
        });

        wxpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check on wx comes first in each branch, so a null mode from a failed or
                // pending load falls through both branches safely.
                if (wx != null && wx.equals("APP")) {
                    loadingDialog.show();
                    loadingDialog.setAnimation();
                    // installApk closes this dialog itself on both of its paths.
                    installApk();
                } else if (wx != null && wx.equals("MWEB")){
                    // WXPay receives the amount and the "wall" marker; when it finishes, onResume
                    // triggers the balance refresh.
                    Bundle bundle = new Bundle();
                    bundle.putString("amount", amount);
                    bundle.putString("activity", "wall");
                    jumpActivity(WXPay.class,bundle,false);
                }
            }
        });
    }

    /**
     * Left empty because clicks are handled in onClick and initListener.
     */
    @Override
    public void processClick(View v) {

    }

    @Override
    public void initData() {
        //初始化网络连接
        retrofit = new Retrofit.Builder()
                .baseUrl("https://sdk.gameplatform.example")
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();
        // Every request method goes through klwsdkApi, so no request can be made before this line
        // has run.
        klwsdkApi = retrofit.create(KLWSDKApi.class);
        screenHeight = CzUtils.getScreenHeight(mctx);
        screenWidth = CzUtils.getScreenWidth(mctx);
        // The cast requires that the panel's parent is a RelativeLayout.
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();

        //控制弹框大小
        Window window=loadingDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The panel is made a square whose side is the shorter screen dimension. For example,
        // 1080x1920 gives a 1080x1080 panel and takes this branch.
        if (screenWidth < screenHeight) {
            linearParams.height = screenWidth;
            linearParams.width = screenWidth;
            window.setGravity(Gravity.BOTTOM);
            wlp.x = 0;
            // The loading dialog is offset from the bottom edge by half the panel side minus half
            // of 70dp. If dip2px returns 210, y = 540 - 105 = 435.
            wlp.y = (screenWidth / 2) - ((CzUtils.dip2px(mctx, 70))/2);
        } else {
            linearParams.height = screenHeight;
            linearParams.width = screenHeight;
            window.setGravity(Gravity.LEFT);
            wlp.x = (screenHeight / 2) - ((CzUtils.dip2px(mctx, 60))/2);
            wlp.y = 0;
        }
        // The dialog window only picks up the changed x, y and gravity once its attributes are
        // written back.
        window.setAttributes(wlp);
        linearLayout.setLayoutParams(linearParams);
        // The dialog shown here is closed by getWallInfo's success, error or non-200 path.
        loadingDialog.show();
        loadingDialog.setAnimation();
        // isRefresh false asks for the full load, which fills the buttons, pay rows, wx mode and
        // default amount as well as the balance.
        getWallInfo(userId, false);
    }

    @Override
    protected void onResume() {
        // The first resume comes right after creation and is skipped. Returning from WXPay, the
        // plugin app or any other screen refreshes only the balance.
        if (firstVisitWXH5PayUrl) {
            firstVisitWXH5PayUrl = false;
        } else {
            getWallInfo(userId, true);
        }

        super.onResume();
    }

    /**
     * 获取钱包信息
     * @param uid
     */
    private void getWallInfo(String uid, final boolean isRefresh) {
        // A TreeMap iterates its keys in sorted order, so the fields are always handed to the
        // signer in the same sequence.
        SortedMap<String, Object> sortedMap = new TreeMap<>();
        sortedMap.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        // deviceType is always 2 in all three request builders.
        sortedMap.put("deviceType", 2);
        sortedMap.put("gameId", KSDKMsgUtil.getGameId(mctx));
        sortedMap.put("channelId", KSDKMsgUtil.getChlId(mctx));
        sortedMap.put("platformCode", "klwbuy");
        // A fresh UUID nonce is used for each request, so no two signed bodies are identical.
        sortedMap.put("nonceStr", SignUtils.getUUID());
        sortedMap.put("userId", uid);

        // The signature is computed over the sorted fields with the app key, then combined with
        // them into the single string body that the API call takes.
        String key = KSDKMsgUtil.getKey(mctx);
        String signString = SignUtils.signForInspiry(sortedMap, key);
        String wallInfoBody = SignUtils.moveBase64(sortedMap, signString);
        LoggerUtils.e("wallInfoBody", wallInfoBody);

        // The network call runs on the io scheduler, and results are delivered on the main thread
        // so the callbacks can touch views.
        klwsdkApi.getWallInfo(wallInfoBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WallInfoBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.loaddailogClosed();
                        showToast("数据加载失败，请检查当前网络");
                    }

                    @Override
                    public void onNext(WallInfoBody wallInfoBody) {
                        LoggerUtils.e("wallInfoBody",wallInfoBody.toString());
                        // Only code 200 counts as success. Any other code closes the dialog and
                        // shows the server's message.
                        if (wallInfoBody != null && wallInfoBody.getCode() == 200) {
                            // A refresh updates only the balance and leaves the buttons, pay rows
                            // and any amount the user picked unchanged.
                            if (isRefresh) {
                                textView_bal.setText(wallInfoBody.getBal());
                            } else {
                                textView_bal.setText(wallInfoBody.getBal());
                                // Splitting "10,30,50" gives three entries, which lights up
                                // buttons 1 to 3.
                                mList = wallInfoBody.getMlist().split(",");
                                pList = wallInfoBody.getPlist().split(",");
                                wx = wallInfoBody.getWx();
                                // On the full load this replaces amount with the server default,
                                // overwriting anything chosen before the response arrived.
                                amount = wallInfoBody.getAmountDefault();
                                setButton();
                                setPay();
                            }
                            loadingDialog.loaddailogClosed();
                        } else if (wallInfoBody != null) {
                            loadingDialog.loaddailogClosed();
                            showToast(wallInfoBody.getMessage());
                        }
                    }
                });
    }

    /**
     * 获取支付宝支付链接并打开支付宝支付
     * @param uid
     * @param amount
     */
    private void getPyAlipayString(String uid, String amount) {
        // Builds the same signed body as the wallet request, adding rType 1 and the amount as
        // productCode.
        SortedMap<String, Object> sortedMap = new TreeMap<>();
        sortedMap.put("deviceId",KSDKMsgUtil.getDeviceId(mctx));
        sortedMap.put("rType", 1);
        sortedMap.put("deviceType", 2);
        sortedMap.put("gameId", KSDKMsgUtil.getGameId(mctx));
        sortedMap.put("channelId", KSDKMsgUtil.getChlId(mctx));
        sortedMap.put("platformCode", "klwbuy");
        sortedMap.put("nonceStr", SignUtils.getUUID());
        sortedMap.put("userId", uid);
        sortedMap.put("productCode", amount);

        String key = KSDKMsgUtil.getKey(mctx);
        String signString = SignUtils.signForInspiry(sortedMap, key);
        String pyalBody = SignUtils.moveBase64(sortedMap, signString);

        klwsdkApi.getPyAlipayString(pyalBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PYALBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.loaddailogClosed();
                        showToast("支付请求失败，请检查当前网络");
                    }

                    @Override
                    public void onNext(PYALBody pyalBody) {
                        LoggerUtils.e("getPyAlipayString",pyalBody.toString());
                        if (pyalBody != null && pyalBody.getCode() == 200) {
                            loadingDialog.loaddailogClosed();
                            // The order string from the response is passed to JPay, and the
                            // listener reports the outcome of the payment.
                            JPay.getIntance(FWWallActivity.this).toAliPay(pyalBody.getData().getRequestString(),
                                    new JPay.JPayListener() {
                                        @Override
                                        public void onPaySuccess() {
                                            // After a successful payment the dialog reopens while
                                            // the balance is fetched again; the refresh callback
                                            // closes it.
                                            loadingDialog.show();
                                            loadingDialog.setAnimation();
                                            showToast("支付成功");
                                            getWallInfo(userId, true);
                                        }

                                        @Override
                                        public void onPayError(int code, String message) {
                                            // Error and cancel only show a toast; the balance is
                                            // left as it was.
                                            showToast("支付失败");
                                        }

                                        @Override
                                        public void onPayCancel() {
                                            showToast("支付取消");
                                        }
                                    });
                        } else if (pyalBody != null){
                            loadingDialog.loaddailogClosed();
                            showToast(pyalBody.getMessage());
                        }
                    }
                });
    }

    /**
     * Sends the same signed fields as the alipay request to a different endpoint; on success it
     * only closes the dialog, and on other codes it shows the server's message.
     */
    private void getPyNowPayString(String uid, String amount) {
        SortedMap<String, Object> sortedMap = new TreeMap<>();
        sortedMap.put("deviceId",KSDKMsgUtil.getDeviceId(mctx));
        sortedMap.put("rType", 1);
        sortedMap.put("deviceType", 2);
        sortedMap.put("gameId", KSDKMsgUtil.getGameId(mctx));
        sortedMap.put("channelId", KSDKMsgUtil.getChlId(mctx));
        sortedMap.put("platformCode", "klwbuy");
        sortedMap.put("nonceStr", SignUtils.getUUID());
        sortedMap.put("userId", uid);
        sortedMap.put("productCode", amount);

        String key = KSDKMsgUtil.getKey(mctx);
        String signString = SignUtils.signForInspiry(sortedMap, key);
        String pynpBody = SignUtils.moveBase64(sortedMap, signString);
        LoggerUtils.e("getPyAlipayString",pynpBody);
        klwsdkApi.getPyNowPayString(pynpBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PYPNBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.loaddailogClosed();
                        showToast("支付请求失败，请检查当前网络");
                    }

                    @Override
                    public void onNext(PYPNBody pypnBody) {
                        LoggerUtils.e("getPyAlipayString",pypnBody.toString());
                        if (pypnBody != null && pypnBody.getCode() == 200) {
                            loadingDialog.loaddailogClosed();
                        } else if (pypnBody != null){
                            loadingDialog.loaddailogClosed();
                            showToast(pypnBody.getMessage());
                        }
                    }
                });
    }

    /**
     * 设置按钮金额
     */
    private void setButton() {
        // Shows the first n buttons with the first n labels when n is 1 to 6. A longer list falls
        // to default and changes no button. Buttons past n keep whatever visibility the layout
        // gave them.
        switch (mList.length) {
            case 1:
                button1.setText(mList[0]);
                button1.setVisibility(View.VISIBLE);
                break;
            case 2:
                button1.setText(mList[0]);
                button1.setVisibility(View.VISIBLE);
                button2.setText(mList[1]);
                button2.setVisibility(View.VISIBLE);
                break;
            case 3:
                button1.setText(mList[0]);
                button1.setVisibility(View.VISIBLE);
                button2.setText(mList[1]);
                button2.setVisibility(View.VISIBLE);
                button3.setText(mList[2]);
                button3.setVisibility(View.VISIBLE);
                break;
            case 4:
                button1.setText(mList[0]);
                button1.setVisibility(View.VISIBLE);
                button2.setText(mList[1]);
                button2.setVisibility(View.VISIBLE);
                button3.setText(mList[2]);
                button3.setVisibility(View.VISIBLE);
                button4.setText(mList[3]);
                button4.setVisibility(View.VISIBLE);
                break;
            case 5:
                button1.setText(mList[0]);
                button1.setVisibility(View.VISIBLE);
                button2.setText(mList[1]);
                button2.setVisibility(View.VISIBLE);
                button3.setText(mList[2]);
                button3.setVisibility(View.VISIBLE);
                button4.setText(mList[3]);
                button4.setVisibility(View.VISIBLE);
                button5.setText(mList[4]);
                button5.setVisibility(View.VISIBLE);
                break;
            case 6:
                button1.setText(mList[0]);
                button1.setVisibility(View.VISIBLE);
                button2.setText(mList[1]);
                button2.setVisibility(View.VISIBLE);
                button3.setText(mList[2]);
                button3.setVisibility(View.VISIBLE);
                button4.setText(mList[3]);
                button4.setVisibility(View.VISIBLE);
                button5.setText(mList[4]);
                button5.setVisibility(View.VISIBLE);
                button6.setText(mList[5]);
                button6.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 设置支付方式
     */
    private void setPay() {
        // Each code is checked in turn. Codes other than "2" and "3" are ignored, and repeated
        // codes just set the same row visible again. Rows are only ever shown here, never hidden.
        for (int i = 0; i < pList.length; i++) {
            if (pList[i].equals("2")) {
                alipay.setVisibility(View.VISIBLE);
            } else if (pList[i].equals("3")) {
                wxpay.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // View ids are compared with ids resolved by name at runtime, because this class does not
        // use R constants for them.
        int id = v.getId();
        // Each preset branch gives the tapped button the button_wall drawable with white text,
        // resets the other five to button_wall_no with black text, and then takes that button's
        // label as amount.
        if (id == getResources().getIdentifier("fw_wall_button1", "id", CzUtils.getPackageName(mctx))) {
            button1.setBackgroundResource(getResources().getIdentifier
                    ("button_wall", "drawable", CzUtils.getPackageName(mctx)));
            button1.setTextColor(Color.WHITE);
            button2.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button2.setTextColor(Color.BLACK);
            button3.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button3.setTextColor(Color.BLACK);
            button4.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button4.setTextColor(Color.BLACK);
            button5.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button5.setTextColor(Color.BLACK);
            button6.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button6.setTextColor(Color.BLACK);
            // Clearing the field fires textWatcher, which sets amount to ""; the preset value is
            // assigned only after that, so this order must be kept.
            editText.setText("");
            editText.setCursorVisible(false);
            // The index matches the button number minus one, so button1 maps to mList[0].
            amount = mList[0];
            // The keyboard is closed because a preset was picked instead of typed text.
            hideInput();
        } else if (id == getResources().getIdentifier("fw_wall_button2", "id", CzUtils.getPackageName(mctx))) {
            button1.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button1.setTextColor(Color.BLACK);
            button2.setBackgroundResource(getResources().getIdentifier
                    ("button_wall", "drawable", CzUtils.getPackageName(mctx)));
            button2.setTextColor(Color.WHITE);
            button3.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button3.setTextColor(Color.BLACK);
            button4.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button4.setTextColor(Color.BLACK);
            button5.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button5.setTextColor(Color.BLACK);
            button6.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button6.setTextColor(Color.BLACK);
            editText.setText("");
            editText.setCursorVisible(false);
            amount = mList[1];
            hideInput();
        } else if (id == getResources().getIdentifier("fw_wall_button3", "id", CzUtils.getPackageName(mctx))) {
            button1.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button1.setTextColor(Color.BLACK);
            button2.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button2.setTextColor(Color.BLACK);
            button3.setBackgroundResource(getResources().getIdentifier
                    ("button_wall", "drawable", CzUtils.getPackageName(mctx)));
            button3.setTextColor(Color.WHITE);
            button4.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button4.setTextColor(Color.BLACK);
            button5.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button5.setTextColor(Color.BLACK);
            button6.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button6.setTextColor(Color.BLACK);
            editText.setText("");
            editText.setCursorVisible(false);
            amount = mList[2];
            hideInput();
        } else if (id == getResources().getIdentifier("fw_wall_button4", "id", CzUtils.getPackageName(mctx))) {
            button1.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button1.setTextColor(Color.BLACK);
            button2.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button2.setTextColor(Color.BLACK);
            button3.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button3.setTextColor(Color.BLACK);
            button4.setBackgroundResource(getResources().getIdentifier
                    ("button_wall", "drawable", CzUtils.getPackageName(mctx)));
            button4.setTextColor(Color.WHITE);
            button5.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button5.setTextColor(Color.BLACK);
            button6.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button6.setTextColor(Color.BLACK);
            editText.setText("");
            editText.setCursorVisible(false);
            amount = mList[3];
            hideInput();
        } else if (id == getResources().getIdentifier("fw_wall_button5", "id", CzUtils.getPackageName(mctx))) {
            button1.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button1.setTextColor(Color.BLACK);
            button2.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button2.setTextColor(Color.BLACK);
            button3.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button3.setTextColor(Color.BLACK);
            button4.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button4.setTextColor(Color.BLACK);
            button5.setBackgroundResource(getResources().getIdentifier
                    ("button_wall", "drawable", CzUtils.getPackageName(mctx)));
            button5.setTextColor(Color.WHITE);
            button6.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button6.setTextColor(Color.BLACK);
            editText.setText("");
            editText.setCursorVisible(false);
            amount = mList[4];
            hideInput();
        } else if (id == getResources().getIdentifier("fw_wall_button6", "id", CzUtils.getPackageName(mctx))) {
            button1.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button1.setTextColor(Color.BLACK);
            button2.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button2.setTextColor(Color.BLACK);
            button3.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button3.setTextColor(Color.BLACK);
            button4.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button4.setTextColor(Color.BLACK);
            button5.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button5.setTextColor(Color.BLACK);
            button6.setBackgroundResource(getResources().getIdentifier
                    ("button_wall", "drawable", CzUtils.getPackageName(mctx)));
            button6.setTextColor(Color.WHITE);
            editText.setText("");
            editText.setCursorVisible(false);
            amount = mList[5];
            hideInput();
        } else if (id == getResources().getIdentifier("fw_wall_edt_amount","id", CzUtils.getPackageName(mctx))) {
            button1.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button1.setTextColor(Color.BLACK);
            button2.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button2.setTextColor(Color.BLACK);
            button3.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button3.setTextColor(Color.BLACK);
            button4.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button4.setTextColor(Color.BLACK);
            button5.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button5.setTextColor(Color.BLACK);
            button6.setBackgroundResource(getResources().getIdentifier
                    ("button_wall_no", "drawable", CzUtils.getPackageName(mctx)));
            button6.setTextColor(Color.BLACK);
            editText.setCursorVisible(true);
        }
    }

    /**
     * 关闭软键盘
     */
    protected void hideInput() {
        // peekDecorView returns null if the window's decor has not been created yet, and in that
        // case there is no token to hide the keyboard from.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }


    // 监听pay输入情况
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // amount takes the whole current text on every edit, so clearing the field leaves
            // amount as "".
            amount = editText.getText().toString();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Request code for the storage permission prompt raised in installApk.
     */
    private static int REQUEST_PERMISSION_CODE = 1;

    // 读写权限
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @SuppressLint("WrongConstant")
    public void installApk() {
        // Branches on whether the plugin app is already installed: if it is, that app is launched
        // to pay; if not, its package is copied out of the assets.
        boolean isAppInstalled = InstallApkUtil.isAppInstall(mctx);

        if (isAppInstalled) {
            LoggerUtils.e("InstallApkLog", "发现已安装，打开支付插件");
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("activity", "com.zalnotec.android.tcsdk.uifloatingwindow.FWWallActivity");
            // The payment fields are packed as one comma-joined string in this order: device id,
            // game id, platform code, nonce, user id, channel id, amount.
            bundle.putString("data", KSDKMsgUtil.getDeviceId(mctx) +
                    "," + KSDKMsgUtil.getGameId(mctx) + "," + "klwbuy" + "," + SignUtils.getUUID() +
                    "," + userId + "," + KSDKMsgUtil.getChlId(mctx) + "," + amount);
            bundle.putString("notifyUrl", null);
            bundle.putString("packageName", CzUtils.getPackageName(mctx));
            bundle.putString("sdkkey", KSDKMsgUtil.getKey(mctx));
            intent.putExtras(bundle);
            // The activity is started by explicit package and class name, and request code 1 is
            // what onActivityResult checks for.
            intent.setClassName("com.zalnotec.pay.tcsdkwxpay", "com.zalnotec.pay.tcsdkwxpay.MainActivity");
            startActivityForResult(intent, 1);
            // The dialog closes as soon as the plugin is launched; the result handler reopens it
            // only on success.
            loadingDialog.loaddailogClosed();
        } else {
            loadingDialog.loaddailogClosed();
            // The runtime permission request only runs above Lollipop, and only when write access
            // has not been granted yet.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
                }
            }
            // requestPermissions returns without waiting for the user's answer, so the asset copy
            // runs straight away whatever the choice is.
            InstallApkUtil.copyAssetsFile(mctx);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerUtils.e("InstallApkLog","resultCode=" + resultCode + " "
                + "requestCode=" + requestCode);
        // Only a result code of 10 on request 1 is handled; any other combination is only logged.
        if (resultCode == 10 && requestCode == 1) {
            String result = data.getStringExtra("return_data");
            LoggerUtils.e("InstallApkLog", "调用者返回的数据:" + result);
            // The plugin reports its outcome as one of three fixed strings; any other value
            // matches no case and is ignored.
            switch (result) {
                case "支付成功":
                    // On success the dialog reopens and the balance is refreshed, the same as the
                    // alipay success path.
                    loadingDialog.show();
                    loadingDialog.setAnimation();
                    showToast("支付成功");
                    getWallInfo(userId, true);
                    break;
                case "支付错误":
                    showToast("支付错误");
                    break;
                case "用户取消":
                    showToast("支付取消");
                    break;
            }
        }
    }
}
