/*
 * Serves as the entry point of a game SDK, a process-wide singleton. Its methods store caller
 * identifiers, launch the sign-in and payment activities, attach a floating view, and send
 * ad-config and role-info requests through a Retrofit API with RxJava. Sign-in and payment
 * callbacks are not returned but kept in static fields on Delegate, each replacing the previous
 * one. Requests run on the IO scheduler and deliver on the Android main thread. Failures are
 * ignored or only logged, so callers get no error signal.
 */
package com.zalnotec.android.tcsdk.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.zalnotec.android.tcsdk.callback.SdkCallbackListener;
import com.zalnotec.android.tcsdk.callback.SdkPayCallbackListener;
import com.zalnotec.android.tcsdk.floatingview.FloatingView;
import com.zalnotec.android.tcsdk.net.KLWSDKApi;
import com.zalnotec.android.tcsdk.obj.AdInit;
import com.zalnotec.android.tcsdk.obj.BaseBody;
import com.zalnotec.android.tcsdk.tools.KSDKMsgUtil;
import com.zalnotec.android.tcsdk.tools.LoggerUtils;
import com.zalnotec.android.tcsdk.ui.KsdkInitActivity;
import com.zalnotec.android.tcsdk.uipay.KsdkPayInitActivity;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class KSdkManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile KSdkManager kSdkManager;
    /**
     * Private, and both assignments in this class set it true, so the check in sdkShow always
     * passes.
     */
    private boolean checkInit = true;
    /**
     * Static, so all callers share these; the network methods use whichever client getInstance
     * built last.
     */
    private static Retrofit retrofit;
    private static KLWSDKApi klwsdkApi;

    private KSdkManager() {

    }

    public static KSdkManager getInstance() {

        // Runs outside the null check, so every getInstance call builds a new Retrofit and API
        // proxy even when it returns the existing instance.
        retrofit = new Retrofit.Builder().baseUrl("https://sdk.gameapi.example")
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();
        klwsdkApi = retrofit.create(KLWSDKApi.class);
        if (kSdkManager == null) {
            synchronized (KSdkManager.class) {
                if (kSdkManager == null) {
                    kSdkManager = new KSdkManager();
                }
            }
        }
        return kSdkManager;
    }

    public void AdSdkInit(Context context, Object appId, SdkCallbackListener listener) {

        checkInit = true;

    }

    public void sdkShow(Context context, String gameId, String pkgId, String channelId, String configId,
                        String clientSecret, SdkCallbackListener listener) {
        LoggerUtils.i("AdSdkSpot");
        KSDKMsgUtil.saveGameId(context, gameId);
        KSDKMsgUtil.savePkgId(context, pkgId);
        // The channelId argument is not stored; a fixed channel string is saved instead, while the
        // other four values are saved as passed.
        KSDKMsgUtil.saveChannelId(context, "kuailaiwan595");
        KSDKMsgUtil.saveConfigId(context, configId);
        KSDKMsgUtil.saveKey(context, clientSecret);
        if (checkInit) {
            // This launch uses the given context without FLAG_ACTIVITY_NEW_TASK, unlike sdkPay.
            context.startActivity(new Intent(context, KsdkInitActivity.class));
            Delegate.listener = listener;
        }
    }

    public void sdkPay(Context context, String serverId, String serverName, String productCode,
                       String cpOrderId, String roleId, String roleName, String roleLevel,
                       int roleCreateTime, String notifyUrl, String extendParams,
                       SdkPayCallbackListener payCallbackListener) {
        Intent intent = new Intent(context, KsdkPayInitActivity.class);
        // NEW_TASK lets the activity start from a non-Activity context. Each argument travels as
        // an extra under its own parameter name, roleCreateTime as an int.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("serverId", serverId);
        intent.putExtra("serverName", serverName);
        intent.putExtra("productCode", productCode);
        intent.putExtra("cpOrderId", cpOrderId);
        intent.putExtra("roleId", roleId);
        intent.putExtra("roleName", roleName);
        intent.putExtra("roleLevel", roleLevel);
        intent.putExtra("roleCreateTime", roleCreateTime);
        intent.putExtra("notifyUrl", notifyUrl);
        intent.putExtra("extendParams", extendParams);
        context.startActivity(intent);
        Delegate.payCallbackListener = payCallbackListener;

    }

    /**
     * Pair with sdkFloatingViewOnStop on the same activity so the shared floating view is detached
     * again.
     */
    public void sdkFloatingViewOnStart(Activity context) {

        FloatingView.get().attach(context);

    }

    public void sdkFloatingViewOnStop(Activity context) {
        FloatingView.get().detach(context);
    }

    public void teaAgentInit(final Context context) {
        LoggerUtils.i("adinit", "adinit 开始");
        // The config request uses a fixed id; observeOn puts the callbacks, and so TeaAgent
        // initialisation, on the main thread.
        klwsdkApi.getAdInit("678")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdInit>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoggerUtils.e("adinit", "adinit 失败：" + e);
                    }

                    @Override
                    public void onNext(AdInit adInit) {
                        if (adInit != null && adInit.getCode() == 200) {
                            LoggerUtils.i("adinit", adInit.toString());
                            // Only when ads_sdk is 1 does this run. value1 must be a decimal
                            // integer string, or Integer.parseInt throws NumberFormatException.
                            // value2 becomes the app name and value3 the channel, and debug mode
                            // is then turned on.
                            if (adInit.getData().getAds_sdk() == 1) {
                                TeaAgent.init(TeaConfigBuilder.create(context)
                                        .setAppName(adInit.getData().getValue2())
                                        .setChannel(adInit.getData().getValue3())
                                        .setAid(Integer.parseInt(adInit.getData().getValue1()))
                                        .createTeaConfig());
                                TeaAgent.setDebug(true);
                            }

                        }
                    }
                });

    }

    public void teaAgentOnResume(final Context context) {
        // Each resume fetches the config again rather than reusing teaAgentInit's result.
        // TeaAgent.onResume runs only if this request succeeds with ads_sdk 1, and a failure skips
        // it silently.
        klwsdkApi.getAdInit("678")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdInit>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(AdInit adInit) {
                        if (adInit != null && adInit.getCode() == 200) {
                            if (adInit.getData().getAds_sdk() == 1) {

                                TeaAgent.onResume(context);
                            }
                        }
                    }
                });

    }

    public void teaAgentOnPause(final Context context) {
        klwsdkApi.getAdInit("678")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdInit>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(AdInit adInit) {
                        if (adInit != null && adInit.getCode() == 200) {
                            if (adInit.getData().getAds_sdk() == 1) {
                                // The request is independent of the one in teaAgentOnResume, so a
                                // failed request here skips onPause even when onResume ran.
                                TeaAgent.onPause(context);
                            }
                        }
                    }
                });
    }

    public void sdkGameRoleInfo(Context context, String serverId, String serverName, String roleId,
                                String roleName, String roleLevel, int roleCreateTime,
                                int roleLoginTime) {
        // Device id, game id, channel id and device time come from KSDKMsgUtil. The two fixed
        // strings and the arguments are passed in the API method's parameter order.
        klwsdkApi.getSyncRole(KSDKMsgUtil.getDeviceId(context),
                "2",
                KSDKMsgUtil.getGameId(context),
                KSDKMsgUtil.getChlId(context),
                "klwbuy",
                serverId,
                serverName,
                roleId,
                roleName,
                roleLevel,
                roleCreateTime,
                roleLoginTime,
                KSDKMsgUtil.getDeviceTime(context)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(BaseBody baseBody) {
                        // Only a 200 response is logged. Other codes and errors are dropped, so
                        // the caller cannot tell whether the role sync reached the server.
                        if (baseBody != null && baseBody.getCode() == 200) {
                            LoggerUtils.i("sdkGameRoleInfo", baseBody.toString());
                        }
                    }
                });

    }

}
