/*
 * Order reply with a code, a message, and data holding a requestString and an outTradeNo; PYWXBody
 * pairs outTradeNo with a page URL instead.
 */
package com.zalnotec.android.tcsdk.obj;

public class PYALBody {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String requestString;
        private String outTradeNo;

        public String getRequestString() {
            return requestString;
        }

        public String getOutTradeNo() {
            return outTradeNo;
        }
    }
}
