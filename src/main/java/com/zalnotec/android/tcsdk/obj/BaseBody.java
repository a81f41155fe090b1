/*
 * Generic reply with a code, a message, and deviceId and deviceTime ints; WXPay's order query
 * treats code 200 as paid.
 */
package com.zalnotec.android.tcsdk.obj;

public class BaseBody {
    private int code;
    private String message;
    private int deviceId;
    private int deviceTime;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getDeviceTime() {
        return deviceTime;
    }
}
