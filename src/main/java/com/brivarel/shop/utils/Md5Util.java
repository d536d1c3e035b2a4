/*
 * Three static helpers each turn a string into the 32-character hex form of its MD5 digest. They
 * differ in charset, letter case and failure handling: string2MD5 encodes as UTF-8 and emits
 * lowercase, MD5 uses the platform default charset and emits uppercase, and md5 uses the default
 * charset, emits lowercase and logs its result. All of them give an empty string when hashing
 * fails.
 */
package com.brivarel.shop.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Util {

    public static String string2MD5(String inStr) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            // When the MD5 algorithm cannot be obtained, the caller gets an empty string instead
            // of an exception.
            return "";
        }

        byte[] byteArray = inStr.getBytes(StandardCharsets.UTF_8);

        byte[] md5Bytes = md5.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();

        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking with 0xff maps a signed byte such as -1 to 255, and values below 16 get a
            // leading zero so each byte always yields two characters, e.g. 10 becomes "0a".
            int val = (md5Bytes[i]) & 0xff;
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    public static String MD5(String sourceStr) {

        String result = "";
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',  'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            // getBytes() without a charset uses the platform default, so non-ASCII input can hash
            // differently here than in string2MD5.
            byte[] source = sourceStr.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(source);
            byte[] tmp = md.digest();
            char[] str = new char[16 * 2];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = tmp[i];
                // The mask is applied after the unsigned shift, which keeps sign-extension bits
                // out of the index, e.g. byte -1 gives index 15, 'F'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            result = new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any exception, result is still the initial empty string.
        return result;
    }

    public static String md5(String srcTxt) {
        String re_md5 = new String();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(srcTxt.getBytes());
            byte[] b = md.digest();
            int i;
            StringBuffer buffer = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Adding 256 maps negative bytes into 0..255, which matches masking with 0xff.
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buffer.append("0");
                buffer.append(Integer.toHexString(i));
            }
            re_md5 = buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.e("", "re_md5 : " + re_md5);

        return re_md5;
    }
}
