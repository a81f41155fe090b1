/*
 * Server reply with a code, a message, two int values suspend and notice, and a nested regInfo
 * holding its own status and message. Fields are private with getters only, so values come only
 * from reflection-based decoding; unset ints stay 0 and regInfo stays null.
 */
package com.zalnotec.android.tcsdk.obj;

public class ActivateBody {
    private int code;
    private String message;
    private int suspend;
    private int notice;
    private RegInfoBean regInfo;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getSuspend() {
        return suspend;
    }

    public int getNotice() {
        return notice;
    }

    public RegInfoBean getRegInfo() {
        return regInfo;
    }

    public static class RegInfoBean {
        private int regStatus;
        private String regMessage;

        public int getRegStatus() {
            return regStatus;
        }

        public String getRegMessage() {
            return regMessage;
        }
    }
}
