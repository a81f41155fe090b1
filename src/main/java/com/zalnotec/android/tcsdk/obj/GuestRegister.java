/*
 * Reply to guest registration: a code, a message and a data block holding a username and password,
 * read only through getters.
 */
package com.zalnotec.android.tcsdk.obj;

public class GuestRegister {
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
        private String username;
        private String password;

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }
    }
}
