/*
 * Keeps SDK session, account and device values in one private SharedPreferences file named by
 * USERFILE, with a static save/get pair for each value. Each save opens the file, writes one key
 * through an editor and calls commit, and passes back commit's boolean. Each get reads the same
 * key and falls back to a default when the key is absent: the string getters give an empty string,
 * and the int getters give 0 or 1 depending on the key. All pairs share one file, so a save and
 * its getter must spell the key identically, and values stay until they are overwritten.
 */
package com.zalnotec.android.tcsdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class KSDKMsgUtil {
    /**
     * Name of the preferences file used by every method here; changing it leaves all previously
     * saved values in the old file, unread.
     */
    public static final String USERFILE = "ysdkusermsg";

    //保存游戏Id
    public static boolean saveGameId(Context context,String gameId){
        // MODE_PRIVATE keeps the file private to this app, and every getter opens the same name,
        // so values written here are what they read.
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Android treats putString with a null value as a removal, so saving null makes getGameId
        // return an empty string again.
        editor.putString("ksdkgameid",gameId);
        // commit writes synchronously and returns false if writing to storage failed; every save
        // method below returns this same result.
        return editor.commit();
    }
    public static String getGameId(Context context){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        // An unsaved id and a saved empty id both come back as an empty string, so callers cannot
        // tell the two cases apart.
        String gameId = sp.getString("ksdkgameid","");
        return gameId == null ?"":gameId;
    }
    //保存包id
    public static boolean savePkgId(Context context,String pkgId){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Overwrites any earlier package id; only the latest value is kept.
        editor.putString("ksdkpkgid",pkgId);
        return editor.commit();
    }
    public static String getPkgId(Context context){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        String pkgId = sp.getString("ksdkpkgid","");
        return pkgId == null ?"":pkgId;
    }
    //保存渠道id
    public static boolean saveChannelId(Context context,String channelId){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ksdkchannelid",channelId);
        return editor.commit();
    }
    /**
     * Reads the value written by saveChannelId: the getter's name is shorter, but the key
     * ksdkchannelid is the same.
     */
    public static String getChlId(Context context){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        // A missing key yields the empty-string default, and a present key holds a non-null
        // string, so this getter never returns null.
        String chlId = sp.getString("ksdkchannelid","");
        return chlId == "" ?"":chlId;
    }

    //保存配置表ID
    public static boolean saveConfigId(Context context,String configId){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ksdkconfigid",configId);
        return editor.commit();
    }
    public static String getConfigid(Context context){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        // Here the default is null instead of an empty string; the next statement maps it to an
        // empty string, so the result matches the other string getters.
        String configid = sp.getString("ksdkconfigid",null);
        return configid == null ?"":configid;
    }

    //保存登录状态
    public static boolean saveLoginState(Context context,String loginState){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("sdkloginstate",loginState);
        return editor.commit();
    }
    public static String getLoginState(Context context){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        String loginstate = sp.getString("sdkloginstate",null);
        return loginstate == null ?"":loginstate;
    }
    //保存用户姓名
    public static boolean saveUserName(Context context,String userName){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Stored under sdkUserName, separate from the account name below, so the two can hold
        // different values.
        editor.putString("sdkUserName",userName);
        return editor.commit();
    }

    public static String getUserName(Context context){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        String userName = sp.getString("sdkUserName",null);
        return userName == null ?"":userName;
    }
    //保存账号名
    public static boolean saveAccountName(Context context,String accountName){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("sdkAccountName",accountName);
        return editor.commit();
    }

    public static String getAccountName(Context context){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        String accountName = sp.getString("sdkAccountName",null);
        return accountName == null ?"":accountName;
    }

    //保存用户密码
    public static boolean savePassword(Context context,String password){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Stored as the plain string the caller passes, under sdkPassword, next to the other
        // entries in the same file.
        editor.putString("sdkPassword",password);
        return editor.commit();
    }
    public static String getPassword(Context context){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        String password = sp.getString("sdkPassword",null);
        return password == null ?"":password;
    }

    //保存Key
    public static boolean saveKey(Context context,String key){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Stores whatever string the caller passes under ksdkkey; this is unrelated to the KEY
        // constant in KSDKPsdMD5Utils.
        editor.putString("ksdkkey",key);
        return editor.commit();
    }

    public static String getKey(Context context){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        String key = sp.getString("ksdkkey",null);
        return key == null ?"":key;
    }
    //保存设备id
    public static boolean saveDeviceId(Context context,String deviceId){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ksdkdeviceId",deviceId);
        return editor.commit();
    }
    public static String getDeviceId(Context context){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        String deviceId = sp.getString("ksdkdeviceId",null);
        return deviceId == null ?"":deviceId;
    }
    //保存IMEI
    public static boolean saveImei(Context context,String imei){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The IMEI and the device id use separate keys, so either can be set without the other.
        editor.putString("ksdkimei",imei);
        return editor.commit();
    }
    public static String getImei(Context context){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        String imei = sp.getString("ksdkimei",null);
        return imei == null ?"":imei;
    }
    //保存公告版本notice
    public static boolean saveNotice(Context context,int version){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The key begins with a capital K and keys are case-sensitive, so getNotice must use
        // exactly this spelling; the value is an int and must be read with getInt.
        editor.putInt("Ksdknotice",version);
        return editor.commit();
    }

    public static int getNotice(Context context){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        // Returns 0 when no notice version has been saved.
        int notice = sp.getInt("Ksdknotice",0);
        return notice ;
    }
    //保存游戏开关suspend
    public static boolean saveSuspend(Context context,int code){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("ksdkSuspend",code);
        return editor.commit();
    }

    public static int getSuspend(Context context){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        // Unlike getNotice, the fallback here is 1, so a suspend code that was never saved reads
        // as 1.
        int suspend = sp.getInt("ksdkSuspend",1);
        return suspend ;
    }

    //保存用户id
    public static boolean saveUserId(Context context,String userId){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ksdkuserId",userId);
        return editor.commit();
    }
    public static String getUserId(Context context){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        String userId = sp.getString("ksdkuserId",null);
        return userId == null ?"":userId;
    }
    //保存令牌
    public static boolean saveToken(Context context,String token){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // A later saveToken replaces the stored token; saving null removes it, and getToken then
        // returns an empty string.
        editor.putString("ksdkToken",token);
        return editor.commit();
    }
    public static String getToken(Context context){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        String token = sp.getString("ksdkToken",null);
        return token == null ?"":token;
    }
    //保存手机号码
    public static boolean saveMobile(Context context,String mobile){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ksdkMobile",mobile);
        return editor.commit();
    }
    public static String getMobile(Context context){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        String mobile = sp.getString("ksdkMobile",null);
        return mobile == null ?"":mobile;
    }

    //保存支付状态
    public static boolean savePayStatus(Context context,int payStatus){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("ksdkpayStatus",payStatus);
        return editor.commit();
    }

    public static int getPayStatus(Context context){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        // Returns 0 when no pay status has been saved.
        int payStatus = sp.getInt("ksdkpayStatus",0);
        return payStatus ;
    }
    //保存实名信息
    public static boolean saveIdno(Context context,String idno){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ksdkIdno",idno);
        return editor.commit();
    }
    public static String getIdno(Context context){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        String Idno = sp.getString("ksdkIdno",null);
        return Idno == null ?"":Idno;
    }
    public static boolean saveRealname(Context context,String realname){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The real name and the ID number are written and read independently, so one may be stored
        // while the other is missing.
        editor.putString("ksdkRealname",realname);
        return editor.commit();
    }
    public static String getRealname(Context context){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        String realname = sp.getString("ksdkRealname",null);
        return realname == null ?"":realname;
    }
    //保存实名状态信息
    public static boolean saveRegStatus(Context context,int code){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("ksdkRegStatus",code);
        return editor.commit();
    }

    public static int getRegStatus(Context context){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        // Like getSuspend, an unsaved registration status reads as 1, not 0.
        int regStatus = sp.getInt("ksdkRegStatus",1);
        return regStatus ;
    }

    public static boolean saveRegMessage(Context context,String message){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Holds text that goes with the registration status, but it is saved separately from
        // saveRegStatus, and nothing here keeps the two in step.
        editor.putString("ksdkRegMessage",message);
        return editor.commit();
    }
    public static String getRegMessage(Context context){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        String message = sp.getString("ksdkRegMessage",null);
        return message == null ?"":message;
    }
    //保存广告同步状态
    public static boolean saveAdsSyncStatus(Context context,int adsSyncStatus){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("ksdkadsSyncStatus",adsSyncStatus);
        return editor.commit();
    }
    public static int getAdsSyncStatus(Context context){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        // An unsaved ads sync status also defaults to 1.
        int adsSyncStatus = sp.getInt("ksdkadsSyncStatus",1);
        return adsSyncStatus ;
    }
    //保存设备的时间
    public static boolean saveDeviceTime(Context context,int deviceTime){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The time is stored as a 32-bit int, so callers can only pass values up to 2147483647.
        editor.putInt("ksdkdeviceTime",deviceTime);
        return editor.commit();
    }
    public static int getDeviceTime(Context context){
        SharedPreferences sp = context.getSharedPreferences(USERFILE,Context.MODE_PRIVATE);
        // Returns 0 when no device time has been saved.
        int deviceTime = sp.getInt("ksdkdeviceTime",0);
        return deviceTime ;
    }



}
