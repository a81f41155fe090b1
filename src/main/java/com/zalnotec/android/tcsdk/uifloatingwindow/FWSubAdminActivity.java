/*
 * Lists the current user's sub accounts in a square panel and lets the user add one, rename one,
 * or switch to one. Setup runs through the base activity hooks in order. initViews looks up views
 * by resource name, initListener wires the click handlers and creates the adapter, and initData
 * builds the Retrofit client, sizes the panel for the screen orientation and fetches the list.
 * Each of the four requests builds a sorted, signed parameter string and sends it on an IO thread.
 * Its result is handled on the main thread, which closes the shared loading dialog and usually
 * shows a toast. A successful switch tears down the floating-window screens and opens login.
 */
package com.zalnotec.android.tcsdk.uifloatingwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalnotec.android.tcsdk.adapter.UserSubListAdapter;
import com.zalnotec.android.tcsdk.base.SdkBaseActivity;
import com.zalnotec.android.tcsdk.call.Delegate;
import com.zalnotec.android.tcsdk.floatingview.FloatingView;
import com.zalnotec.android.tcsdk.net.KLWSDKApi;
import com.zalnotec.android.tcsdk.obj.BaseBody;
import com.zalnotec.android.tcsdk.obj.UserSubAddBody;
import com.zalnotec.android.tcsdk.obj.UserSubListBody;
import com.zalnotec.android.tcsdk.tools.ActivityUtils;
import com.zalnotec.android.tcsdk.tools.KSDKMsgUtil;
import com.zalnotec.android.tcsdk.tools.LoggerUtils;
import com.zalnotec.android.tcsdk.tools.SignUtils;
import com.zalnotec.android.tcsdk.ui.KsdkLoginActivity;
import com.zalnotec.android.tcsdk.ui.dialog.LoadingDialog;
import com.zalnotec.android.tcsdk.utils.CzUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FWSubAdminActivity extends SdkBaseActivity {
    private RelativeLayout back;
    private Context mctx;
    private ListView listView;
    private TextView textView;
    private LoadingDialog loadingDialog;
    private UserSubListAdapter userSubListAdapter;
    private RelativeLayout add;
    /**
     * Holds the data from the last successful list fetch. The edit and switch handlers index it by
     * adapter position to get a sub-account uid, so its order must match the rows the adapter
     * shows.
     */
    private List<UserSubListBody.DataBean> list=new ArrayList<>();
    private KLWSDKApi czysdkApi;
    private Retrofit retrofit;
    private LinearLayout linearLayout;
    /**
     * Both values are read in initData, where the smaller of the two becomes the side length of
     * the square panel.
     */
    private int screenHeight;
    private int screenWidth;

    /**
     * Read once in initViews and sent as the userId parameter of every request below.
     */
    private String userId;
    @Override
    public int getLayoutId() {
        // mctx is assigned here because the resource lookup on the next line already needs it. The
        // later init hooks also read it, so they rely on this method running first.
        mctx=this;
        // The layout is resolved by name at runtime through getIdentifier, using the package from
        // CzUtils. A misspelled name therefore yields id 0 rather than a compile error, and the
        // view lookups below work the same way.
        return getResources().getIdentifier("activity_floating_window_sub_admin", "layout", CzUtils.getPackageName(mctx));
    }

    @Override
    public void initViews() {
        userId= KSDKMsgUtil.getUserId(mctx);
        back= (RelativeLayout) findViewById(getResources().getIdentifier("fw_sub_admin_back", "id", CzUtils.getPackageName(mctx)));
        listView= (ListView) findViewById(getResources().getIdentifier("fw_sub_admin_ListView", "id", CzUtils.getPackageName(mctx)));
        textView= (TextView) findViewById(getResources().getIdentifier("fw_sub_admin_textView_mobile", "id", CzUtils.getPackageName(mctx)));
        add= (RelativeLayout) findViewById(getResources().getIdentifier("fw_sub_admin_add", "id", CzUtils.getPackageName(mctx)));
        linearLayout= (LinearLayout) findViewById(getResources().getIdentifier("fw_sub_admin_linearLayout", "id", CzUtils.getPackageName(mctx)));
        loadingDialog=new LoadingDialog(mctx,"加载中···");
    }

    @Override
    public void initListener() {
        // The adapter is created in this hook, not in initData. The list response in getSubList
        // uses it, so this must run before that response arrives.
        userSubListAdapter=new UserSubListAdapter(mctx);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button stops repeated taps from sending duplicate add requests.
                // getSubAdd turns it back on in its error path and for any non-null response.
                add.setEnabled(false);
                loadingDialog.show();
                loadingDialog.setAnimation();
                getSubAdd(userId);

            }
        });
        userSubListAdapter.setOnEditSureClickListener(new UserSubListAdapter.OnEditSureClickListener() {
            @Override
            public void OnEditSureClick(View v, int position, String nick) {
                loadingDialog.show();
                loadingDialog.setAnimation();
                // The row position from the adapter is turned into a uid through list. The new
                // nickname is passed along unchanged.
                getSubEdit(userId,list.get(position).getUid(),nick);
            }
        });
        userSubListAdapter.setOnChangeClickListener(new UserSubListAdapter.OnChangeClickListener() {
            @Override
            public void OnChangeClick(View v, int position) {
                loadingDialog.show();
                loadingDialog.setAnimation();
                getSubChange(userId,list.get(position).getUid());
            }
        });
    }

    @Override
    public void initData() {
            // Gson converts the JSON responses, and the RxJava adapter makes each KLWSDKApi method
            // return an Observable that the request methods subscribe to.
            retrofit= new Retrofit.Builder().baseUrl("https://api.example")
                    .addConverterFactory(GsonConverterFactory.create(new Gson()))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();
            czysdkApi=retrofit.create(KLWSDKApi.class);
            textView.setText(KSDKMsgUtil.getMobile(mctx));
            screenHeight = CzUtils.getScreenHeight(mctx);
            screenWidth = CzUtils.getScreenWidth(mctx);
            RelativeLayout.LayoutParams layout= (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();

            // Size the panel and place the loading dialog according to screen orientation
            Window window = loadingDialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            // Portrait case: the panel becomes a square the width of the screen, and the dialog
            // sits near the bottom. For example, a width of 1080 with dip2px(70) at 210 gives wl.y
            // = 540 - 105 = 435.
            if(screenWidth<screenHeight){
                layout.height = screenWidth;
                layout.width = screenWidth;
                window.setGravity(Gravity.BOTTOM);
                wl.x = 0;
                wl.y = screenWidth/2- CzUtils.dip2px(mctx,70)/2;
            }else{
                layout.height = screenHeight;
                layout.width = screenHeight;
                window.setGravity(Gravity.LEFT);
                wl.x = screenHeight/2- CzUtils.dip2px(mctx,60)/2;
                wl.y = 0;
            }
            // The edited params object has to be set back on the view for the new size to take
            // effect.
            linearLayout.setLayoutParams(layout);
        // The dialog is shown before the first fetch, and getSubList closes it on error and on any
        // non-null response.
        loadingDialog.show();
        loadingDialog.setAnimation();
            getSubList(userId);


    }

    @Override
    public void processClick(View v) {

    }
    /**
     * Fetches the sub-account list. On code 200 it replaces list, refreshes the adapter and
     * attaches it to the ListView. Any other code shows the server's message instead.
     */
    private void getSubList(String userId){
        // TreeMap keeps the keys sorted, so the signature covers a fixed key order. The nonceStr
        // is a fresh UUID on every call.
        SortedMap paramMap = new TreeMap();
        paramMap.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        paramMap.put("gameId",  KSDKMsgUtil.getGameId(mctx));
        paramMap.put("platformCode","klwbuy");
        paramMap.put("nonceStr", SignUtils.getUUID());
        paramMap.put("userId",userId);
        // The signature is computed from the sorted map and the key from KSDKMsgUtil. moveBase64
        // then combines the map and the signature into the single string the API method takes.
        String paramStr= SignUtils.moveBase64(paramMap,SignUtils.signForInspiry(paramMap, KSDKMsgUtil.getKey(mctx)));
        // The network call runs on an IO scheduler, and the Subscriber callbacks run on the main
        // thread, so they can touch views and the dialog directly.
        czysdkApi.getSubList(paramStr).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserSubListBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.loaddailogClosed();
                showToast("小号列表拉取失败");
            }


            @Override
            public void onNext(UserSubListBody userSubListBody) {
                // A null body matches neither branch, so nothing in this callback runs for it.
                if(userSubListBody!=null&&userSubListBody.getCode()==200){
                    list=userSubListBody.getData();
                    userSubListAdapter.refreshUserSubListAdapter(userSubListBody.getData());
                    listView.setAdapter(userSubListAdapter);
                    loadingDialog.loaddailogClosed();

                }else if(userSubListBody!=null){
                    loadingDialog.loaddailogClosed();
                    showToast(userSubListBody.getMessage());
                }
            }
        });
    }
    /**
     * Creates a new sub account. Unlike the other requests, it also sends the channel id.
     */
    private void getSubAdd(String userId){
        SortedMap paramMap = new TreeMap();
        paramMap.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        paramMap.put("gameId",  KSDKMsgUtil.getGameId(mctx));
        paramMap.put("channelId",KSDKMsgUtil.getChlId(mctx));
        paramMap.put("platformCode","klwbuy");
        paramMap.put("nonceStr", SignUtils.getUUID());
        paramMap.put("userId",userId);
        String paramStr= SignUtils.moveBase64(paramMap,SignUtils.signForInspiry(paramMap, KSDKMsgUtil.getKey(mctx)));
        LoggerUtils.e("sdkgetSubadd",paramStr);
        czysdkApi.getSubAdd(paramStr).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserSubAddBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                add.setEnabled(true);
                showToast("添加小号失败,请检查当前网络!");
                loadingDialog.loaddailogClosed();
            }

            @Override
            public void onNext(UserSubAddBody baseBody) {
                if(baseBody!=null&&baseBody.getCode()==200){
                    // The new row is built from the returned uid, nickname and default flag and is
                    // appended through the adapter, with no refetch of the list.
                    userSubListAdapter.addList(new UserSubListBody.DataBean(baseBody.getData().getUid(),baseBody.getData().getNickname(),baseBody.getData().getIs_default()));
                    showToast(baseBody.getMessage());
                    add.setEnabled(true);
                    loadingDialog.loaddailogClosed();
                }else if(baseBody!=null){
                    add.setEnabled(true);
                    showToast(baseBody.getMessage());
                    loadingDialog.loaddailogClosed();
                }
            }
        });
    }
    /**
     * Renames the sub account with the given uid. On success it only shows the server's message
     * and leaves the adapter as it is.
     */
    private void getSubEdit(String userId,String uid,String nickname){
        SortedMap paramMap = new TreeMap();
        paramMap.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        paramMap.put("gameId",  KSDKMsgUtil.getGameId(mctx));
        paramMap.put("platformCode","klwbuy");
        paramMap.put("nonceStr", SignUtils.getUUID());
        paramMap.put("userId",userId);
        paramMap.put("uid",uid);
        // This nickname is the text the adapter passed to OnEditSureClick.
        paramMap.put("nickname",nickname);
        String paramStr= SignUtils.moveBase64(paramMap,SignUtils.signForInspiry(paramMap, KSDKMsgUtil.getKey(mctx)));
        LoggerUtils.e("sdkgetSubadd",paramStr);
        czysdkApi.getSubEdit(paramStr).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                add.setEnabled(true);
                showToast("编辑小号失败，请检查当前网络情况");
                loadingDialog.loaddailogClosed();
            }

            @Override
            public void onNext(BaseBody baseBody) {
                if(baseBody!=null&&baseBody.getCode()==200){
                    showToast(baseBody.getMessage());
                    loadingDialog.loaddailogClosed();
                }else if(baseBody!=null){
                    showToast(baseBody.getMessage());
                    loadingDialog.loaddailogClosed();
                }
            }
        });
    }
    /**
     * Switches the session to the sub account with the given uid. Failures show a toast and keep
     * the user on this screen.
     */
    private void getSubChange(String userId,String uid){
        SortedMap paramMap = new TreeMap();
        paramMap.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        paramMap.put("gameId",  KSDKMsgUtil.getGameId(mctx));
        paramMap.put("platformCode","klwbuy");
        paramMap.put("nonceStr", SignUtils.getUUID());
        paramMap.put("userId",userId);
        paramMap.put("uid",uid);
        String paramStr= SignUtils.moveBase64(paramMap,SignUtils.signForInspiry(paramMap, KSDKMsgUtil.getKey(mctx)));
        czysdkApi.getSubChange(paramStr).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                add.setEnabled(true);
                showToast("切换小号失败，请检查当前网络情况");
                loadingDialog.loaddailogClosed();
            }

            @Override
            public void onNext(BaseBody baseBody) {
                // On success the steps run in this order. The dialog is closed, the host is
                // notified through Delegate.listener with code 1004, the floating view is removed,
                // the home and personal-center screens are finished, and the login activity is
                // opened.
                if(baseBody!=null&&baseBody.getCode()==200){
                    loadingDialog.loaddailogClosed();
                    Delegate.listener.callback(1004,"","",0,"用户切换小号");
                    FloatingView.get().remove();
                    ActivityUtils.getInstance().finish(FWHomePageActivity.class);
                    ActivityUtils.getInstance().finish(FWPersonalCenterActivity.class);
                    jumpActivity(KsdkLoginActivity.class,true);
                }else if(baseBody!=null){
                    showToast(baseBody.getMessage());
                    loadingDialog.loaddailogClosed();
                }
            }
        });
    }
}
