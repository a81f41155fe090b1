/*
 * Lists gifts for the current user; each row's button either claims a gift or copies its code,
 * chosen by a tag that the adapter passes. The flow matches the coupon screen: initData builds the
 * Retrofit client, sizes the panel and the loading dialog by orientation and calls getGFList, and
 * a successful reply replaces list and the adapter's data. A successful claim through GFReceive
 * triggers a reload, so the rows follow the server's reply. Requests send a key-sorted, signed
 * parameter map encoded into one string, and their results are handled on the main thread; copying
 * only writes to the clipboard and makes no request.
 */
package com.zalnotec.android.tcsdk.uifloatingwindow;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.zalnotec.android.tcsdk.adapter.GFListAdapter;
import com.zalnotec.android.tcsdk.base.SdkBaseActivity;
import com.zalnotec.android.tcsdk.net.KLWSDKApi;
import com.zalnotec.android.tcsdk.obj.BaseBody;
import com.zalnotec.android.tcsdk.obj.GFListBody;
import com.zalnotec.android.tcsdk.tools.KSDKMsgUtil;
import com.zalnotec.android.tcsdk.tools.LoggerUtils;
import com.zalnotec.android.tcsdk.tools.SignUtils;
import com.zalnotec.android.tcsdk.ui.dialog.LoadingDialog;
import com.zalnotec.android.tcsdk.utils.CzUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FWGfListActivity extends SdkBaseActivity {
    private Context mctx;
    private RelativeLayout back;
    private LinearLayout linearLayout;
    private RelativeLayout closed;
    private ListView listView;
    private int screenWidth;
    private int screenHeight;
    /**
     * Created in initListener but attached to listView only after the first successful load.
     */
    private GFListAdapter gfListAdapter;
    private Retrofit retrofit;
    /**
     * Created in initData before the first request; getGFList and GFReceive both call through it.
     */
    private KLWSDKApi klwsdkApi;
    /**
     * One dialog serves the first load, every claim and every reload; the callbacks close it on
     * error, on a non-200 reply and after a successful list load.
     */
    private LoadingDialog loadingDialog;

    @Override
    public int getLayoutId() {
        mctx = this;
        return getResources().getIdentifier("activity_floating_window_gf_list",
                "layout", CzUtils.getPackageName(mctx));
    }

    @Override
    public void initViews() {
        // userId is read once here and reused by every later request; the field itself is declared
        // further down.
        userId = KSDKMsgUtil.getUserId(mctx);
        loadingDialog  = new LoadingDialog(mctx, "加载中···");
        linearLayout = (LinearLayout) findViewById(getResources().getIdentifier("fw_gf_list_linearLayout",
                "id",
                CzUtils.getPackageName(mctx)));
        back = (RelativeLayout) findViewById(getResources().getIdentifier("fw_gf_list_back",
                "id",
                CzUtils.getPackageName(mctx)));
        closed = (RelativeLayout) findViewById(getResources().getIdentifier("fw_gf_list_closed",
                "id", CzUtils.getPackageName(mctx)));
        listView = (ListView) findViewById(getResources().getIdentifier("fw_gf_list_listView",
                "id", CzUtils.getPackageName(mctx)));

    }

    @Override
    public void initListener() {
        // The adapter must exist before initData's request returns, because onNext refreshes it.
        gfListAdapter = new GFListAdapter(mctx);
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
        gfListAdapter.setButtonClickListener(new GFListAdapter.OnButtonClickListener() {
            @Override
            public void OnButtonClick(View view, int position, int tag) {
                // Tag 1 claims the gift, tag 2 copies its code, and any other tag is ignored.
                switch (tag) {
                    case 1:
                        loadingDialog.show();
                        loadingDialog.setAnimation();
                        // The position indexes list, which onNext replaces together with the
                        // adapter's data, so it matches the tapped row; appending "" turns the
                        // gift id into a String for the map.
                        GFReceive(userId, list.get(position).getGiftId()+"");
                        break;
                    case 2:
                        // Copying needs neither the dialog nor a request; getCode here is the gift
                        // row's code field, not the reply status checked in onNext.
                        plainText(list.get(position).getCode());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void initData() {
        // The Gson converter decodes the reply bodies and the RxJava call adapter lets the
        // KLWSDKApi methods return Observables.
        retrofit=new Retrofit.Builder()
                .baseUrl("https://sdk.example")
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        klwsdkApi=retrofit.create(KLWSDKApi.class);
        screenHeight = CzUtils.getScreenHeight(mctx);
        screenWidth = CzUtils.getScreenWidth(mctx);
        // The cast needs the panel's parent to be a RelativeLayout; any other parent type throws
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();

        Window dialogWindow = loadingDialog.getWindow();
        WindowManager.LayoutParams layoutParam = dialogWindow.getAttributes();
        // In portrait the panel is a square of side screenWidth, and the dialog sits at the
        // bottom, raised by half that side less half of 70 dp: with screenWidth 1080 and dip2px
        // giving 210, y = 540 - 105 = 435.
        if (screenWidth < screenHeight) {
            layoutParams.height = screenWidth;
            layoutParams.width = screenWidth;
            dialogWindow.setGravity(Gravity.BOTTOM);
            layoutParam.x = 0;//设置对话框的x轴偏移量
            layoutParam.y = (screenWidth/2) - (CzUtils.dip2px(mctx, 70)/2);//设置对话框的y轴偏移量
        } else {
            layoutParams.height = screenHeight;
            layoutParams.width = screenHeight;
            dialogWindow.setGravity(Gravity.LEFT);
            layoutParam.x = (screenHeight/2)  - (CzUtils.dip2px(mctx, 60)/2);//设置对话框的x轴偏移量
            layoutParam.y = 0;//设置对话框的y轴偏移量
        }
        // The attributes are written back so the new gravity and offsets apply to the dialog
        // window.
        dialogWindow.setAttributes(layoutParam);
        linearLayout.setLayoutParams(layoutParams);

        // The dialog is shown before the first request starts; one of the request callbacks closes
        // it.
        loadingDialog.show();
        loadingDialog.setAnimation();
        getGFList(userId, false);
    }

    @Override
    public void processClick(View view) {

    }

    /**
     * Holds the rows last given to the adapter so a button position can be mapped to its gift; it
     * starts empty and each successful load replaces it.
     */
    private List<GFListBody.DataBean> list= new ArrayList<GFListBody.DataBean>();
    private String userId;
    private void getGFList(String userId, final boolean isReload) {
        // A TreeMap keeps its keys in alphabetical order (deviceId, gameId, nonceStr,
        // platformCode, userId), so the signing and encoding calls see the same order however the
        // puts are arranged.
        SortedMap map=new TreeMap();
        map.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        map.put("gameId", KSDKMsgUtil.getGameId(mctx));
        map.put("platformCode", "klwbuy");
        // A getUUID call supplies nonceStr each time a request is built.
        map.put("nonceStr", SignUtils.getUUID());
        map.put("userId", userId);
        // The map is signed with the key from KSDKMsgUtil, then moveBase64 combines the map and
        // the signature into the single string the API method takes.
        String sign= SignUtils.signForInspiry(map, KSDKMsgUtil.getKey(mctx));
        String data= SignUtils.moveBase64(map,sign);
        LoggerUtils.e("getCpList", data);
        Observable<GFListBody> call=klwsdkApi.getGFList(data);
        // The request runs on the io scheduler and the callbacks on the main thread, because
        // onNext touches the list view, the adapter and the dialog.
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GFListBody>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport or decoding error closes the dialog and shows a network
                        // toast; list and the adapter keep their previous rows.
                        loadingDialog.loaddailogClosed();
                        showToast("数据请求失败，请检查当前网络");
                    }

                    @Override
                    public void onNext(GFListBody body) {
                        // Code 200 means success; any other code closes the dialog and shows the
                        // server's message, and the old rows stay in place.
                        if (body != null && body.getCode() == 200) {
                            list = body.getData();
                            gfListAdapter.refreshGFListAdapter(body.getData());
                            // The first load, with isReload false, attaches the adapter. A reload
                            // after a claim only refreshes the adapter's data.
                            if (!isReload) {
                                listView.setAdapter(gfListAdapter);
                            }
                            loadingDialog.loaddailogClosed();
                        } else if (body != null) {
                            loadingDialog.loaddailogClosed();
                            showToast(body.getMessage());
                        }
                    }
                });
    }

    private void GFReceive(final String userId, String GFId) {
        SortedMap map=new TreeMap();
        map.put("deviceId", KSDKMsgUtil.getDeviceId(mctx));
        map.put("gameId", KSDKMsgUtil.getGameId(mctx));
        map.put("platformCode", "klwbuy");
        // giftId sorts between gameId and nonceStr, so the signed order is deviceId, gameId,
        // giftId, nonceStr, platformCode, userId.
        map.put("giftId", GFId);
        map.put("nonceStr", SignUtils.getUUID());
        map.put("userId", userId);
        String sign= SignUtils.signForInspiry(map,KSDKMsgUtil.getKey(mctx));
        String data= SignUtils.moveBase64(map,sign);
        LoggerUtils.e("cpReceive", data);
        // The claim reply is read as a BaseBody, so only its code and message are used.
        Observable<BaseBody> call=klwsdkApi.getGFReceiveCode(data);
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.loaddailogClosed();
                        showToast("数据请求失败，请检查当前网络");
                    }

                    @Override
                    public void onNext(BaseBody body) {
                        if (body != null && body.getCode() == 200) {
                            // On success the dialog stays open. The reload with isReload true
                            // closes it when the new list arrives, and button positions then
                            // follow that list.
                            getGFList(userId, true);
                            showToast(body.getMessage());
                        } else if (body != null) {
                            // A refused claim closes the dialog and shows the server's message
                            // without reloading the list.
                            loadingDialog.loaddailogClosed();
                            showToast(body.getMessage());
                        }
                    }
                });
    }

    /**
     * 复制纯文本
     */
    private void plainText(String text) {
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) getSystemService(Context
                .CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("Label", text);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
        showToast("复制成功");
    }
}
