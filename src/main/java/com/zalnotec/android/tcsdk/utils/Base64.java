/*
 * Passes encoding straight to android.util.Base64, flags included, returning its string.
 */
package com.zalnotec.android.tcsdk.utils;

public class Base64 {
    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
