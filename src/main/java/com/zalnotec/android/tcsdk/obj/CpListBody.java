/*
 * Reply with a code, a message and a list of coupon entries, each holding an id, an amount string,
 * title, days, endDate and status. The list and its entries are read only through getters, and
 * data has no default value, so it is null rather than empty until it is set.
 */
package com.zalnotec.android.tcsdk.obj;

import java.util.List;

public class CpListBody {
    private int code;
    private String message;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int couponId;
        private String couponAmount;
        private String title;
        private int days;
        private String endDate;
        private int status;

        public int getCouponId() {
            return couponId;
        }

        public String getCouponAmount() {
            return couponAmount;
        }

        public String getTitle() {
            return title;
        }

        public int getDays() {
            return days;
        }

        public String getEndDate() {
            return endDate;
        }

        public int getStatus() {
            return status;
        }
    }
}
