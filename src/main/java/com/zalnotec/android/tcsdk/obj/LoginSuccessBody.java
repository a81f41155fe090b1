/*
 * Login reply: a code, a message and a data block with userId, token, mobile, payStatus, isAuth
 * and a nested authInfo of realname and idno. userId, token and isAuth share their names with the
 * arguments of SdkCallbackListener.callback and KsdkMVPLoginView.loginSuccess. Each level is its
 * own static nested class, so a missing block shows up as a null from getData or getAuthInfo.
 */
package com.zalnotec.android.tcsdk.obj;

public class LoginSuccessBody {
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
        private String userId;
        private String token;
        private String mobile;
        private int payStatus;
        private int isAuth;
        private AuthInfoBean authInfo;

        public String getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }

        public String getMobile() {
            return mobile;
        }

        public int getPayStatus() {
            return payStatus;
        }

        public int getIsAuth() {
            return isAuth;
        }

        public AuthInfoBean getAuthInfo() {
            return authInfo;
        }

        public static class AuthInfoBean {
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
}
