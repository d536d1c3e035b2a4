/*
 * Builds request signatures from parameter maps: keys are sorted, joined with their values and a
 * secret, then hashed with MD5 or HMAC-MD5 and rendered as hex. signWx builds a key=value& string
 * ending in key= and returns the full uppercase MD5. The signTopRequest methods concatenate keys
 * and values with no separators and return only hex characters 10 to 19. Parameter names and
 * values are written to the log.
 */
package com.brivarel.shop.utils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SignUtil {

    public static String signWx(Map<String, String> param, String key) {
        String[] strArray = param.keySet().toArray(new String[0]);
        // Keys are sorted by String.compareTo, that is by UTF-16 code unit, so uppercase letters
        // sort before lowercase ones.
        Arrays.sort(strArray);
        String value;
        StringBuilder sb = new StringBuilder();
        for (String name : strArray) {
            value = param.get(name);
            // A null value is appended as the text "null"; e.g. {b=2, a=1} with key k yields
            // "a=1&b=2&key=k".
            sb.append(name).append("=").append(value).append("&");
            LogUtils.e("params", name + " = " + value);
        }
        sb.append("key=" + key);
        // Returns 32 uppercase hex characters, or an empty string if Md5Util.MD5 failed.
        return Md5Util.MD5(sb.toString()).toUpperCase();
    }

    /**
     * 对HTTP请求数据进行签名，不包含签名域signature(Object)
     *
     * @param map 待签名数据
     * @return 签名
     */
    public static String signTopRequestObj(Map<String, Object> map) {
        try {
            // Any exception, including a null value or a failed hash, becomes an empty signature.
            return signTopRequestObj(map, "YOUR_CLIENT_SECRET", Constant.SIGN_METHOD_MD5);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 对HTTP请求数据进行签名，不包含签名域signature(String)
     *
     * @param map 待签名数据
     * @return 签名
     */
    public static String signTopRequest(Map<String, String> map) {
        try {
            return signTopRequest(map, "YOUR_CLIENT_SECRET", Constant.SIGN_METHOD_MD5);
        } catch (Exception e) {
            return "";
        }
    }

    public static String signTopRequestObj(Map<String, Object> params, String secret, String signMethod) throws IOException {
        // 第一步：把字典按Key的字母顺序排序
        String[] arr = params.keySet().toArray(new String[]{});
        Arrays.sort(arr);

        StringBuilder sb = new StringBuilder();
        // 第二步：把所有参数名和参数值串在一起
        if (Constant.SIGN_METHOD_MD5.equals(signMethod)) {
            // For MD5 the secret wraps the joined string on both sides, here and again before
            // hashing; for HMAC it serves only as the key.
            sb.append(secret);
        }
        StringBuffer buffer = new StringBuffer();
        for (String key : arr) {
            // toString() throws NullPointerException for a null value, which only the one-argument
            // wrapper catches.
            String value = params.get(key).toString();
            sb.append(key).append(value);
        }
        LogUtils.e("params", buffer.toString());
        String str16 = "";
        // 第三步：使用MD5/HMAC加密
        if (Constant.SIGN_METHOD_HMAC.equals(signMethod)) {
            // HMAC-MD5 over the joined string, keyed by the secret and rendered as uppercase hex
            // by byte2hex.
            str16 = byte2hex(SignUtil.encryptHMAC(sb.toString(), secret));
        } else {
            sb.append(secret);
            SignUtil.encryptMD5(sb.toString());
            // E.g. secret s and {b=2, a=1} hash the text "sa1b2s".
            str16 = Md5Util.MD5(sb.toString());
        }

        // Returns a 10-character signature; if MD5 returned "", substring throws
        // StringIndexOutOfBoundsException.
        return str16.substring(10, 20);
    }


    public static String signTopRequest(Map<String, String> params, String secret, String signMethod) throws IOException {
        // 第一步：把字典按Key的字母顺序排序
        String[] arr = params.keySet().toArray(new String[]{});
        Arrays.sort(arr);

        StringBuilder sb = new StringBuilder();
        // 第二步：把所有参数名和参数值串在一起
        if (Constant.SIGN_METHOD_MD5.equals(signMethod)) {
            sb.append(secret);
        }
        StringBuffer buffer = new StringBuffer();
        for (String key : arr) {
            String value = params.get(key);
            sb.append(key).append(value);
            // Each pair is also logged on its own line under the httpLog tag.
            buffer.append("\r\n" + key + " = " + params.get(key));
        }
        LogUtils.d("httpLog", buffer.toString());
        String str16 = "";
        // 第三步：使用MD5/HMAC加密
        if (Constant.SIGN_METHOD_HMAC.equals(signMethod)) {
            str16 = byte2hex(SignUtil.encryptHMAC(sb.toString(), secret));
        } else {
            sb.append(secret);
            SignUtil.encryptMD5(sb.toString());
            str16 = Md5Util.MD5(sb.toString());
        }
        // Same 10-character slice as signTopRequestObj, so both methods agree for equal string
        // values.
        return str16.substring(10, 20);
    }

    public static byte[] encryptHMAC(String data, String secret) throws IOException {
        byte[] bytes;
        try {
            // The algorithm name is read back from the key, so the Mac and the key always use the
            // same algorithm.
            SecretKey secretKey = new SecretKeySpec(secret.getBytes(Constant.CHARSET_UTF8), "HmacMD5");
            Mac mac = Mac.getInstance(secretKey.getAlgorithm());
            mac.init(secretKey);
            bytes = mac.doFinal(data.getBytes(Constant.CHARSET_UTF8));
        } catch (GeneralSecurityException gse) {
            // Security failures are rethrown as IOException, so callers handle one checked type.
            throw new IOException(gse.toString());
        }
        return bytes;
    }

    public static byte[] encryptMD5(String data) throws IOException {
        String md5Str = Md5Util.MD5(data);
        // Returns the bytes of the uppercase hex text, not the raw 16-byte digest.
        return md5Str.getBytes(Constant.CHARSET_UTF8);
    }

    public static String byte2hex(byte[] bytes) {
        StringBuilder sign = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF makes each byte non-negative, and single digits get a leading
            // zero, e.g. 0x0A becomes "0A".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sign.append("0");
            }
            sign.append(hex.toUpperCase());
        }
        return sign.toString();
    }
}
