/*
 * Reply with a code and a data block holding the int ads_sdk and three strings, value1 to value3.
 * There are no setters, so an AdInit is read-only once decoded, and data stays null when the reply
 * has none.
 */
package com.zalnotec.android.tcsdk.obj;

public class AdInit {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int ads_sdk;
        private String value1;
        private String value2;
        private String value3;

        public int getAds_sdk() {
            return ads_sdk;
        }

        public String getValue1() {
            return value1;
        }

        public String getValue2() {
            return value2;
        }

        public String getValue3() {
            return value3;
        }
    }
}
