/*
 * Builds signed request payloads from a parameter map. signForInspiry joins the non-empty entries
 * as key=value& pairs, appends key=tokenSecret and returns the uppercase MD5 hex. addSignToJson
 * writes the same non-empty entries as a flat JSON object of strings that ends with a sign field.
 * toBase64 encodes that JSON, and moveBase64 moves some of its characters and URL-encodes the
 * result. Entries follow the map's iteration order, so the type of map decides the order in the
 * signed text. getUUID builds a random numeric string.
 */
package com.zalnotec.android.tcsdk.tools;

import com.zalnotec.android.tcsdk.utils.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SignUtils {

    //签名
    public static String signForInspiry(Map parameterMap, String tokenSecret) {
        StringBuffer sbuffer = new StringBuffer();
        Set<Map.Entry> set = parameterMap.entrySet();

        for (Map.Entry entry : set) {
            Object value = entry.getValue();
            String key = (String) entry.getKey();
            // Null and empty-string values are skipped, so {a=1, b=""} with secret s signs the
            // text a=1&key=s.
            if (value != null && !"".equals(value)) { // 为空不参加签名
                sbuffer.append(key + "=" + value + "&");
            }
            //参数遍历出来，key=value
        }
        sbuffer.append("key=" + tokenSecret);

        // getMd5 returns lowercase hex, so uppercasing gives 32 characters from 0-9 and A-F.
        return getMd5(sbuffer.toString()).toUpperCase();
    }

    //Base64编码
    public static String toBase64(Map parameterMap, String tokenSecret) {
        String str = addSignToJson(parameterMap, tokenSecret);
        // getBytes uses the platform default charset for the JSON text.
        return Base64.encodeToString(str.getBytes(), 0);
    }

    //Base64混淆
    public static String moveBase64(Map parameterMap, String tokenSecret) {
        String string1 = toBase64(parameterMap, tokenSecret);
        // Cuts out the four characters at positions 2 to 5 and puts them back three characters
        // before the end: ABCDEFGHIJ becomes ABGHIJ and then ABGCDEFHIJ. The input needs at least
        // 7 characters, or substring or insert throws.
        String substring1 = string1.substring(2, 6);
        String substring2 = string1.substring(0, 2);
        String substring3 = string1.substring(6, string1.length());
        String s = substring2 + substring3;
        StringBuilder builder = new StringBuilder(s);
        builder.insert(builder.length() - 3, substring1);
        String str = builder.toString();
        // Newlines are removed only after the move, so any newlines in string1 count toward the
        // positions used above.
        String string = str.replace("\n", "");
        String S = null;
        try {
            // URLEncoder escapes characters such as +, / and =, for example + becomes %2B, so the
            // value can travel in a URL or form field.
            S = URLEncoder.encode(new String(string.getBytes(), "UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return string;
        }
        return S;
    }

    // 添加签名
    public static String addSignToJson(Map parameterMap, String sign) {
        StringBuffer sbuffer = new StringBuffer();
        Iterator iter = parameterMap.entrySet().iterator();
        sbuffer.append("{");
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (value != null && !"".equals(value)) {
                // Backslashes are escaped before quotes, so the backslashes added for quotes are
                // not doubled; every value becomes a JSON string, so 5 is written as "5".
                sbuffer.append("\"" + key + "\":\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\",");
            }
        }

        // The sign field always closes the object, and every earlier entry ends with a comma, so
        // the text is {"sign":"..."} even when the map has no usable entries.
        sbuffer.append("\"sign\":\"" + sign + "\"}");
        return sbuffer.toString();
    }

    //转为16进制
    public static String MD5(String s) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(s.getBytes());
            byte messageDigest_[] = messageDigest.digest();

            // Signum 1 makes the digest a non-negative number, and %032x left-pads with zeros to
            // 32 hex digits, keeping the leading zeros that a plain conversion would drop.
            BigInteger bigInteger = new BigInteger(1, messageDigest_);
            return String.format("%032x", bigInteger);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    //MD5
    public static String getMd5(String pswd) {
        try {
            // Gives the same lowercase hex as MD5 but builds it byte by byte, and it returns null
            // on any exception instead of only on a missing algorithm.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(pswd.getBytes());
            byte[] bytes = digest.digest();

            StringBuffer buffer = new StringBuffer("");
            for (int i = 0; i < bytes.length; i++) {
                int b = bytes[i];
                if (b < 0) {
                    b += 256;
                }
                if (b < 16) {
                    buffer.append("0");
                }
                buffer.append(Integer.toHexString(b));
            }
            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //UUID
    public static String getUUID() {
        // Math.random()*9 lies in [0,9), so the cast gives 0 to 8 and the leading digit is 1 to 9.
        int UUID1 = (int) (Math.random() * 9 + 1);

        String uuid = UUID.randomUUID().toString();

        int hashCode = uuid.hashCode();
        if (hashCode < 0) {
            hashCode = -hashCode;
        }
        // Zero-pads to 15 digits, so leading digit 7 and hash 1234567890 give 7000001234567890.
        String str = String.format("%015d", hashCode);

        return UUID1 + str;
    }


}
