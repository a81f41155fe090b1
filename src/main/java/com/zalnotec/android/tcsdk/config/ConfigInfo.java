/*
 * Holds two public static flags shared across the whole process.
 */
package com.zalnotec.android.tcsdk.config;

public class ConfigInfo {
    public static boolean touchOUTSIDE = false;
    /**
     * 设置横竖屏配置
     */
    public static boolean allowPORTRAIT = true;

}
