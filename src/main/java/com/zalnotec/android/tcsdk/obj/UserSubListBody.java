/*
 * Reply with a code, a message and a list of entries, each holding a uid, a nickname and the int
 * is_default.
 */
package com.zalnotec.android.tcsdk.obj;

import java.util.List;

public class UserSubListBody {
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
        private String uid;
        private String nickname;
        private int is_default;

        /**
         * Unlike the other DataBean classes, this one has a public constructor, so entries can
         * also be built in code and not only decoded.
         */
        public DataBean(String uid, String nickname, int is_default) {
            this.uid = uid;
            this.nickname = nickname;
            this.is_default = is_default;
        }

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
