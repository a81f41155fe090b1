/*
 * Reply with a code, a message and a boolean mobileStatus, read through isMobileStatus.
 */
package com.zalnotec.android.tcsdk.obj;

public class MobileVerifyBody {
    private int code;
    private String message;
    private boolean mobileStatus;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isMobileStatus() {
        return mobileStatus;
    }
}
