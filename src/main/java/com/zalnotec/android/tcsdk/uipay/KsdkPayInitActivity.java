/*
 * Starts a payment for the game. The order extras in the starting intent are joined with device,
 * game, channel and user values into a signed request, which goes to the pre-order endpoint, and
 * the reply decides what happens next. A successful reply opens KsdkPTPrepareActivity with the
 * original extras plus the reply, and a failure goes to Delegate.payCallbackListener with code
 * 2002. The screen finishes once the reply or error arrives, so it lives for one request only.
 */
package com.zalnotec.android.tcsdk.uipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.zalnotec.android.tcsdk.call.Delegate;
import com.zalnotec.android.tcsdk.net.KLWSDKApi;
import com.zalnotec.android.tcsdk.obj.PTPrepareBody;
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
 * 支付初始化：预下单后进入支付确认界面
 */
public class KsdkPayInitActivity extends Activity {
    /**
     * Context for the KSDKMsgUtil lookups and for the Intent built in the reply handler, where
     * this would refer to the anonymous subscriber rather than the activity.
     */
    private Context mctx;
    private Retrofit retrofit;
    private KLWSDKApi klwsdkApi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mctx = this;
        // The Gson converter turns the reply into PTPrepareBody and the RxJava adapter lets
        // KLWSDKApi return an observable. The request is sent only from ptPrepare, after the API
        // object exists.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://sdk.example")
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        klwsdkApi = retrofit.create(KLWSDKApi.class);
        ptPrepare();
    }

    private void ptPrepare() {
        // The starting intent must carry extras, since every role and order field below is read
        // from them; roleCreateTime falls back to 0 when absent.
        Bundle extras = getIntent().getExtras();
        // A TreeMap keeps its keys sorted, so the map iterates in the same order for signing and
        // encoding whatever order the puts run in.
        SortedMap<String, Object> map = new TreeMap();
        map.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        map.put("gameId", KSDKMsgUtil.getGameId(mctx));
        map.put("channelId", KSDKMsgUtil.getChlId(mctx));
        map.put("platformCode", "klwbuy");
        map.put("nonceStr", SignUtils.getUUID());
        map.put("userId", KSDKMsgUtil.getUserId(mctx));
        map.put("serverId", extras.getString("serverId"));
        map.put("serverName", extras.getString("serverName"));
        map.put("productCode", extras.getString("productCode"));
        map.put("cpOrderId", extras.getString("cpOrderId"));
        map.put("roleId", extras.getString("roleId"));
        map.put("roleName", extras.getString("roleName"));
        map.put("roleLevel", extras.getString("roleLevel"));
        map.put("roleCreateTime", extras.getInt("roleCreateTime", 0));
        map.put("notifyUrl", extras.getString("notifyUrl"));
        map.put("extendParams", extras.getString("extendParams"));
        // The signature is taken over the finished map with the app key, so every field must be
        // put before this call. moveBase64 then gets both the map and the signature to build the
        // single string sent as the request.
        String sign = SignUtils.signForInspiry(map, KSDKMsgUtil.getKey(mctx));
        String moveBase64 = SignUtils.moveBase64(map, sign);
        LoggerUtils.e("getPTPrepare", moveBase64);
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where starting an activity and finishing are allowed.
        klwsdkApi.getPTPrepare(moveBase64)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PTPrepareBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any transport or parsing error is reported as 2002 with a network
                        // message, and the screen closes.
                        Delegate.payCallbackListener.callback(2002, "支付请求失败，请检查当前网络");
                        finish();
                    }

                    @Override
                    public void onNext(PTPrepareBody ptPrepareBody) {
                        // Only code 200 goes on to the confirmation screen. Another code passes
                        // the server's message to the game callback under 2002, and a null body
                        // reports nothing.
                        if (ptPrepareBody != null && ptPrepareBody.getCode() == 200) {
                            //带上原订单参数和预下单结果
                            Intent intent = new Intent(mctx, KsdkPTPrepareActivity.class);
                            // putExtras(Intent) copies the original order extras, so the next
                            // screen sees the same order this request was made for.
                            intent.putExtras(getIntent());
                            intent.putExtra("ptPrepareBody", ptPrepareBody);
                            startActivity(intent);
                        } else if (ptPrepareBody != null) {
                            Delegate.payCallbackListener.callback(2002, ptPrepareBody.getMessage());
                        }
                        // Finishing in every branch ends this screen whether the payment moves on
                        // or fails, which is why onCompleted does no work.
                        finish();
                    }
                });
    }
}
