/*
 * Holds the base URL and the relative paths used by KLWSDKApi's annotations and by the presenter's
 * Retrofit builder; they are compile-time constants so that the annotations can reference them.
 */
package com.zalnotec.android.tcsdk.net;

/**
 * Holds only static constants; nothing in this class creates or changes an instance.
 */
public class KLWSDKURLMsg {
    //正式
    public static final String KLW_URL = "https://sdk.samplegames.example";
    /**
     * Each path starts with a slash, so Retrofit resolves it from the host root of KLW_URL and
     * drops any path part the base URL carries.
     */
    public static final String ACTIVATE_URL = "/sdk/activate";//用于初始化 完成激活并进入游戏
    /**
     * Used by getAdInit, the one GET endpoint, rather than by a form POST.
     */
    public static final String AD_INIT = "/ad/init";//用于广告申请
    public static final String USER_BIND_IDNO = "/sdk/user/bind/idno";//用于用户设置实名认证
    public static final String BIND_MOBILE = "/sdk/user/bind/mobile";//用于用户绑定手机号码
    public static final String CAPTCHA_LOGIN_URL = "/sdk/captcha/login"; //用于手机验证码登陆接口
    public static final String CP_LIST = "/sdk/cp/list"; //用于获取全部cp接口
    public static final String CP_RECEIVE = "/sdk/cp/receive"; //用于领取单个cp
    public static final String FORGOT_STEP1_URL = "/sdk/password/forgot/step1"; //用于登陆忘记密码接口 步骤一
    public static final String FORGOT_STEP2_URL = "/sdk/password/forgot/step2";//用于登陆忘记密码接口 步骤二
    public static final String GF_LIST = "/sdk/gf/list";//用于查询所以可领取的礼包的接口
    public static final String GF_RECEIVE_CODE = "/sdk/gf/receive/code";//用于领取礼包中的码
    /**
     * Target of guestReg in the login presenter, through getGuestRegister.
     */
    public static final String GUEST_REG = "/sdk/guest/register";//用于游客注册
    /**
     * Unlike most paths here, this one ends with a slash, and the request goes to /sdk/init/ with
     * that slash kept.
     */
    public static final String INIT_URL = "/sdk/init/";//用于初始化 判断版本 和是否需要登陆
    /**
     * Target of sdkLogin in the login presenter, through getLogin.
     */
    public static final String LOGIN_URL = "/sdk/login";//用于登录游戏时 调用登陆接口
    public static final String MOBILE_CHANGE_STEP1 = "/sdk/mobile/change/step1";//用于更换手机号码接口 步骤一
    public static final String MOBILE_CHANGE_STEP2 = "/sdk/mobile/change/step2";//用于更换手机号码接口 步骤二
    public static final String MOBILE_VERIFY_URL = "/sdk/mobile/verify";//用于手机密码接口
    public static final String ORDER_CANCEL = "/sdk/order/cancel";//用于游戏内订单取消的上报接口
    /**
     * Used by getSyncRole, whose values travel as query parameters instead of a signed data field.
     */
    public static final String SYNC_ROLE = "/sdk/sync/role/login";//用于提炼角色创建，角色等级上升，关卡上升等信息，使用简写无需加密，公用接口。
    public static final String PASSWORD_EDIT = "/sdk/password/edit";//用于更改密码接口
    public static final String PSD_FORGET_PAY = "/sdk/password/forgot/pay";//用于忘记支付密码接口
    public static final String PY_AL = "/sdk/py/al";//用于支付宝支付接口
    public static final String PY_PN = "/sdk/py/pn";//用于现在支付接口
    public static final String REGISTER_STEP1_URL = "/sdk/mobile/register/step1";//用于注册接口 步骤一
    public static final String REGISTER_STEP2_URL = "/sdk/mobile/register/step2";//用于注册接口 步骤二
    public static final String SMS_CODE_URL = "/sdk/sms/code";//用于获取短信验证码服务接口
    public static final String SUB_ADD = "/sdk/user/sub/add";//添加子账号
    public static final String SUB_CHANGE = "/sdk/user/sub/change";//切换到子账号
    public static final String SUB_EDIT = "/sdk/user/sub/edit";//用于子账号修改密码接口
    public static final String SUB_LIST = "/sdk/user/sub/list";//用于子账号列表接口
    public static final String USER_REG = "/sdk/user/register";//用于注册接口
    public static final String WALL_INFO = "/sdk/wall/info";//用于查询广告信息的接口
    /**
     * getPYWX posts here, and getPYWXQuery posts to the next path, which adds /query to this one.
     */
    public static final String PY_WX = "/sdk/py/we";//用于微信支付接口
    public static final String PY_WE_QUERY = "/sdk/py/we/query";//用于微信订单查询接口
    public static final String PT_PREPARE = "/sdk/pt/prepare";//进入预付费控制游戏的接口
    public static final String PY_PLATFORM = "/sdk/py/platform";//用于支付平台订单创建的接口
    //用于验证用户登录接口，返回是否需要登录验证实名验证 ，及其动作
    public static final String NOTICE = "/sdk/notice/";
    //用于通知是否同意用户协议数据上报接口
    public static final String AGREE = "/sdk/kagree";
}
