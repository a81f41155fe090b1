/*
 * Sends info and error logs to android.util.Log only while logTAG is true, using the tag "log"
 * unless one is passed; error messages get a " :" prefix.
 */
package com.zalnotec.android.tcsdk.tools;

import android.util.Log;

public class LoggerUtils {
    public static final boolean logTAG = true;//true=开log  false不开log
    public static final String TAG = "log";
    public static void i(String str){
        if(logTAG){
            Log.i(TAG,str);
        }
    }
    public static void i(String tag,String str){
        if(logTAG){
            Log.i(tag,str);
        }
    }
    public static void e(String str){
        if(logTAG){
            Log.e(TAG," :"+str);
        }
    }
    public static void e(String tag,String str){
        if(logTAG){
            Log.e(tag," :"+str);
        }
    }
}
