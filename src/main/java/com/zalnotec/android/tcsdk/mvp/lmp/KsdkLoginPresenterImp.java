/*
 * Sends account login and guest registration requests for an attached login view. Each request
 * builds a Retrofit client on the base URL and fills a key-sorted map with device, game and
 * channel values. It signs the map with the key from KSDKMsgUtil and sends the encoded result as
 * one data string. Replies are handled on the Android main thread: code 200 goes to the view's
 * success callback and other codes to its failure callback. attachView must run before login or
 * guestRegister, because the reply callbacks call the view directly; detachView drops the view.
 */
package com.zalnotec.android.tcsdk.mvp.lmp;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.zalnotec.android.SQLite.SQLUserManager;
import com.zalnotec.android.tcsdk.mvp.presenter.KsdkLoginPresenter;
import com.zalnotec.android.tcsdk.mvp.view.KsdkMVPLoginView;
import com.zalnotec.android.tcsdk.net.KLWSDKApi;
import com.zalnotec.android.tcsdk.net.KLWSDKURLMsg;
import com.zalnotec.android.tcsdk.obj.GuestRegister;
import com.zalnotec.android.tcsdk.obj.LoginSuccessBody;
import com.zalnotec.android.tcsdk.tools.KSDKMsgUtil;
import com.zalnotec.android.tcsdk.tools.KSDKPsdMD5Utils;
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
import rx.subscriptions.CompositeSubscription;

public class KsdkLoginPresenterImp implements KsdkLoginPresenter {
    /**
     * Set by attachView and set to null by detachView; every reply callback reads it when the
     * reply arrives.
     */
    private KsdkMVPLoginView mvpLoginView;
    public static ProgressDialog mAutoLoginWaitingDlg;
    private KLWSDKApi czysdkApi;
    private Retrofit retrofit;
    // The requests still running; detachView cancels them, so no answer reaches a detached view.
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    @Override
    public void attachView(KsdkMVPLoginView mvpLoginView) {
        this.mvpLoginView = mvpLoginView;
    }

    @Override
    public void login(Context context, String username, String password) {
        sdkLogin(context,username,password);
    }

    @Override
    public void guestRegister(Context context) {
        guestReg(context);
    }

    @Override
    public void detachView() {
        // clear unsubscribes the pending requests but leaves the composite usable, so the same
        // presenter can attach another view and start new requests.
        subscriptions.clear();
        mvpLoginView = null;
    }

    /**
     * Posts the signed credentials to the login endpoint; on success it saves the session and
     * account locally before telling the view.
     */
    public void sdkLogin(final Context mctx, final String username, final String password) {
        retrofit = new Retrofit.Builder()
                .baseUrl(KLWSDKURLMsg.KLW_URL)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        czysdkApi = retrofit.create(KLWSDKApi.class);
        // The sorted map hands entries to the signer in key order: activeCode, channelId,
        // deviceId, gameId, nonceStr, password, platformCode, username.
        SortedMap<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        paramsMap.put("gameId",KSDKMsgUtil.getGameId(mctx));
        paramsMap.put("channelId",KSDKMsgUtil.getChlId(mctx));
        paramsMap.put("platformCode", "klwbuy");
        paramsMap.put("nonceStr",SignUtils.getUUID());
        paramsMap.put("username",username);
        // The request carries the value returned by getMd5Value, while the raw password passed in
        // is what gets saved locally after success.
        paramsMap.put("password",KSDKPsdMD5Utils.getMd5Value(password));
        paramsMap.put("activeCode","samplegames");
        // The signature is computed over the finished map, so every entry must be put before this
        // line; moveBase64 then combines the map and the signature into the string posted as the
        // data field.
        String signMsg = SignUtils.signForInspiry(paramsMap,KSDKMsgUtil.getKey(mctx));
        String data = SignUtils.moveBase64(paramsMap,signMsg);
        // The call runs on the IO scheduler and delivers its callbacks on the main thread, so the
        // view methods run on the UI thread.
        subscriptions.add(czysdkApi.getLogin(data).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LoginSuccessBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any transport or conversion failure ends here, with empty first two
                        // arguments and a fixed message asking the user to check the network.
                        mvpLoginView.loginFailed("","","登录异常，请检查当前网络！");
                    }

                    @Override
                    public void onNext(LoginSuccessBody loginSuccessBody) {
                        // Only code 200 counts as success; another code passes the server's
                        // message to loginFailed, and a null body calls neither view method.
                        if (loginSuccessBody!=null&&loginSuccessBody.getCode()==200){
                            KSDKMsgUtil.saveLoginState(mctx,"userlogin");
                            KSDKMsgUtil.saveUserName(mctx,username);
                            KSDKMsgUtil.savePassword(mctx,password);
                            // A 200 reply must carry data and authInfo objects, because these
                            // chains read them without null checks.
                            KSDKMsgUtil.saveUserId(mctx,loginSuccessBody.getData().getUserId());
                            KSDKMsgUtil.saveToken(mctx,loginSuccessBody.getData().getToken());
                            KSDKMsgUtil.saveMobile(mctx,loginSuccessBody.getData().getMobile());
                            KSDKMsgUtil.saveRealname(mctx,loginSuccessBody.getData().getAuthInfo().getRealname());
                            KSDKMsgUtil.saveIdno(mctx,loginSuccessBody.getData().getAuthInfo().getIdno());
                            KSDKMsgUtil.savePayStatus(mctx,loginSuccessBody.getData().getPayStatus());
                            // Re-insert the account so it becomes the latest stored entry
                            if (new SQLUserManager(mctx).getUsers(username).size()==0){
                                new SQLUserManager(mctx).addUser(username, password);
                            }else{
                                new SQLUserManager(mctx).removeUser(username);
                                new SQLUserManager(mctx).addUser(username, password);
                            }
                            mvpLoginView.loginSuccess(loginSuccessBody.getData().getUserId(),loginSuccessBody.getData().getToken(),loginSuccessBody.getData().getIsAuth(),loginSuccessBody.getMessage());
                        }else if (loginSuccessBody!=null){
                            mvpLoginView.loginFailed("","",loginSuccessBody.getMessage());
                        }
                    }
                }));
    }
    /**
     * Requests a new guest account using only device, game and channel values; the generated
     * username and password go straight to the view.
     */
    public void guestReg(Context context) {
        retrofit = new Retrofit.Builder()
                .baseUrl(KLWSDKURLMsg.KLW_URL)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        czysdkApi = retrofit.create(KLWSDKApi.class);

        SortedMap<String, String> paramsMap = new TreeMap<String, String>();
        paramsMap.put("deviceId",KSDKMsgUtil.getDeviceId(context));
        // deviceType appears only in this request, not in sdkLogin, and it is signed along with
        // the other entries.
        paramsMap.put("deviceType","2");
        paramsMap.put("gameId",KSDKMsgUtil.getGameId(context));
        paramsMap.put("channelId",KSDKMsgUtil.getChlId(context));
        paramsMap.put("platformCode","klwbuy");
        paramsMap.put("nonceStr",SignUtils.getUUID());
        String signMsg = SignUtils.signForInspiry(paramsMap,KSDKMsgUtil.getKey(context));
        final String data = SignUtils.moveBase64(paramsMap,signMsg);
        LoggerUtils.e("guestReg",data);
        subscriptions.add(czysdkApi.getGuestRegister(data).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GuestRegister>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mvpLoginView.guestFailed(e.toString());
                        LoggerUtils.i("KLWSDK","游客注册失败"+e.toString());
                    }

                    @Override
                    public void onNext(GuestRegister loginGTInfo) {
                        // With code 200 the view receives the generated credentials and the server
                        // message; any other code passes the message to guestFailed.
                        if (loginGTInfo!=null&&loginGTInfo.getCode()==200){
                            mvpLoginView.guestSuccess(loginGTInfo.getData().getUsername(),loginGTInfo.getData().getPassword(),loginGTInfo.getMessage());
                        }else {
                            mvpLoginView.guestFailed(loginGTInfo.getMessage());
                        }
                    }
                }));

    }
}
