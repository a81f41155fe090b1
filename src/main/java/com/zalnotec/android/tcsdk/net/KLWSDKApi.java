/*
 * Declares the server endpoints as Retrofit methods, and the Gson converter maps each reply into
 * the body class named in its return type. Each method returns an RxJava Observable that sends its
 * request only when something subscribes to it. Paths come from the constants in KLWSDKURLMsg and
 * are resolved against the base URL passed to the Retrofit builder. Most methods are form-encoded
 * POSTs with one field, data, which holds a parameter string that the caller has already signed
 * and encoded. The login presenter builds such strings for getLogin and getGuestRegister.
 */
package com.zalnotec.android.tcsdk.net;

import com.zalnotec.android.tcsdk.obj.ActivateBody;
import com.zalnotec.android.tcsdk.obj.AdInit;
import com.zalnotec.android.tcsdk.obj.BaseBody;
import com.zalnotec.android.tcsdk.obj.CpListBody;
import com.zalnotec.android.tcsdk.obj.GFListBody;
import com.zalnotec.android.tcsdk.obj.GuestRegister;
import com.zalnotec.android.tcsdk.obj.LoginSuccessBody;
import com.zalnotec.android.tcsdk.obj.MobileVerifyBody;
import com.zalnotec.android.tcsdk.obj.PTPrepareBody;
import com.zalnotec.android.tcsdk.obj.PYALBody;
import com.zalnotec.android.tcsdk.obj.PYPNBody;
import com.zalnotec.android.tcsdk.obj.PYWXBody;
import com.zalnotec.android.tcsdk.obj.RegisterSetp1Body;
import com.zalnotec.android.tcsdk.obj.UserBindIdnoBody;
import com.zalnotec.android.tcsdk.obj.UserSubAddBody;
import com.zalnotec.android.tcsdk.obj.UserSubListBody;
import com.zalnotec.android.tcsdk.obj.WallInfoBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit's create builds the implementation from these annotations; the interface holds no
 * state. Each data argument must already be the final encoded string, because the form encoding
 * only URL-escapes it as the value of the data field. For example, getLogin(s) posts data=s, with
 * s URL-escaped, to LOGIN_URL. getSyncRole is the one POST with no form field: its thirteen
 * values, including three int times, go into the query string unsigned.
 */
public interface KLWSDKApi {
    /**
     * 用于初始化 完成激活并进入游戏
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.ACTIVATE_URL)
    public Observable<ActivateBody> getActivate(@Field("data") String data);

    /**
     * The only GET here: id is added as a query parameter on AD_INIT. No form body or signed data
     * string is sent, unlike every other method.
     */
    @GET(KLWSDKURLMsg.AD_INIT)
    public Observable<AdInit> getAdInit(@Query("id") String id);
    /**
     * 用于用户设置实名认证
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.USER_BIND_IDNO)
    public Observable<UserBindIdnoBody> getBindIdno(@Field("data") String data);
    /**
     * 用于用户绑定手机号码
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.BIND_MOBILE)
    public Observable<BaseBody> getBindMobile(@Field("data") String data);
    /**
     * 用于手机验证码登陆接口
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.CAPTCHA_LOGIN_URL)
    public Observable<LoginSuccessBody> getCaptchaLogin(@Field("data") String data);
    /**
     * 用于获取全部cp接口
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.CP_LIST)
    public Observable<CpListBody> getCpList(@Field("data") String data);
    /**
     * 用于领取单个cp
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.CP_RECEIVE)
    public Observable<BaseBody> getCpReceive(@Field("data") String data);
    /**
     * 用于登陆忘记密码接口 步骤一
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.FORGOT_STEP1_URL)
    public Observable<RegisterSetp1Body> getForgetSetp1(@Field("data") String data);
    /**
     * 用于登陆忘记密码接口 步骤二
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.FORGOT_STEP2_URL)
    public Observable<BaseBody> getForgetSetp2(@Field("data") String data);
    /**
     * 用于查询所以可领取的礼包的接口
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.GF_LIST)
    public Observable<GFListBody> getGFList(@Field("data") String data);
    /**
     * 用于领取礼包中的码
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.GF_RECEIVE_CODE)
    public Observable<BaseBody> getGFReceiveCode(@Field("data") String data);
    /**
     * 用于游客注册
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.GUEST_REG)
    public Observable<GuestRegister> getGuestRegister(@Field("data") String data);
    /**
     * 用于初始化 判断版本 和是否需要登陆
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.INIT_URL)
    public Observable<BaseBody> getInit(@Field("data") String data);
    /**
     * 用于登录游戏时 调用登陆接口
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.LOGIN_URL)
    public Observable<LoginSuccessBody> getLogin(@Field("data") String data);
    /**
     * 用于更换手机号码接口 步骤一
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.MOBILE_CHANGE_STEP1)
    public Observable<RegisterSetp1Body> getMobileChange1(@Field("data") String data);
    /**
     * 用于更换手机号码接口 步骤二
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.MOBILE_CHANGE_STEP2)
    public Observable<BaseBody> getMobileChange2(@Field("data") String data);
    /**
     * 用于手机密码接口
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.MOBILE_VERIFY_URL)
    public Observable<MobileVerifyBody> getMobileVerify(@Field("data") String data);
    /***
     * 用于游戏内订单取消的上报接口
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.ORDER_CANCEL)
    public Observable<BaseBody> getOrderCancel(@Field("data") String data);
    /**
     * 用于提炼角色创建，角色等级上升，关卡上升等信息，使用简写无需加密，公用接口。
     * @return
     */
    @POST(KLWSDKURLMsg.SYNC_ROLE)
    public Observable<BaseBody> getSyncRole(@Query("deviceId") String deviceId,
                                            @Query("deviceType") String deviceType,
                                            @Query("gameId") String gameId,
                                            @Query("channelId") String channelId,
                                            @Query("platformCode") String platformCode,
                                            @Query("serverId") String serverId,
                                            @Query("serverName") String serverName,
                                            @Query("roleId") String roleId,
                                            @Query("roleName") String roleName,
                                            @Query("roleLevel") String roleLevel,
                                            @Query("roleCreateTime") int roleCreateTime,
                                            @Query("roleLoginTime") int roleLoginTime,
                                            @Query("deviceTime") int deviceTime);
    /**
     * 用于更改密码接口
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.PASSWORD_EDIT)
    public Observable<BaseBody> getPsdEdit(@Field("data") String data);
    /**
     * 用于忘记支付密码接口
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.PSD_FORGET_PAY)
    public Observable<BaseBody> getPsdPayEdit(@Field("data") String data);
    /**
     * 用于支付宝支付接口
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.PY_AL)
    public Observable<PYALBody> getPyAlipayString(@Field("data") String data);
    /**
     * 用于现在支付接口
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.PY_PN)
    public Observable<PYPNBody> getPyNowPayString(@Field("data") String data);
    /**
     * 用于注册接口
     * 步骤一
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.REGISTER_STEP1_URL)
    public Observable<RegisterSetp1Body> getReisterSetp1(@Field("data") String data);
    /**
     * 用于注册接口
     * 步骤二
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.REGISTER_STEP2_URL)
    public Observable<BaseBody> getReisterSetp2(@Field("data") String data);
    /*
     * 用于获取短信验证码服务接口
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.SMS_CODE_URL)
    public Observable<BaseBody> getSmsCode(@Field("data") String data);
    /**
     * 添加子账号
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.SUB_ADD)
    public Observable<UserSubAddBody> getSubAdd(@Field("data") String data);
    /**
     * 切换到子账号
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.SUB_CHANGE)
    public Observable<BaseBody> getSubChange(@Field("data") String data);
    /**
     * 用于子账号修改密码接口
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.SUB_EDIT)
    public Observable<BaseBody> getSubEdit(@Field("data") String data);

    /**
     * 用于子账号列表接口
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.SUB_LIST)
    public Observable<UserSubListBody> getSubList(@Field("data") String data);

    /**
     * 用于查询广告信息的接口
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.WALL_INFO)
    public Observable<WallInfoBody> getWallInfo(@Field("data") String data);
    /**
     * 用于注册接口
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.USER_REG)
    public Observable<BaseBody> getUserReg(@Field("data") String data);
    /**
     * 用于微信支付接口
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.PY_WX)
    public Observable<PYWXBody> getPYWX(@Field("data") String data);
    /**
     * 用于微信订单查询接口
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.PY_WE_QUERY)
    public Observable<BaseBody> getPYWXQuery(@Field("data") String data);
    /**
     * 进入预付费控制游戏的接口
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.PT_PREPARE)
    public Observable<PTPrepareBody> getPTPrepare(@Field("data") String data);
    /**
     * 用于支付平台订单创建的接口
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST(KLWSDKURLMsg.PY_PLATFORM)
    public Observable<BaseBody> getPYPlatform(@Field("data") String data);
}
