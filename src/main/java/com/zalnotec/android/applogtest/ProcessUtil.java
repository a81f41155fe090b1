/*
 * Finds the name of the current process by matching android.os.Process.myPid() against
 * ActivityManager's running app processes. Returns null if no entry matches or if the lookup
 * throws.
 */
package com.zalnotec.android.applogtest;

import android.app.ActivityManager;
import android.content.Context;

import com.bytedance.common.utility.Logger;

public class ProcessUtil {
    public static String getProcessName(Context context) {
        String processName = null;
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                // The loop keeps going after a match, so the last matching entry wins. Its name is
                // logged only when debug logging is on.
                if (process.pid == pid) {
                    if (Logger.debug()) {
                        Logger.d("Process", "processName = " + process.processName);
                    }
                    processName = process.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }

}
