/*
 * Reply with a code, a message and a list of gift entries. Each entry carries a giftId, type,
 * title, desc, status, a surplus count, days and its own code string. That inner code is a String,
 * separate from the reply's int code, so the two getCode methods return different things.
 */
package com.zalnotec.android.tcsdk.obj;

import java.util.List;

public class GFListBody {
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
        private int giftId;
        private int type;
        private String title;
        private String desc;
        private int status;
        private int surplus;
        private int days;
        private String code;

        public int getGiftId() {
            return giftId;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public int getStatus() {
            return status;
        }

        public int getSurplus() {
            return surplus;
        }

        public int getDays() {
            return days;
        }

        public String getCode() {
            return code;
        }
    }
}
