/*
 * Flat reply with a code and a message plus the strings bal, mlist, plist, wx and amountDefault,
 * all at the top level rather than under a data block. PTPrepareBody's data carries plist and wx
 * strings as well.
 */
package com.zalnotec.android.tcsdk.obj;

public class WallInfoBody {
    private int code;
    private String message;
    private String bal;
    private String mlist;
    private String plist;
    private String wx;
    private String amountDefault;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getBal() {
        return bal;
    }

    public String getMlist() {
        return mlist;
    }

    public String getPlist() {
        return plist;
    }

    public String getWx() {
        return wx;
    }

    public String getAmountDefault() {
        return amountDefault;
    }
}
