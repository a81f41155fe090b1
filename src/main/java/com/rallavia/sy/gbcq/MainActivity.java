/*
 * Hosts the Egret game in this activity and connects its JavaScript to the KSdkManager SDK.
 * onCreate builds the root view, starts the SDK agent, registers three JS-callable interfaces,
 * sets launcher options and starts loading, and the runtime starts once progress reports
 * "loadingGame". Login, recharge and role-info requests arrive from JS as strings and become SDK
 * calls. Login and recharge outcomes go back to JS as JSON strings under "sdkLoginResult" and
 * "sdkRechargeResult". switchCount is shared by the sdkLogin request handler and the login result
 * callback.
 */
package com.rallavia.sy.gbcq;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.zalnotec.android.tcsdk.call.KSdkManager;
import com.zalnotec.android.tcsdk.callback.SdkCallbackListener;
import com.zalnotec.android.tcsdk.callback.SdkPayCallbackListener;

import org.egret.launcher.egret_android_launcher.NativeActivity;
import org.egret.launcher.egret_android_launcher.NativeCallback;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends NativeActivity {

    private final String token = "YOUR_EGRET_TOKEN";
    private final boolean showFPS = false;        //是否开启FPS显示
    private FrameLayout rootLayout = null;
    /**
     * Number of upcoming sdkLogin requests from JS to skip: the login callback sets it to 1 on
     * code 1004, and each skipped request takes one off.
     */
    private int switchCount = 0;

    /**
     * These fixed values are passed to every sdkShow login call in the order gameId, packetId,
     * channelId, configId, appKey.
     */
    private final String gameId = "YOUR_GAME_ID";
    private final String appKey = "YOUR_APP_KEY";
    private final String packetId = "1";
    private final String channelId = "kuailaiwan1";
    private final String configId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        rootLayout = (FrameLayout) findViewById(R.id.rootLayout);
        launcher.initViews(rootLayout, R.drawable.background, 2000);

        // The SDK agent is started once per activity creation, and onResume and onPause report to
        // the same agent.
        KSdkManager.getInstance().teaAgentInit(this);

        setExternalInterfaces();

        launcher.closeLoadingViewAutomatically = 0;  //是否等待runtime通知游戏启动完成后在关闭loading界面

        launcher.clearGameCache = 0;

        launcher.logLevel = 2;

        // Only the "loadingGame" stage acts on progress, starting the runtime with FPS display set
        // by showFPS. "loadingRuntime" and any other name are ignored.
        progressCallback = new NativeCallback() {
            @Override
            public void onCallback(String name, int progress) {
                switch (name) {
                    case "loadingRuntime":
                        break;
                    case "loadingGame":
                        launcher.startRuntime(showFPS);
                        break;
                }
            }
        };

        // Called last, after the interfaces and progressCallback are set, so both exist before
        // loading begins.
        launcher.loadRuntime(token);  //开始加载egret_runtime和game.js及资源，
    }


    //设置js和java交互
    private void setExternalInterfaces() {
        //下面三个方法分别对应三个交互方法
        launcher.setExternalInterface("sdkLogin", new INativePlayer.INativeInterface() {
            // The message from JS is not read. Example: after a 1004 result switchCount is 1, so
            // the next sdkLogin request only lowers it to 0, and the one after calls loginFun
            // again.
            @Override
            public void callback(String message) {
                //里退登录后跳过一次登录请求
                if (switchCount > 0) {
                    // 里退登录
                    switchCount--;
                } else {
                    loginFun();
                }
            }
        });

        // The raw JSON string from JS is passed unchanged to rechargeFun, and for sdkRoleInfo
        // below to roleInfoFun.
        launcher.setExternalInterface("sdkRecharge", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                rechargeFun(message);
            }
        });

        launcher.setExternalInterface("sdkRoleInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                roleInfoFun(message);
            }
        });
    }

    private void loginFun() {
        // The listener's token parameter shadows the Egret token field, so the JSON sent to JS
        // carries the token the SDK returned.
        KSdkManager.getInstance().sdkShow(this, gameId, packetId, channelId, configId, appKey, new SdkCallbackListener() {
            @Override
            // 回调函数
            public void callback(int code, String userId, String token, int isAuth, String message) {
                switch (code) {
                    // Code 1004 sets switchCount so that the next sdkLogin request from JS is
                    // skipped. The result is still forwarded below, like every other code.
                    case 1004:
                        // 里退登录
                        switchCount = 1;
                        break;
                }

                try {
                    JSONObject res = new JSONObject();
                    res.put("code", code);
                    res.put("userId", userId);
                    res.put("token", token);
                    res.put("isAuth", isAuth);
                    res.put("message", message);

                    String callBackString = res.toString();
                    launcher.callExternalInterface("sdkLoginResult", callBackString);   //回调到js，第一个参数是方法名，第二个参数是字符串参数
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 游戏支付接入
    private void rechargeFun(String playInfo) {
        try {
            // Every key read below must be present. getString and getInt throw JSONException on a
            // missing key, and then the payment is not started and no sdkRechargeResult reaches
            // JS.
            JSONObject jsonObject = new JSONObject(playInfo);

            String serverId = jsonObject.getString("serverId");                                          //服务器ID
            String serverName = jsonObject.getString("serverName");                                      //服务器名称
            String productCode = jsonObject.getString("productCode");                                    //商品代码
            String cpOrderId = jsonObject.getString("cpOrderId");                                        //订单号
            String roleId = jsonObject.getString("roleId");                                              //用户角色id
            String roleName = jsonObject.getString("roleName");                                          //用户角色名称
            String roleLevel = jsonObject.getString("roleLevel");                                        //用户角色级别
            String notifyUrl = jsonObject.getString("notifyUrl");                                        //回调URL
            // roleCreateTime must convert to an int, while the other fields are read as strings.
            int roleCreateTime = jsonObject.getInt("roleCreateTime");                      //角色创建时间
            String extendParams = jsonObject.getString("extendParams");                                  //扩展参数

            // Arguments follow the SDK's parameter order, which puts roleCreateTime before
            // notifyUrl, not the order in which they were read.
            KSdkManager.getInstance().sdkPay(MainActivity.this, serverId, serverName, productCode, cpOrderId, roleId, roleName, roleLevel, roleCreateTime, notifyUrl, extendParams, new SdkPayCallbackListener() {
                @Override
                public void callback(int code, String message) {
                    try {
                        // Each pay result goes to JS under "sdkRechargeResult" as a JSON object
                        // with code and message.
                        JSONObject res = new JSONObject();
                        res.put("code", code);
                        res.put("message", message);

                        String callBackString = res.toString();
                        launcher.callExternalInterface("sdkRechargeResult", callBackString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void roleInfoFun(String playInfo) {
        try {
            // The role is only reported to the SDK and nothing is sent back to JS. A missing key
            // or a non-integer time skips the report and leaves only a stack trace.
            JSONObject jsonObject = new JSONObject(playInfo);

            String serverId = jsonObject.getString("serverId");                                          //服务器ID
            String serverName = jsonObject.getString("serverName");                                      //服务器名称
            String roleId = jsonObject.getString("roleId");                                              //用户角色id
            String roleName = jsonObject.getString("roleName");                                          //用户角色名称
            String roleLevel = jsonObject.getString("roleLevel");                                        //用户角色级别
            int roleCreateTime = jsonObject.getInt("roleCreateTime");                      //角色创建时间
            int roleLoginTime = jsonObject.getInt("roleLoginTime");                          //角色登录时间

            KSdkManager.getInstance().sdkGameRoleInfo(MainActivity.this,serverId,serverName,roleId,roleName,roleLevel,roleCreateTime,roleLoginTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop pair the SDK floating view with the activity becoming visible and
        // hidden.
        KSdkManager.getInstance().sdkFloatingViewOnStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        KSdkManager.getInstance().sdkFloatingViewOnStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause pair the SDK agent's calls with the activity entering and leaving
        // the foreground.
        KSdkManager.getInstance().teaAgentOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        KSdkManager.getInstance().teaAgentOnPause(this);
    }
}
