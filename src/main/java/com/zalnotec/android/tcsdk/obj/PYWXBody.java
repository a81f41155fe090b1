/*
 * WXPay's order reply: on code 200, data holds mwebUrl, the page opened in a browser, and
 * outTradeNo, which the later status query sends back.
 */
package com.zalnotec.android.tcsdk.obj;

public class PYWXBody {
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
        private String mwebUrl;
        private String outTradeNo;

        public String getMwebUrl() {
            return mwebUrl;
        }

        public String getOutTradeNo() {
            return outTradeNo;
        }
    }
}
