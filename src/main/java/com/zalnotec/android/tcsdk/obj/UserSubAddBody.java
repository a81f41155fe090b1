/*
 * Reply with a code, a message and a single data entry of uid, nickname and the int is_default.
 * The entry has the same fields as a UserSubListBody entry but is a separate class with no
 * constructor of its own.
 */
package com.zalnotec.android.tcsdk.obj;

public class UserSubAddBody {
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
        private String uid;
        private String nickname;
        private int is_default;

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public int getIs_default() {
            return is_default;
        }
    }
}
