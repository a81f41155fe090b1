/*
 * Hashes a string with MD5 after appending KEY and returns 32 lowercase hex characters, or an
 * empty string if MD5 is unavailable.
 */
package com.zalnotec.android.tcsdk.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class KSDKPsdMD5Utils {
    public static final String KEY = "YOUR_MD5_KEY";

    //拼接KEY后计算MD5
    public static String getMd5Value(String sSecret) {
        try {
            MessageDigest bmd5 = MessageDigest.getInstance("MD5");
            // 拼接key
            sSecret = sSecret + KEY;
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            bmd5.update(sSecret.getBytes());
            StringBuffer stringBuffer = new StringBuffer();
            byte[] digest = bmd5.digest();
            for (int i = 0; i < digest.length; i++) {
                int c = digest[i];
                // Java bytes are signed, so adding 256 maps -1 to 255; values below 16 get a
                // leading zero so that every byte gives two hex digits.
                if (c < 0)
                    c += 256;
                if (c < 16)
                    stringBuffer.append("0");
                stringBuffer.append(Integer.toHexString(c));
            }
            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


}
