/*
 * Reply with a code, a message and a token string at the top level.
 */
package com.zalnotec.android.tcsdk.obj;

public class RegisterSetp1Body {
    private int code;
    private String message;
    private String token;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }
}
