/*
 * String constants naming two signing methods and the UTF-8 charset.
 */
package com.brivarel.shop.utils;

public class Constant {
    public static final String SIGN_METHOD_MD5 = "md5";
    public static final String SIGN_METHOD_HMAC = "hmac";
    public static final String CHARSET_UTF8 = "UTF-8";
}
