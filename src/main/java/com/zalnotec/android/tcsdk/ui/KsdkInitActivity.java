/*
 * Shows a full-screen waiting dialog, then runs a two-step handshake with a remote SDK service.
 * The first step is an init request whose reply supplies a device id and time. The second is an
 * activation request whose reply supplies suspend, registration and notice settings. Both requests
 * build a sorted parameter map, sign it with the stored key and encode it, then send it through
 * Retrofit/RxJava on an IO thread with results delivered on the main thread. The handler chains
 * the steps: message 0 shows the retry dialog when offline, 1 starts activation after init, and 2
 * routes to the auto-login or first-login screen; a non-200 reply or an error dismisses the dialog
 * and finishes the activity.
 */
package com.zalnotec.android.tcsdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalnotec.android.tcsdk.net.KLWSDKApi;
import com.zalnotec.android.tcsdk.obj.ActivateBody;
import com.zalnotec.android.tcsdk.obj.BaseBody;
import com.zalnotec.android.tcsdk.tools.KSDKMsgUtil;
import com.zalnotec.android.tcsdk.tools.LoggerUtils;
import com.zalnotec.android.tcsdk.tools.SignUtils;
import com.zalnotec.android.tcsdk.ui.dialog.InitProgressDialog;
import com.zalnotec.android.tcsdk.ui.dialog.KsdkNetMessageDialog;
import com.zalnotec.android.tcsdk.utils.CzUtils;

import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/*
  * SDK初始化
 */
//klwsdk的初始化，显示等待界面，初始化，发布激活方法
    public class KsdkInitActivity extends Activity {

        /**
         * Returns the static field that onCreate sets to the running activity and onDestroy
         * clears; when it is null, a new instance is constructed with new.
         */
        public static KsdkInitActivity getInstance() {
            if (instance == null)
                instance = new KsdkInitActivity();
            return instance;
        }
        private RelativeLayout layout;
        private KLWSDKApi klwsdkApi;
        private Retrofit retrofit;
        private InitProgressDialog initProgressDialog=null;
        private Context mctx;
        /**
         * Static reference to the live activity, shared with getInstance.
         */
        public static KsdkInitActivity instance;
        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must be set before initViews runs, because mctx is used by init and by every
            // callback for dialogs, toasts and stored values.
            instance=this;
            mctx = this;
            //全屏显示
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // An empty layout is enough here, because everything the user sees comes from the
            // progress dialog shown in init.
            layout = new RelativeLayout(this);
            setContentView(layout);
            initViews();
        }
        public void initViews(){
            // The Gson converter parses replies into BaseBody and ActivateBody, and the RxJava
            // adapter lets KLWSDKApi return the Observables subscribed in init and activite.
            // klwsdkApi must exist before init() is called.
            retrofit = new Retrofit.Builder().baseUrl("https://sdk.examplevendor.example")
                    .addConverterFactory(GsonConverterFactory.create(new Gson()))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            klwsdkApi = retrofit.create(KLWSDKApi.class);
            init();

        }
        @Override
        protected void onDestroy() {
            super.onDestroy();
            // The identity check keeps a newer instance, already stored by its own onCreate, from
            // being cleared when an older one is destroyed.
            if (instance == this) {
                instance = null;
            }
            // Dismissing here keeps the dialog's window from outliving the activity that owns it.
            if (initProgressDialog!=null&&initProgressDialog.isShowing()) {
                initProgressDialog.dismiss();
            }
        }
        /**
         * Builds a dialog with a message and the exit and retry button labels; what each button
         * does is defined inside KsdkNetMessageDialog.
         */
        public void showNetMessage(Context context){
            final KsdkNetMessageDialog ksdkNetMessageDialog=new KsdkNetMessageDialog(context,"网络连接失败,是否重试?","退出","重试");
            ksdkNetMessageDialog.show();
        }

        /*
        * 初始化接口
         */
        //初始化等待界面
        public void init(){
            // Width and height are scaled from a 320 dpi baseline. At 480 dpi this gives
            // 600*480/320 = 900 and 540*480/320 = 810. Multiplying before dividing keeps the
            // integer result exact for such values.
            initProgressDialog = new InitProgressDialog(mctx, 600 * CzUtils.getScreenDPI(mctx) / 320, 540 * CzUtils.getScreenDPI(mctx) / 320);
            initProgressDialog.setAnimation();
            initProgressDialog.show();
            // When offline, the dialog stays up for 3 seconds on a background thread, then message
            // 0 goes to the handler so the retry dialog is created on the main thread. The return
            // skips the network request entirely.
            if (!CzUtils.isConnect(mctx)){
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                            initProgressDialog.dismiss();
                            Message message=Message.obtain();
                            message.what=0;
                            handler.sendMessage(message);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                return;
            }
            // TreeMap iterates its keys in ascending order, so whatever SignUtils builds from this
            // map sees the parameters in a fixed order, whatever order they were put in.
            SortedMap<String,String> map=new TreeMap<>();
            map.put("sdkVersion","1");
            map.put("imei",CzUtils.getImei(mctx,"imei1"));
            map.put("gameId", KSDKMsgUtil.getGameId(mctx));
            map.put("packageId",KSDKMsgUtil.getPkgId(mctx));
            map.put("channelId",KSDKMsgUtil.getChlId(mctx));
            map.put("platformCode","klwbuy");
            // A fresh random nonce makes each signed request differ even when every other
            // parameter repeats.
            map.put("nonceStr",SignUtils.getUUID());
            map.put("configId",KSDKMsgUtil.getConfigid(mctx));
            map.put("imei_1",CzUtils.getImei(mctx,"imei2"));
            map.put("androidid",CzUtils.getAndroidId(mctx));
            //进行拼接，生成sign
            String sign=SignUtils.signForInspiry(map, KSDKMsgUtil.getKey(mctx));
            //进行拼接，生成base64字符串
            String basestring=SignUtils.moveBase64(map,sign);
            LoggerUtils.i("SSFapitest", "params="+map.toString());
            LoggerUtils.i("SSFapitest", "初始化字符串移动="+basestring);
            // Subscribing on the IO scheduler keeps the network call off the UI thread. Observing
            // on the main thread lets the callbacks show toasts, dismiss the dialog and call
            // finish directly.
            klwsdkApi.getInit(basestring)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BaseBody>() {
                        @Override
                        public void onCompleted() {
                        }
                        @Override
                        public void onError(Throwable e) {
                            // Reached on transport or parsing errors. The user sees a generic
                            // network message and the init screen closes.
                            Toast.makeText(mctx, "请求失败，请检查当前网络！", Toast.LENGTH_SHORT).show();
                            LoggerUtils.i("KLWSDK", "初始化onError:" + e.toString());
                            initProgressDialog.dismiss();
                            finish();
                        }
                        @Override
                        public void onNext(BaseBody s) {
                            // Only code 200 counts as success. Any other code shows the server's
                            // message and closes the screen. A null body matches neither branch
                            // and does nothing.
                            if (s != null && s.getCode()==200) {
                                LoggerUtils.i("KLWSDK", "初始化成功getDevice_id="+s.getDeviceId());
                                // The saved device id is read back by activite as its deviceId
                                // parameter, so activation only happens after init has succeeded.
                                KSDKMsgUtil.saveDeviceId(mctx, ""+s.getDeviceId());
                                KSDKMsgUtil.saveDeviceTime(mctx, s.getDeviceTime());
                                // Message 1 makes the handler call activite, which keeps the
                                // second request on the main thread's message queue.
                                Message message=Message.obtain();
                                message.what=1;
                                handler.sendMessage(message);
                            } else if (s != null) {
                                LoggerUtils.i("KLWSDK", "初始化失败msg="+s.getMessage());
                                Toast.makeText(mctx,s.getMessage(), Toast.LENGTH_SHORT).show();
                                initProgressDialog.dismiss();
                                finish();
                            }
                        }
                    });
        }
           /*
            *发布激活接口，
            */
        public void activite() {
            // Uses the same parameter-building, signing and encoding as init. Here deviceId
            // replaces the device identifiers and a fixed activeCode is added.
            SortedMap<String,String> map=new TreeMap<>();
            map.put("sdkVersion","1");
            map.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
            map.put("gameId", KSDKMsgUtil.getGameId(mctx));
            map.put("packageId",KSDKMsgUtil.getPkgId(mctx));
            map.put("channelId",KSDKMsgUtil.getChlId(mctx));
            map.put("platformCode","klwbuy");
            map.put("nonceStr",SignUtils.getUUID());
            map.put("activeCode","examplevendor");
            //进行拼接，生成sign
            String sign=SignUtils.signForInspiry(map, KSDKMsgUtil.getKey(mctx));
            //进行拼接，生成base64字符串
            String basestring=SignUtils.moveBase64(map,sign);
            LoggerUtils.e("SSFapitest", "激活接口字符串移动="+basestring);
            klwsdkApi.getActivate(basestring)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ActivateBody>() {
                        @Override
                        public void onCompleted() {
                        }
                        @Override
                        public void onError(Throwable e) {
                            LoggerUtils.i("KLWSDK", "激活onError:" + e.toString());
                            // The dialog is dismissed before finish so it does not outlive the
                            // activity; the toast uses mctx and is still shown afterwards.
                            initProgressDialog.dismiss();
                            finish();
                            Toast.makeText(mctx, "请求失败，请检查当前网络！", Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onNext(ActivateBody s) {
                            // On success the suspend, registration status, registration message
                            // and notice values are stored. KsdkLoginActivity later reads them to
                            // decide on registration access, the floating view and the notice
                            // screen.
                            if (s != null && s.getCode()==200) {
                                LoggerUtils.i("KLWSDK", "SDK激活成功=" + s.toString());
                                KSDKMsgUtil.saveSuspend(mctx, s.getSuspend());
                                KSDKMsgUtil.saveRegStatus(mctx,s.getRegInfo().getRegStatus());
                                KSDKMsgUtil.saveRegMessage(mctx,s.getRegInfo().getRegMessage());
                                KSDKMsgUtil.saveNotice(mctx,s.getNotice());
                                initProgressDialog.dismiss();
                                Message message=Message.obtain();
                                // Message 2 hands control to the handler, which chooses the next
                                // login screen.
                                message.what=2;
                                handler.sendMessage(message);
                            } else if (s != null) {
                                LoggerUtils.i("KLWSDK", "SDK激活失败getMessage="+s.getMessage());
                                Toast.makeText(mctx, s.getMessage(), Toast.LENGTH_SHORT).show();
                                initProgressDialog.dismiss();
                                finish();
                            }
                        }
                    });
        }
        /**
         * Created with the no-argument constructor on the thread that builds the activity, so
         * handleMessage runs on that thread's looper. That includes messages sent from the
         * 3-second sleeping thread in init.
         */
        public Handler handler = new Handler(){
            @Override
            public void handleMessage(final Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 0:

                        showNetMessage(mctx);
                        break;
                    case 1:
                        activite();
                        break;
                    case 2:
                        LoggerUtils.e("ssftest",""+KSDKMsgUtil.getLoginState(mctx).equals("userlogin"));
                       //判断如果有登录过且没有注销，就直接跳到自动登录页面，否则跳到第一次登录界面
                        if (KSDKMsgUtil.getLoginState(mctx)!=null&&KSDKMsgUtil.getLoginState(mctx).equals("userlogin")){
                            Intent intent=new Intent(mctx, KsdkAutoLoginActivity.class);
                            startActivity(intent);
                            finish();
                        }else {
                            Intent intent=new Intent(mctx, KsdkFirstLoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        break;
                }
            }
        };
        /**
         * Returning false without calling super skips the Activity's default key handling for
         * every key while this screen is up.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return false;
        }
    }
