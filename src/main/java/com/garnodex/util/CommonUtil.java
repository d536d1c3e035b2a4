/*
 * Builds and parses the strings exchanged with the payment gateway. getSignValue and
 * getAlipaySignValue concatenate request fields in a fixed order, append the secure code held by
 * the GarnoDex singleton and hash the result with EncryptUtil's SHA-256 method. getPostString
 * turns a parameter map into a form-encoded body, and parsePayInfo turns a Base64 payment sign
 * into a field map. trimToEmpty is shared so that absent values become empty text. getIpAddress
 * looks up a local IPv4 address.
 */
package com.garnodex.util;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.garnodex.GarnoDex;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommonUtil {

    /**
     * Returns the first non-loopback IPv4 address found, in interface enumeration order, or null
     * when none exists or the lookup throws.
     */
    public static String getIpAddress() {
        String ip = null;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        ip = inetAddress.getHostAddress();
                        return ip;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    
    /**
     * Only the keys of signField matter; their insertion order in the LinkedHashMap fixes the
     * concatenation order. Any sign type other than Direct, Web or Sign yields the empty string.
     */
    public static String getSignValue(Map<String, String> req, GarnoDex.OceanSignType signType){
        // 签名字段
        Map<String, String> signField = new LinkedHashMap<String, String>();
        if(signType.compareTo(GarnoDex.OceanSignType.OceanSignTypeDirect) == 0){
            signField.put("account", "account");
            signField.put("terminal", "terminal");
            signField.put("order_number", "order_number");
            signField.put("order_currency", "order_currency");
            signField.put("order_amount", "order_amount");
            signField.put("card_number", "card_number");
            signField.put("card_year", "card_year");
            signField.put("card_month", "card_month");
            signField.put("card_secureCode", "card_secureCode");
            signField.put("card_issuer", "card_issuer");
            signField.put("billing_id", "billing_id");
            signField.put("billing_firstName", "billing_firstName");
            signField.put("billing_lastName", "billing_lastName");
            signField.put("billing_email", "billing_email");
        }
        
        if(signType.compareTo(GarnoDex.OceanSignType.OceanSignTypeWeb) == 0){
            signField.put("account", "account");
            signField.put("terminal", "terminal");
            signField.put("backUrl", "backUrl");
            signField.put("order_number", "order_number");
            signField.put("order_currency", "order_currency");
            signField.put("order_amount", "order_amount");
            signField.put("billing_firstName", "billing_firstName");
            signField.put("billing_lastName", "billing_lastName");
            signField.put("billing_email", "billing_email");
        }
        
        if(signType.compareTo(GarnoDex.OceanSignType.OceanSignTypeSign) == 0){
            signField.put("account", "account");
            signField.put("terminal", "terminal");
            signField.put("customer_id", "customer_id");
            signField.put("card_number", "card_number");
            signField.put("card_year", "card_year");
            signField.put("card_month", "card_month");
            signField.put("card_secureCode", "card_secureCode");
            signField.put("card_issuer", "card_issuer");
            signField.put("billing_firstName", "billing_firstName");
            signField.put("billing_lastName", "billing_lastName");
            signField.put("billing_email", "billing_email");
        }

        String sign = "";
        // With two or more of the same checks, one if and else chain would behave the same; this
        // guard only keeps unknown types from being hashed.
        if(signType.compareTo(GarnoDex.OceanSignType.OceanSignTypeDirect) == 0 ||
                signType.compareTo(GarnoDex.OceanSignType.OceanSignTypeWeb) ==0 ||
                signType.compareTo(GarnoDex.OceanSignType.OceanSignTypeSign) == 0){
            EncryptUtil util = new EncryptUtil();
            StringBuffer sb = new StringBuffer();
            // 签名按照指定字段顺序拼接
            for (String key : signField.keySet()){
                // A key absent from req gives null, which trimToEmpty turns into "", so the field
                // still keeps its position. For example, Web with account "1001", terminal " 02 "
                // and no backUrl starts the text as "100102".
                String code = req.get(key);
                sb.append(CommonUtil.trimToEmpty(code));
            }
            
            // The secure code is appended last, after every request field, before the SHA-256
            // hash.
            sb.append(GarnoDex.getInstance().getSecureCode());
            sign = util.getSHA256Encrypt(sb.toString());
        }
        
        return sign;
    }
    
    /**
     * Unlike getSignValue, account and terminal come from the GarnoDex singleton rather than from
     * req. Values are not trimmed, and StringBuffer.append of a null Object writes the text
     * "null", so a missing key still changes the hash.
     */
    public static String getAlipaySignValue(Map<String, Object> req){
        StringBuffer sb = new StringBuffer();
        // 签名按照指定字段顺序拼接
        sb.append(GarnoDex.getInstance().getAccount())
        .append(GarnoDex.getInstance().getTerminal())
        .append(req.get("order_number"))
        .append(req.get("order_currency"))
        .append(req.get("order_amount"))
        .append(req.get("order_notes"))
        .append(req.get("card_number"))
        .append(req.get("payment_id"))
        .append(req.get("payment_authType"))
        .append(req.get("payment_status"))
        .append(req.get("payment_details"))
        .append(req.get("payment_risk"))
        .append(GarnoDex.getInstance().getSecureCode());
        
        
        EncryptUtil util = new EncryptUtil();
        return util.getSHA256Encrypt(sb.toString());
    }

    /**
     * 去除字符串左右两边的空格，当字符串为null时，返回空字符串
     * @return 去除空格后的字符串
     */
    public static String trimToEmpty(String s) {
        // Null maps to "" so callers can concatenate results without null checks.
        if (s == null) {
            return "";
        }
        return s.trim();
    }

    /**
     * 获取POST字符串 (form-encoded, so a value with '+', '&' or '=' reaches the gateway as it is signed)
     */
    public static String getPostString(Map<String, String> payMap) {
        // 只记录字段名，避免卡号等敏感信息写入日志
        Log.v("ReqMap", payMap.keySet().toString());
        StringBuffer sb = new StringBuffer();
        // Keys and values are percent-encoded after trimming. For example, {a=" x ", b="1+2"}
        // builds "&a=x&b=1%2B2".
        for (String key : payMap.keySet()) {
            sb.append("&" + Uri.encode(key) + "=" + Uri.encode(CommonUtil.trimToEmpty(payMap.get(key))));
        }
        if (sb.toString().length() == 0) {
            return "";
        } else {
            String serializeStr = sb.toString();
            // Dropping the first character removes the leading '&' that each pair is prefixed
            // with, giving "a=x&b=1%2B2".
            serializeStr = serializeStr.substring(1, serializeStr.length());
            return serializeStr;
        }
    }

    /**
     * 解析支付信息
     * @return 支付信息映射表
     */
    public static Map<String, String> parsePayInfo(String paymentType, String sign) {
        // 签名为空
        sign = CommonUtil.trimToEmpty(sign);
        // A null or all-whitespace sign returns null before any decoding.
        if (sign.length() <= 0) {
            return null;
        }

        Map<String, String> payMap = null;
        
        try {
            // Invalid Base64 throws IllegalArgumentException, which is caught below so the method
            // returns null. The decoded bytes are read with the platform default charset.
            byte[] base64decode = Base64.decode(sign, Base64.DEFAULT);
            String decoded = new String(base64decode);

            // 支付宝支付签名
            if (paymentType.equals("Alipay")) {
                payMap = new HashMap<String, String>();
                payMap.put("payment_sign", decoded);
            }
            
            // 微信支付签名
            if (paymentType.equals("WX")) {
                // String.split drops trailing empty strings, so "s:p:a:k:t:n:" yields 6 parts and
                // fails the length check. Parts beyond the seventh are ignored.
                String[] paraList = decoded.split(":");
                if (paraList.length >= 7) {
                    payMap = new HashMap<String, String>();
                    payMap.put("payment_sign", paraList[0]);
                    payMap.put("payment_partnerId", paraList[1]);
                    payMap.put("payment_appId", paraList[2]);
                    payMap.put("payment_packages", paraList[3]);
                    payMap.put("payment_timestamp", paraList[4]);
                    payMap.put("payment_noncestr", paraList[5]);
                    payMap.put("payment_prepayId", paraList[6]);
                }
            }
        }
        catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        
        // Null when decoding fails, when a WX sign has fewer than 7 parts, or when paymentType is
        // neither "Alipay" nor "WX".
        return payMap;
    }
}
