/*
 * Reply to an identity binding, with a code, a message, and a data block holding realname and
 * idno, the same two fields LoginSuccessBody keeps under authInfo.
 */
package com.zalnotec.android.tcsdk.obj;

public class UserBindIdnoBody {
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
        private String realname;
        private String idno;

        public String getRealname() {
            return realname;
        }

        public String getIdno() {
            return idno;
        }
    }
}
