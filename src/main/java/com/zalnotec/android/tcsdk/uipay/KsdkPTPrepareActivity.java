/*
 * Shows the pre-payment screen for a purchase and runs whichever payment path the user picks.
 * initData reads the order fields and a PTPrepareBody from the launching Intent. setData works out
 * the price after coupon and discount, then compares it with the wallet balance to show either the
 * wallet password panel or the online options, and setPayMent shows only the online options the
 * server listed. Each server call builds a signed, encoded request through KLWSDKApi on an IO
 * thread and handles the reply on the main thread; the WeChat option instead hands off to a
 * separate plugin app or to WXPay. Results go to Delegate.payCallbackListener as 2001 success,
 * 2002 failure or 2003 cancel, and failed or cancelled payments also call orderCancel.
 */
package com.zalnotec.android.tcsdk.uipay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ss.android.common.lib.EventUtils;
import com.zalnotec.android.tcsdk.base.SdkBaseActivity;
import com.zalnotec.android.tcsdk.call.Delegate;
import com.zalnotec.android.tcsdk.install.InstallApkUtil;
import com.zalnotec.android.tcsdk.mpay.JPay;
import com.zalnotec.android.tcsdk.mpay.wxpay.WXPay;
import com.zalnotec.android.tcsdk.net.KLWSDKApi;
import com.zalnotec.android.tcsdk.obj.BaseBody;
import com.zalnotec.android.tcsdk.obj.PTPrepareBody;
import com.zalnotec.android.tcsdk.obj.PYALBody;
import com.zalnotec.android.tcsdk.obj.PYPNBody;
import com.zalnotec.android.tcsdk.tools.KSDKMsgUtil;
import com.zalnotec.android.tcsdk.tools.KSDKPsdMD5Utils;
import com.zalnotec.android.tcsdk.tools.LoggerUtils;
import com.zalnotec.android.tcsdk.tools.SignUtils;
import com.zalnotec.android.tcsdk.ui.dialog.LoadingDialog;
import com.zalnotec.android.tcsdk.ui.dialog.MineCPListDialog;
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

public class KsdkPTPrepareActivity extends SdkBaseActivity {
    /**
     * Request code passed to requestPermissions when installApk asks for storage access before
     * copying the plugin package.
     */
    private static int REQUEST_PERMISSION_CODE = 0x01;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Created in initData and shown by every server-backed payment action; each reply path closes
     * it with loaddailogClosed.
     */
    private LoadingDialog loadingDialog;
    private MineCPListDialog mineCPListDialog;
    private PTPrepareBody ptPrepareBody;
    private Context mctx;
    private RelativeLayout closed;
    private TextView msg;
    private TextView productName;
    private TextView cplist;
    private TextView orderAmount;
    private TextView platformAmount;
    private TextView endAmount;
    private RelativeLayout go_ailpay;
    private RelativeLayout go_wxpay;
    private RelativeLayout re_cplist;
    private RelativeLayout re_platformAmount;
    private LinearLayout pay_method_wall;
    private LinearLayout pay_method_online;
    private PayPassword passwdEditText;
    private Button button_wall_pay;
    private String serverId;
    private String serverName;
    private String productCode;
    private String cpOrderId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private int roleCreateTime;
    private String notifyUrl;
    private String extendParams;
    /**
     * Coupon amount subtracted from the product price before the discount is applied; it stays
     * 0.00 until the user picks a coupon in mineCPListDialog.
     */
    private double favorable_Price = 0.00;
    private String userID;
    private Retrofit retrofit;
    private KLWSDKApi klwsdkApi;
    /**
     * Id of the chosen coupon, or null when none is picked; it goes into every payment request and
     * the WXPay bundle as couponId, and TreeMap accepts the null value.
     */
    private String coupon_id = null;

    @Override
    public int getLayoutId() {
        // mctx is only assigned here, so initViews, initData and the handlers that read it all
        // depend on this method having run before them.
        mctx = this;
        // Resources are looked up by name in the host app's package rather than through R
        // constants; getIdentifier returns 0 when the name is missing, and findViewById(0) then
        // gives null.
        return getResources().getIdentifier("activity_ksdk_pt_prepare", "layout",
                CzUtils.getPackageName(mctx));
    }

    @Override
    public void initViews() {
        // Cached once here; every later request and the plugin hand-off use this userID, not a
        // fresh lookup.
        userID=KSDKMsgUtil.getUserId(mctx);
        closed = (RelativeLayout) findViewById(getResources().getIdentifier("pt_prepare_closed", "id",
                CzUtils.getPackageName(mctx)));
        msg = (TextView) findViewById(getResources().getIdentifier("pt_prepare_textview_msg", "id",
                CzUtils.getPackageName(mctx)));
        productName = (TextView) findViewById(getResources().getIdentifier("pt_prepare_textview_productName", "id",
                CzUtils.getPackageName(mctx)));
        cplist = (TextView) findViewById(getResources().getIdentifier("pt_prepare_textview_cplist", "id",
                CzUtils.getPackageName(mctx)));
        orderAmount = (TextView) findViewById(getResources().getIdentifier("pt_prepare_textview_orderAmount", "id",
                CzUtils.getPackageName(mctx)));
        platformAmount = (TextView) findViewById(getResources().getIdentifier("pt_prepare_textview_platformAmount", "id",
                CzUtils.getPackageName(mctx)));
        endAmount = (TextView) findViewById(getResources().getIdentifier("pt_prepare_textview_endAmount", "id",
                CzUtils.getPackageName(mctx)));
        re_cplist = (RelativeLayout) findViewById(getResources().getIdentifier("pt_prepare_relativelayout_cplist", "id",
                CzUtils.getPackageName(mctx)));
        re_platformAmount = (RelativeLayout) findViewById(getResources().getIdentifier("pt_prepare_relativelayout_platformAmount", "id",
                CzUtils.getPackageName(mctx)));
        pay_method_wall = (LinearLayout) findViewById(getResources().getIdentifier("pt_prepare_pay_method_wall", "id",
                CzUtils.getPackageName(mctx)));
        pay_method_online = (LinearLayout) findViewById(getResources().getIdentifier("pt_prepare_pay_method_online", "id",
                CzUtils.getPackageName(mctx)));
        go_ailpay = (RelativeLayout) findViewById(getResources().getIdentifier("pt_prepare_pay_go_ailpay", "id",
                CzUtils.getPackageName(mctx)));
        go_wxpay = (RelativeLayout) findViewById(getResources().getIdentifier("pt_prepare_pay_go_wxpay", "id",
                CzUtils.getPackageName(mctx)));
        passwdEditText = (PayPassword) findViewById(getResources().getIdentifier("pt_prepare_editview_password", "id",
                CzUtils.getPackageName(mctx)));
        button_wall_pay = (Button) findViewById(getResources().getIdentifier("pt_prepare_button_wallpay", "id",
                CzUtils.getPackageName(mctx)));
        // One Retrofit instance is built per activity, with Gson for response bodies and the
        // RxJava adapter so KLWSDKApi calls return Observables that the payment methods subscribe
        // to.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://sdk.example")
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        klwsdkApi = retrofit.create(KLWSDKApi.class);
    }

    @Override
    public void initListener() {
        closed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the screen counts as a user cancel, so the caller gets 2003 before the
                // activity finishes.
                Delegate.payCallbackListener.callback(2003, "用户取消支付");
                finish();
            }
        });
        re_cplist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created in initData; when the coupon list is empty, setData
                // disables this row so the click never fires.
                mineCPListDialog.show();
            }
        });
        go_ailpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                loadingDialog.setAnimation();
                // The dialog stays up until getPyAlipayString's reply or error closes it.
                getPyAlipayString(userID);
            }
        });

        go_wxpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A wx value of exactly "APP" routes to the external plugin app; null or any other
                // value falls through to the in-SDK WXPay screen with the same order data.
                if (null != ptPrepareBody.getData().getWx() && ptPrepareBody.getData().getWx().equals("APP")) {
                    loadingDialog.show();
                    loadingDialog.setAnimation();
                    installApk();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("serverId", serverId);
                    bundle.putString("serverName", serverName);
                    bundle.putString("productCode", productCode);
                    bundle.putString("cpOrderId", cpOrderId);
                    bundle.putString("roleId", roleId);
                    bundle.putString("roleName", roleName);
                    bundle.putString("roleLevel", roleLevel);
                    bundle.putString("notifyUrl", notifyUrl);
                    // The current coupon_id is passed, so a coupon chosen before this tap carries
                    // over to WXPay.
                    bundle.putString("couponId", coupon_id);
                    // Marks the caller as this prepare screen for WXPay.
                    bundle.putString("activity", "prepare");
                    bundle.putString("extendParams", extendParams);
                    bundle.putInt("roleCreateTime", roleCreateTime);
                    jumpActivity(WXPay.class, bundle, false);
                }
            }
        });

        // Fires once the user has finished entering the wallet password in the PayPassword view;
        // psd is hashed inside payPYPlatform before it is sent.
        passwdEditText.setOnInputListener(new PayPassword.OnInputListener() {
            @Override
            public void onSucess(String psd) {
                loadingDialog.show();
                loadingDialog.setAnimation();
                payPYPlatform(userID, psd);
            }

            @Override
            public void onInput() {

            }
        });
    }

    @Override
    public void initData() {
        // Extras must be present and must hold a PTPrepareBody under "ptPrepareBody"; the first
        // data access would otherwise fail on null.
        Bundle extras = getIntent().getExtras();
        serverId = extras.getString("serverId");
        serverName = extras.getString("serverName");
        productCode = extras.getString("productCode");
        cpOrderId = extras.getString("cpOrderId");
        roleId = extras.getString("roleId");
        roleName = extras.getString("roleName");
        roleLevel = extras.getString("roleLevel");
        // roleCreateTime falls back to 0 when the caller did not supply it; the other strings
        // become null when absent.
        roleCreateTime = extras.getInt("roleCreateTime",0);
        notifyUrl = extras.getString("notifyUrl");
        extendParams = extras.getString("extendParams");
        ptPrepareBody = (PTPrepareBody) extras.getSerializable("ptPrepareBody");
        LoggerUtils.e("ptPrepareBody", ptPrepareBody.toString());
        loadingDialog = new LoadingDialog(mctx, "加载中···");
        // The dialog gets the server's coupon list; the position returned in onUseCPClick indexes
        // this same list.
        mineCPListDialog = new MineCPListDialog(mctx, ptPrepareBody.getData().getCoupon());
        mineCPListDialog.setOnUseCPOnClickListener(new MineCPListDialog.onUseCPOnClickListener() {
            @Override
            public void onUseCPClick(int position) {
                // Amount arrives as a string and is parsed with Double.valueOf; a non-numeric
                // value would throw NumberFormatException here.
                favorable_Price = Double.valueOf(ptPrepareBody.getData().getCoupon().get(position).getAmount());
                coupon_id = String.valueOf(ptPrepareBody.getData().getCoupon().get(position).getId());
                // setData recomputes the totals with the new coupon and also rewrites cplist to
                // the "N available" text.
                setData();
                // Runs after setData so the chosen coupon's title replaces the count text that
                // setData just wrote.
                cplist.setText(ptPrepareBody.getData().getCoupon().get(position).getTitle());
                mineCPListDialog.dismiss();
            }
        });
        // First render with favorable_Price 0.00; setPayMent then reveals the online options the
        // server allows.
        setData();
        setPayMent();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Reports 2003 and does not consume the key, so super still handles Back and normally
            // closes the activity.
            Delegate.payCallbackListener.callback(2003, "用户取消支付");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void processClick(View v) {
    }

    /**
     * plist is a comma-separated list of method codes: "2" reveals go_ailpay and "3" reveals
     * go_wxpay. For "2,3" both show; for "1" neither shows, so these views stay at whatever
     * visibility the layout gives them.
     */
    private void setPayMent() {
        for (int i = 0; i < ptPrepareBody.getData().getPlist().split(",").length; i++) {
            if (ptPrepareBody.getData().getPlist().split(",")[i].equals("2")) {
                go_ailpay.setVisibility(View.VISIBLE);
            } else if (ptPrepareBody.getData().getPlist().split(",")[i].equals("3")) {
                go_wxpay.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void setData() {
//账户余额相关拦截：
//如果账户余额为null，则隐藏余额栏位。
//账户余额不小于应付金额，则显示钱包支付。
//账户余额小于应付金额或为null，则显示在线支付(微信、支付宝)。
        productName.setText(ptPrepareBody.getData().getProductName() + "(价格" +
                ptPrepareBody.getData().getAmount() + "元)");
        // No coupon list hides the row; an empty list shows it with the count but disables clicks.
        if (ptPrepareBody.getData().getCoupon() == null) {
            re_cplist.setVisibility(View.GONE);
        } else {
            re_cplist.setVisibility(View.VISIBLE);
            cplist.setText(ptPrepareBody.getData().getCouponCount() + "张可用");
            if (ptPrepareBody.getData().getCoupon().size() == 0) {
                re_cplist.setEnabled(false);
            } else {
                re_cplist.setEnabled(true);
            }
        }
        // Payable = (amount − favorable_Price) / 10 × discount, where discount is on a 10 scale.
        // Example: amount "100", coupon 10, discount 8 gives (100 − 10) / 10 × 8 = 72.00, shown as
        // "72.00元(8折)".
        orderAmount.setText(String.format("%.2f", ((Double.valueOf(ptPrepareBody.getData().getAmount()) -
                favorable_Price) / 10 * ptPrepareBody.getData().getDiscount())) +
                "元(" + ptPrepareBody.getData().getDiscount() + "折)");
        if (ptPrepareBody.getData().getPlatformAmount() == null) {
            re_platformAmount.setVisibility(View.GONE);
        } else {
            re_platformAmount.setVisibility(View.VISIBLE);
            platformAmount.setText(ptPrepareBody.getData().getPlatformAmount() + "元");
        }

        // With the example payable of 72.00, a balance of 80 takes this branch: nothing is left to
        // pay online and the wallet password panel is shown.
        if (ptPrepareBody.getData().getPlatformAmount() != null && Double.valueOf(ptPrepareBody.getData().getPlatformAmount()) >=
                ((Double.valueOf(ptPrepareBody.getData().getAmount()) - favorable_Price) / 10 *
                        ptPrepareBody.getData().getDiscount())) {
            endAmount.setText("0.00元");
            msg.setText("购买费用从钱包扣除");
            pay_method_wall.setVisibility(View.VISIBLE);
            pay_method_online.setVisibility(View.GONE);
        } else if (ptPrepareBody.getData().getPlatformAmount() != null && Double.valueOf(ptPrepareBody.getData().getPlatformAmount()) <
                ((Double.valueOf(ptPrepareBody.getData().getAmount()) - favorable_Price) / 10 * ptPrepareBody.getData().getDiscount())) {
            endAmount.setText(String.format("%.2f", ((Double.valueOf(ptPrepareBody.getData().getAmount()) -
                    favorable_Price) / 10 * ptPrepareBody.getData().getDiscount()) -
                    Double.valueOf(ptPrepareBody.getData().getPlatformAmount())) + "元");
            msg.setText("钱包余额不足");
            pay_method_wall.setVisibility(View.GONE);
            pay_method_online.setVisibility(View.VISIBLE);
        } else {
            endAmount.setText(String.format("%.2f", ((Double.valueOf(ptPrepareBody.getData().getAmount()) -
                    favorable_Price) / 10 * ptPrepareBody.getData().getDiscount())) + "元");
            msg.setText("钱包余额不足");
            pay_method_wall.setVisibility(View.GONE);
            pay_method_online.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("WrongConstant")
    public void installApk() {
        // If the plugin is already installed, it is started with the order data; otherwise its
        // package is copied out of assets.
        if (InstallApkUtil.isAppInstall(mctx)) {
            LoggerUtils.e("InstallApkLog", "发现已安装，打开支付插件");
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("activity", "com.zalnotec.android.tcsdk.uipay.KsdkPTPrepareActivity");
            // Fifteen values joined by commas in fixed order: device, game, server id and name,
            // the platform code, a fresh nonce, user, channel, product, config, CP order, role id,
            // name and level, then coupon. The receiver reads them by position, so this order must
            // not change.
            bundle.putString("data", KSDKMsgUtil.getDeviceId(mctx) + "," + KSDKMsgUtil.getGameId(mctx) + "," +
                    serverId + "," + serverName + "," +
                    "klwbuy" + "," + SignUtils.getUUID() + "," + userID + "," + KSDKMsgUtil.getChlId(mctx) +
                    "," + productCode + "," + KSDKMsgUtil.getConfigid(mctx) + "," + cpOrderId + "," + roleId +
                    "," + roleName + "," + roleLevel + "," + coupon_id);
            bundle.putString("notifyUrl", notifyUrl);
            bundle.putString("extendParams", extendParams);
            bundle.putString("packageName", CzUtils.getPackageName(mctx));
            // The signing key travels in the extras so the plugin can sign its own requests with
            // it.
            bundle.putString("sdkkey", KSDKMsgUtil.getKey(mctx));
            intent.putExtras(bundle);
            intent.setClassName("com.zalnotec.pay.tcsdkwxpay", "com.zalnotec.pay.tcsdkwxpay.MainActivity");
            // Request code 1 is matched in onActivityResult together with result code 10.
            startActivityForResult(intent, 1);
            loadingDialog.loaddailogClosed();
        } else {
            loadingDialog.loaddailogClosed();
            // The permission request is asynchronous; copyAssetsFile below runs in this same call
            // whatever the user answers.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
                }
            }
            InstallApkUtil.copyAssetsFile(mctx);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the plugin's reply counts: request code 1 from installApk and result code 10. Any
        // other combination is passed straight to super.
        if (resultCode == 10 && requestCode == 1) {
            LoggerUtils.e("InstallApkLog", "onActivityResult2");
            String return_data = data.getStringExtra("return_data");
            LoggerUtils.e("InstallApkLog", "调用者返回的数据:" + return_data);
            // The plugin reports its outcome as one of three fixed strings; any other string
            // matches no case and nothing is reported to the caller.
            switch (return_data) {
                case "支付成功":
                    // The purchase event is reported only when getAdsSyncStatus returns 1.
                    if (KSDKMsgUtil.getAdsSyncStatus(mctx) == 1) {
                        LoggerUtils.i("KLWSDK支付", "上报的预定义事件");
                        EventUtils.setPurchase(null, productCode,
                                null, 1, null,
                                null, true, 1);
                    }
                    Delegate.payCallbackListener.callback(2001, "支付成功");
                    showToast("支付成功");
                    finish();
                    break;
                case "支付错误":
                    Delegate.payCallbackListener.callback(2002, "支付失败");
                    showToast("支付失败");
                    // On failure or cancel the activity stays open so the user can retry with
                    // another method, and a cancel request goes to the server.
                    orderCancel(userID, coupon_id);
                    break;
                case "用户取消":
                    Delegate.payCallbackListener.callback(2003, "支付取消");
                    showToast("支付取消");
                    orderCancel(userID, coupon_id);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the server for an order string for the "2" method. Fields go into a TreeMap, which
     * iterates keys in ascending order, so signing and encoding see the same order whatever order
     * the puts run in. The signature uses the app key, and moveBase64 packs map and signature into
     * the single string that KLWSDKApi sends.
     */
    private void getPyAlipayString(String userId) {
        SortedMap<String, Object> map = new TreeMap();
        map.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        map.put("rType", 2);
        map.put("deviceType", 2);
        map.put("gameId", KSDKMsgUtil.getGameId(mctx));
        map.put("channelId", KSDKMsgUtil.getChlId(mctx));
        map.put("platformCode", "klwbuy");
        map.put("nonceStr", SignUtils.getUUID());
        map.put("userId", userId);
        map.put("productCode", productCode);
        map.put("serverId", serverId);
        map.put("serverName", serverName);
        map.put("configId", KSDKMsgUtil.getConfigid(mctx));
        map.put("cpOrderId", cpOrderId);
        map.put("roleId", roleId);
        map.put("roleName", roleName);
        map.put("roleLevel", roleLevel);
        // Unlike payPYPlatform, this request also carries rType and roleCreateTime.
        map.put("roleCreateTime", roleCreateTime);
        map.put("notifyUrl", notifyUrl);
        map.put("extendParams", extendParams);
        map.put("couponId", coupon_id);
        String sign = SignUtils.signForInspiry(map, KSDKMsgUtil.getKey(mctx));
        String moveBase64 = SignUtils.moveBase64(map, sign);
        LoggerUtils.e("getPyAlipayString", moveBase64);
        LoggerUtils.e("getPyAlipayString", cpOrderId);
        // The network call runs on the IO scheduler and the result is delivered on the main
        // thread, so the Subscriber callbacks may touch views and dialogs.
        klwsdkApi.getPyAlipayString(moveBase64)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PYALBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport or parse failures close the dialog and show a network hint;
                        // the caller is not notified and the screen stays open.
                        loadingDialog.loaddailogClosed();
                        showToast("支付请求失败，请检查当前网络");
                    }

                    @Override
                    public void onNext(PYALBody pyalBody) {
                        // Only code 200 starts the payment SDK; any other code closes the dialog
                        // and shows the server's message.
                        if (pyalBody != null && pyalBody.getCode() == 200) {
                            loadingDialog.loaddailogClosed();
                            // requestString from the reply is handed to JPay, and the listener
                            // below receives the outcome of that payment.
                            JPay.getIntance(KsdkPTPrepareActivity.this).toAliPay(pyalBody.getData().getRequestString(), new JPay.JPayListener() {
                                @Override
                                public void onPaySuccess() {
                                    if (KSDKMsgUtil.getAdsSyncStatus(mctx) == 1) {
                                        if (KSDKMsgUtil.getAdsSyncStatus(mctx) == 1) {
                                            LoggerUtils.i("KLWSDK支付", "上报的预定义事件");
                                            EventUtils.setPurchase(null, productCode,
                                                    null, 1, null,
                                                    null, true, 1);
                                        }
                                    }
                                    Delegate.payCallbackListener.callback(2001, "支付成功");
                                    showToast("支付成功");
                                    finish();
                                }

                                @Override
                                public void onPayError(int code, String errmsg) {
                                    Delegate.payCallbackListener.callback(2002, "支付失败" + errmsg);
                                    showToast("支付失败");
                                    // Cancellation uses the outTradeNo issued in this reply, so
                                    // the server can tie it to the order it just created.
                                    orderCancel(userId, pyalBody.getData().getOutTradeNo());
                                }

                                @Override
                                public void onPayCancel() {
                                    Delegate.payCallbackListener.callback(2003, "支付取消");
                                    showToast("支付取消");
                                    orderCancel(userId, pyalBody.getData().getOutTradeNo());
                                }
                            });
                        } else if (pyalBody != null) {
                            loadingDialog.loaddailogClosed();
                            showToast(pyalBody.getMessage());
                        }
                    }
                });
    }

    private void getPyNowPayString(String userId) {
        SortedMap<String, Object> map = new TreeMap();
        map.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        map.put("rType", 2);
        map.put("deviceType", 2);
        map.put("gameId", KSDKMsgUtil.getGameId(mctx));
        map.put("channelId", KSDKMsgUtil.getChlId(mctx));
        map.put("platformCode", "klwbuy");
        map.put("nonceStr", SignUtils.getUUID());
        map.put("userId", userId);
        map.put("productCode", productCode);
        map.put("serverId", serverId);
        map.put("serverName", serverName);
        map.put("configId", KSDKMsgUtil.getConfigid(mctx));
        map.put("cpOrderId", cpOrderId);
        map.put("roleId", roleId);
        map.put("roleName", roleName);
        map.put("roleLevel", roleLevel);
        map.put("notifyUrl", notifyUrl);
        map.put("couponId", coupon_id);
        String sign = SignUtils.signForInspiry(map, KSDKMsgUtil.getKey(mctx));
        String moveBase64 = SignUtils.moveBase64(map, sign);
        LoggerUtils.e("getPyAlipayString", moveBase64);
        klwsdkApi.getPyNowPayString(moveBase64)
                .subscribeOn(Schedulers.io())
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
                    public void onNext(PYPNBody pyalBody) {
                        LoggerUtils.e("pyalBodytoString", pyalBody.toString());
                        if (pyalBody != null && pyalBody.getCode() == 200) {
                            loadingDialog.loaddailogClosed();
                        } else if (pyalBody != null) {
                            loadingDialog.loaddailogClosed();
                            showToast(pyalBody.getMessage());
                        }
                    }
                });
    }

    /**
     * Pays the whole amount from the wallet. The entered password is hashed with getMd5Value
     * before it goes into the signed map, and the other fields match the online request apart from
     * rType and roleCreateTime.
     */
    private void payPYPlatform(String userId, String MD5psd) {
        SortedMap<String, Object> map = new TreeMap();
        map.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        map.put("deviceType", 2);
        map.put("gameId", KSDKMsgUtil.getGameId(mctx));
        map.put("channelId", KSDKMsgUtil.getChlId(mctx));
        map.put("platformCode", "klwbuy");
        map.put("nonceStr", SignUtils.getUUID());
        map.put("userId", userId);
        map.put("productCode", productCode);
        map.put("serverId", serverId);
        map.put("serverName", serverName);
        map.put("configId", KSDKMsgUtil.getConfigid(mctx));
        map.put("cpOrderId", cpOrderId);
        map.put("roleId", roleId);
        map.put("roleName", roleName);
        map.put("roleLevel", roleLevel);
        map.put("password", KSDKPsdMD5Utils.getMd5Value(MD5psd));
        map.put("couponId", coupon_id);
        map.put("notifyUrl", notifyUrl);
        map.put("extendParams", extendParams);
        String sign = SignUtils.signForInspiry(map, KSDKMsgUtil.getKey(mctx));
        String moveBase64 = SignUtils.moveBase64(map, sign);
        klwsdkApi.getPYPlatform(moveBase64)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.loaddailogClosed();
                        showToast("支付请求失败，请检查当前网络");
                    }

                    @Override
                    public void onNext(BaseBody data) {
                        // Code 200 means the wallet was charged: report the purchase, send 2001,
                        // close the dialog and finish. Other codes keep the screen open and show
                        // the server's message so the password can be entered again.
                        if (data != null && data.getCode() == 200) {
                            if (KSDKMsgUtil.getAdsSyncStatus(mctx) == 1) {
                                LoggerUtils.i("KLWSDK支付", "上报的预定义事件");
                                EventUtils.setPurchase(null, productCode,
                                        null, 1, null,
                                        null, true, 1);
                            }
                            Delegate.payCallbackListener.callback(2001, "充值成功");
                            loadingDialog.loaddailogClosed();
                            finish();
                        } else if (data != null) {
                            loadingDialog.loaddailogClosed();
                            showToast(data.getMessage());
                        }
                    }
                });
    }

    /**
     * Tells the server to drop an order after a failed or cancelled payment, signed the same way
     * as the other requests. The call is fire-and-forget: all three Subscriber callbacks are
     * empty, so its result and errors never reach the user or the caller.
     */
    private void orderCancel(String userId, String outTradeNo) {
        SortedMap<String, Object> map = new TreeMap();
        map.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        map.put("gameId", KSDKMsgUtil.getGameId(mctx));
        map.put("outTradeNo", outTradeNo);
        map.put("platformCode", "klwbuy");
        map.put("nonceStr", SignUtils.getUUID());
        map.put("userId", userId);
        String sign = SignUtils.signForInspiry(map, KSDKMsgUtil.getKey(mctx));
        String moveBase64 = SignUtils.moveBase64(map, sign);
        LoggerUtils.e("getPyAlipayString", moveBase64);
        klwsdkApi.getOrderCancel(moveBase64)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(BaseBody pyalBody) {

                    }
                });
    }

}
