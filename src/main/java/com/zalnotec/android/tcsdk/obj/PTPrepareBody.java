/*
 * Reply for preparing a purchase: product name, amount strings, a double discount, platformAmount,
 * plist and wx strings, a coupon count and a coupon list. The amounts stay as strings and are not
 * parsed here; discount alone is numeric.
 */
package com.zalnotec.android.tcsdk.obj;

import java.io.Serializable;
import java.util.List;

/**
 * Every level implements Serializable, so the whole reply can travel in an Intent or Bundle as one
 * extra; a field of a non-serializable type added at any level would make that fail at runtime.
 */
public class PTPrepareBody implements Serializable {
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

    public static class DataBean implements Serializable {
        private String productName;
        private String amount;
        private double discount;
        private String platformAmount;
        private String plist;
        private String wx;
        /**
         * Sent as its own field and not computed from the coupon list, so it can differ from that
         * list's size.
         */
        private int couponCount;
        private List<CouponBean> coupon;

        public String getProductName() {
            return productName;
        }

        public String getAmount() {
            return amount;
        }

        public double getDiscount() {
            return discount;
        }

        public String getPlatformAmount() {
            return platformAmount;
        }

        public String getPlist() {
            return plist;
        }

        public String getWx() {
            return wx;
        }

        public int getCouponCount() {
            return couponCount;
        }

        public List<CouponBean> getCoupon() {
            return coupon;
        }

        public static class CouponBean implements Serializable {
            private int id;
            private String amount;
            private String title;
            private String endTime;
            private int status;

            public int getId() {
                return id;
            }

            public String getAmount() {
                return amount;
            }

            public String getTitle() {
                return title;
            }

            public String getEndTime() {
                return endTime;
            }

            public int getStatus() {
                return status;
            }
        }
    }
}
