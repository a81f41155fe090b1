/*
 * Smallest reply shape, carrying only a code and a message.
 */
package com.zalnotec.android.tcsdk.obj;

public class PYPNBody {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
