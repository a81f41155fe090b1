/*
 * Activity that runs an H5 payment in three steps: getPYWX asks the server for an order and opens
 * its payment page in a browser, onResume notices the return, and getPYWXQuery asks whether that
 * order was paid before the screen closes. The "activity" extra picks the mode, and only prepare
 * mode reports the result to the game through Delegate.payCallbackListener. Both requests are
 * signed with SignUtils, packed by moveBase64, sent on an IO thread through Retrofit and RxJava,
 * and handled on the main thread.
 */
package com.zalnotec.android.tcsdk.mpay.wxpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalnotec.android.tcsdk.call.Delegate;
import com.zalnotec.android.tcsdk.net.KLWSDKApi;
import com.zalnotec.android.tcsdk.obj.BaseBody;
import com.zalnotec.android.tcsdk.obj.PYWXBody;
import com.zalnotec.android.tcsdk.tools.KSDKMsgUtil;
import com.zalnotec.android.tcsdk.tools.LoggerUtils;
import com.zalnotec.android.tcsdk.tools.SignUtils;

import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/*
 * 微信H5支付：下单，打开支付页，返回后查询订单
 * activity=prepare 游戏内购买，activity=wall 钱包充值
 */
public class WXPay extends Activity {
    private Context mctx;
    private Retrofit retrofit;
    private KLWSDKApi klwsdkApi;
    private Bundle extras;
    /**
     * True in prepare mode; it picks the order fields in getPYWX and gates every callback to the
     * game.
     */
    private boolean isPrepare;
    private String userId;
    /**
     * Taken from the order reply and sent by getPYWXQuery to ask about that same order.
     */
    private String outTradeNo;
    /**
     * Set just before the payment page opens, so the next onResume runs the query once.
     */
    private boolean h5Opened = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mctx = this;
        extras = getIntent().getExtras();
        // The starting intent must carry extras; the mode and the order fields are all read from
        // them.
        isPrepare = "prepare".equals(extras.getString("activity"));
        userId = KSDKMsgUtil.getUserId(mctx);
        retrofit = new Retrofit.Builder()
                .baseUrl("https://sdk.example")
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        // Retrofit builds the KLWSDKApi implementation from the interface, with Gson decoding
        // replies into the body classes and RxJava wrapping each call as an Observable.
        klwsdkApi = retrofit.create(KLWSDKApi.class);
        getPYWX();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //从支付页返回后查询订单
        if (h5Opened) {
            h5Opened = false;
            getPYWXQuery();
        }
    }

    private void getPYWX() {
        // A TreeMap keeps the keys sorted by name, which is the order the signer receives them in.
        SortedMap<String, Object> map = new TreeMap();
        map.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        map.put("deviceType", 2);
        map.put("gameId", KSDKMsgUtil.getGameId(mctx));
        map.put("channelId", KSDKMsgUtil.getChlId(mctx));
        map.put("platformCode", "klwbuy");
        map.put("nonceStr", SignUtils.getUUID());
        map.put("userId", userId);
        // Prepare mode sends rType 2 with the product, server, role and coupon fields from the
        // extras; otherwise rType 1 is sent and the amount extra goes in as productCode.
        if (isPrepare) {
            map.put("rType", 2);
            map.put("productCode", extras.getString("productCode"));
            map.put("serverId", extras.getString("serverId"));
            map.put("serverName", extras.getString("serverName"));
            map.put("configId", KSDKMsgUtil.getConfigid(mctx));
            map.put("cpOrderId", extras.getString("cpOrderId"));
            map.put("roleId", extras.getString("roleId"));
            map.put("roleName", extras.getString("roleName"));
            map.put("roleLevel", extras.getString("roleLevel"));
            map.put("roleCreateTime", extras.getInt("roleCreateTime", 0));
            map.put("notifyUrl", extras.getString("notifyUrl"));
            map.put("extendParams", extras.getString("extendParams"));
            map.put("couponId", extras.getString("couponId"));
        } else {
            map.put("rType", 1);
            map.put("productCode", extras.getString("amount"));
        }
        // The signature is computed over the filled map with the key from KSDKMsgUtil; moveBase64
        // then combines map and signature into the single string the API call takes.
        String sign = SignUtils.signForInspiry(map, KSDKMsgUtil.getKey(mctx));
        String moveBase64 = SignUtils.moveBase64(map, sign);
        LoggerUtils.e("getPYWX", moveBase64);
        klwsdkApi.getPYWX(moveBase64)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PYWXBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or decoding error ends the flow: toast, failure callback in
                        // prepare mode, then finish.
                        payFailed("支付请求失败，请检查当前网络");
                    }

                    @Override
                    public void onNext(PYWXBody pywxBody) {
                        // Only code 200 counts as an order; outTradeNo and the flag are set before
                        // startActivity, so both are in place when onResume fires on return.
                        if (pywxBody != null && pywxBody.getCode() == 200) {
                            outTradeNo = pywxBody.getData().getOutTradeNo();
                            h5Opened = true;
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(pywxBody.getData().getMwebUrl())));
                        } else if (pywxBody != null) {
                            payFailed(pywxBody.getMessage());
                        }
                    }
                });
    }

    private void getPYWXQuery() {
        SortedMap<String, Object> map = new TreeMap();
        map.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        map.put("gameId", KSDKMsgUtil.getGameId(mctx));
        map.put("outTradeNo", outTradeNo);
        map.put("platformCode", "klwbuy");
        map.put("nonceStr", SignUtils.getUUID());
        map.put("userId", userId);
        String sign = SignUtils.signForInspiry(map, KSDKMsgUtil.getKey(mctx));
        String moveBase64 = SignUtils.moveBase64(map, sign);
        klwsdkApi.getPYWXQuery(moveBase64)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(mctx, "支付失败", Toast.LENGTH_SHORT).show();
                        if (isPrepare) {
                            Delegate.payCallbackListener.callback(2002, "支付失败");
                        }
                        finish();
                    }

                    @Override
                    public void onNext(BaseBody data) {
                        // A null body or any code other than 200 is treated as unpaid.
                        boolean paid = data != null && data.getCode() == 200;
                        Toast.makeText(mctx, paid ? "支付成功" : "支付失败", Toast.LENGTH_SHORT).show();
                        if (isPrepare) {
                            if (paid) {
                                Delegate.payCallbackListener.callback(2001, "支付成功");
                            } else {
                                Delegate.payCallbackListener.callback(2002, "支付失败");
                            }
                        }
                        //钱包界面在onResume中刷新余额
                        finish();
                    }
                });
    }

    /**
     * Shared exit for a failed order request: shows the message, sends code 2002 with it in
     * prepare mode, and closes the screen.
     */
    private void payFailed(String message) {
        Toast.makeText(mctx, message, Toast.LENGTH_SHORT).show();
        if (isPrepare) {
            Delegate.payCallbackListener.callback(2002, message);
        }
        finish();
    }
}
