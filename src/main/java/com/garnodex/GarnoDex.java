/*
 * Holds merchant credentials, UI colors and the caller's request map for one payment in a shared
 * instance, then checks them and opens the first payment screen. startPayWithParams stores the
 * listener and map, and checks credentials and order and billing fields only when "methods" or
 * "payment_bankInfo" is missing. During the check, credentials found in the map replace the
 * fields, missing map entries are filled from the fields, and secureCode moves out of the map.
 * Errors go to the listener as a map with "result", "errorCode" and "desc". GarnoDexDoHttp reads
 * this same state through getInstance, so startPayWithParams must run first.
 */
package com.garnodex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.brivarel.shop.utils.LogUtils;
import com.garnodex.http.GarnoDexDoHttp;
import com.garnodex.ui.CreditCardActivity;
import com.garnodex.ui.MethodsActivity;
import com.garnodex.util.CommonUtil;
import com.garnodex.util.RequestUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GarnoDex {
    /**
     * Shared by every getInstance caller, so settings and the request map stay from one payment to
     * the next until they are replaced.
     */
    private static GarnoDex instance;
    private static String gatewayUrl;
    private String packageNameForR = null;

    private String account;
    private String terminal;
    private String secureCode;

    /**
     * Starts true, so the Pay request goes to the test endpoint unless setTestMode(false) is
     * called.
     */
    private boolean isTestMode = true;

    private boolean retryPayWhenFail = false;
    private int titleBarColor = Color.WHITE;
    private int payButtonColor = Color.WHITE;

    /**
     * Put under "errorCode" in error maps; this class itself only reports OPErrorCodeSDKSettings
     * and OPErrorCodeRequestInvalid.
     */
    public enum OceanErrorCode {
        OPErrorCodeSDKSettings,
        OPErrorCodeRequestInvalid,
        OPErrorCodeResponseInvalid,
        OPErrorCodeNetworkFailure,
        OPErrorCodeUserCancel,
        OPErrorCodeUnknown,
        OPErrorCodeAlipayNotInstalled,
        OPErrorCodePayFailure,
        OPErrorCodePaySuccess,
        OPErrorCodeWechatNotInstalled,
    }
    /**
     * Chooses the endpoint, the form body and the signing in GarnoDexDoHttp.doHttp.
     */
    public enum OceanReqType {
        OceanReqTypePayMethods,
        OceanReqTypePay,
        OceanReqTypeSign
    }
    /**
     * Passed to CommonUtil.getSignValue; doHttp uses Direct for the pay request and Sign for the
     * create request.
     */
    public enum OceanSignType {
        OceanSignTypeDirect,
        OceanSignTypeWeb,
        OceanSignTypeSign
    }

    public boolean isRetryPayWhenFail() {
        return retryPayWhenFail;
    }

    public void setRetryPayWhenFail(boolean retryPayWhenFail) {
        this.retryPayWhenFail = retryPayWhenFail;
    }

    /**
     * The caller's own map, assigned by reference in startPayWithParams, so the defaults,
     * escaping, billing_ip, signValue and secureCode removal made here change the caller's map
     * too.
     */
    private Map<String, String> reqInfo;

    private GarnoDex() {

    }

    public static GarnoDex getInstance() {
        if (null == instance) {
            instance = new GarnoDex();
        }
        return instance;
    }
    /** Base URL of the payment gateway, ending with '/'; the app sets it from its settings. */
    public static void setGatewayUrl(String url) {
        gatewayUrl = url;
    }

    public static String getGatewayUrl() {
        return gatewayUrl;
    }

    public Map<String, String> getReqInfo(){
        return reqInfo;
    }
    /**
     * Trims each value and escapes <, >, ' and " in place, in the caller's own map. Empty and null
     * values are left untouched. Example: " a<b " becomes "a&lt;b". The & character is not
     * escaped, so running this again on the same map changes nothing.
     */
    public void encodingReqInfo(){
        Map<String, String> oceaPayReqInfo = reqInfo;
        if (null == oceaPayReqInfo) return;
        for (Map.Entry<String, String> entry : oceaPayReqInfo.entrySet()) {
            String value = entry.getValue();
            if (TextUtils.isEmpty(value)) continue;
            value = value.trim();
            value = value.replace("<", "&lt;");
            value = value.replace(">", "&gt;");
            value = value.replace("'", "&#039;");
            value = value.replace("\"", "&quot;");
            entry.setValue(value);
        }
    }
    /**
     * For each error raised in this class, result is null, ifBackToCheckout is true and errorMsg
     * holds "result", "errorCode" and "desc".
     */
    public interface GarnoDexListener {
        public void onResult(Object result, boolean ifBackToCheckout, Map<String, Object> errorMsg);
    }
    public int getTitleBarColor() {
        return titleBarColor;
    }

    public void setTitleBarColor(int titleBarColor) {
        this.titleBarColor = titleBarColor;
    }

    public int getPayButtonColor() {
        return payButtonColor;
    }

    public void setPayButtonColor(int payButtonColor) {
        this.payButtonColor = payButtonColor;
    }

    public String getPackageNameForR() {
        return packageNameForR;
    }

    public void setPackageNameForR(String packageNameForR) {
        this.packageNameForR = packageNameForR;
    }


    /**
     * Stays null until startPayWithParams sets it.
     */
    private GarnoDex.GarnoDexListener listener;

    public GarnoDexListener getListener() {
        return listener;
    }



    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getSecureCode() {
        return secureCode;
    }

    public void setSecureCode(String secureCode) {
        this.secureCode = secureCode;
    }

    public boolean getTestMode() {
        return this.isTestMode;
    }

    public void setTestMode(boolean testMode) {
        this.isTestMode = testMode;
    }

    /**
     * Returns null in three cases: no map is set, the key is absent, or it maps to null.
     */
    public String getReqInfoValue(String key) {
        String value = null;
        if (null != reqInfo && true == reqInfo.containsKey(key)) {
            value = reqInfo.get(key);
        }
        return value;
    }

    /**
     * Overwrites any existing value; returns false and stores nothing when no map has been set
     * yet.
     */
    public boolean setReqInfoValue(String key, String value) {
        boolean ret = false;
        if (null != reqInfo) {
            reqInfo.put(key, value);
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Checks only for null, so an empty string passes. Each missing value overwrites "desc", so
     * the last one checked wins: with account and secureCode both null, desc is "need secureCode
     * field". "result" is set in every case.
     */
    private Map<String, Object> checkSDKSettingError() {
        Map<String, Object> errorDict = new HashMap<String, Object>();
        if (null == account) {
            errorDict.put("result", false);
            errorDict.put("errorCode", OceanErrorCode.OPErrorCodeSDKSettings);
            errorDict.put("desc", "need account field");
        }
        if (null == terminal) {
            errorDict.put("result", false);
            errorDict.put("errorCode", OceanErrorCode.OPErrorCodeSDKSettings);
            errorDict.put("desc", "need terminal field");
        }
        if (null == secureCode) {
            errorDict.put("result", false);
            errorDict.put("errorCode", OceanErrorCode.OPErrorCodeSDKSettings);
            errorDict.put("desc", "need secureCode field");
        }
        if (errorDict.isEmpty()) errorDict.put("result", true);

        return errorDict;
    }

    /**
     * Example: the map has account "A" and no terminal, and the terminal field is "T"; afterwards
     * the account field is "A" and the map holds terminal "T". A null field still adds the key,
     * with a null value.
     */
    private void updateSDKSettingsWithRequest() {
        String account = this.getReqInfoValue("account");
        if (null != account) {
            this.setAccount(account);
        } else {
            this.setReqInfoValue("account", this.account);
        }
        String terminal = this.getReqInfoValue("terminal");
        if (null != terminal) {
            this.setTerminal(terminal);
        } else {
            this.setReqInfoValue("terminal", this.terminal);
        }
        String secureCode = this.getReqInfoValue("secureCode");
        if (null != secureCode) {
            this.setSecureCode(secureCode);
            // Taken out of the map so that the pay and create requests, which post every map
            // entry, never send it as a form field.
            this.reqInfo.remove("secureCode");
        }
    }

    /**
     * Trims only to test whether the value is empty; the stored value stays as it is. Returns true
     * when the value is non-empty, or when it is empty and not required, so an optional field can
     * never fail. A non-null default is written for any empty value. Example: order_notes missing
     * gives "" in the map and true.
     */
    private boolean checkField(String key, boolean required, String defaultValue) {
        boolean ret = false;
        String value = CommonUtil.trimToEmpty(this.getReqInfoValue(key));
        if (0 == value.length()) {
            ret = !required;
            if (required) {
                if (null != defaultValue) {
                    this.setReqInfoValue(key, defaultValue);
                }
            } else {
                if (null != defaultValue) {
                    this.setReqInfoValue(key, defaultValue);
                }
            }
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * Credentials are merged first. errorDict starts as a failure, so each early return or break
     * reports it with the first failing field only. Success sets result true and drops errorCode.
     */
    private Map<String, Object> checkDirectPayRequestDict() {
        updateSDKSettingsWithRequest();

        Map<String, Object> errorDict = new HashMap<String, Object>();
        errorDict.put("result", false);
        errorDict.put("errorCode", OceanErrorCode.OPErrorCodeRequestInvalid);

        // A missing "methods" becomes "" in the map; startPayWithParams has already read it, so
        // its local copy is still null.
        String method = this.getReqInfoValue("methods");
        if (null == method)           method = "";
        setReqInfoValue("methods", method);

        String createQuickPay = this.getReqInfoValue("createQuickPay");
        // Only when createQuickPay is exactly "1": customer_id must be present, and empty is
        // allowed. A length of 50 passes and 51 fails, despite the wording of the message.
        if (null != createQuickPay && true == createQuickPay.equals("1")) {
            String operateID = this.getReqInfoValue("customer_id");
            if (null == operateID) {
                errorDict.put("desc", "Invalid customer_id field");
                return errorDict;
            }
            if (operateID.length() > 50) {
                errorDict.put("desc", "Invalid customer_id field ,length should less than 50");
                return errorDict;
            }
        }

        boolean isValid = true;
        // do/while(false) lets each break skip straight to the return with the desc already set.
        do {
            isValid = this.checkField("order_number", true, null);
            if (!isValid) {
                errorDict.put("desc", "Invalid order_number field");
                break;
            }

            isValid = this.checkField("order_currency", true, null);
            if (!isValid) {
                errorDict.put("desc", "Invalid order_currency field");
                break;
            }

            isValid = this.checkField("order_amount", true, null);
            if (!isValid) {
                errorDict.put("desc", "Invalid order_amount field");
                break;
            }
            isValid = this.checkField("order_notes", false, "");
            if (!isValid) {
                errorDict.put("desc", "Invalid order_notes field");
                break;
            }

            isValid = this.checkField("billing_id", false, "");
            if (!isValid) {
                errorDict.put("desc", "Invalid billing_id field");
                break;
            }
            isValid = this.checkField("billing_firstName", true, null);
            if (!isValid) {
                errorDict.put("desc", "Invalid billing_firstName field");
                break;
            }

            isValid = this.checkField("billing_lastName", true, null);
            if (!isValid) {
                errorDict.put("desc", "Invalid billing_lastName field");
                break;
            }

            isValid = this.checkField("billing_email", true, null);
            if (!isValid) {
                errorDict.put("desc", "Invalid billing_email field");
                break;
            }
            isValid = this.checkField("billing_phone", true, null);
            if (!isValid) {
                errorDict.put("desc", "Invalid billing_phone field");
                break;
            }

            isValid = this.checkField("billing_country", true, null);
            if (!isValid) {
                errorDict.put("desc", "Invalid billing_country field");
                break;
            }
            isValid = this.checkField("billing_state", false, "");
            if (!isValid) {
                errorDict.put("desc", "Invalid billing_state field");
                break;
            }
            isValid = this.checkField("billing_city", true, null);
            if (!isValid) {
                errorDict.put("desc", "Invalid billing_city field");
                break;
            }
            isValid = this.checkField("billing_address", true, null);
            if (!isValid) {
                errorDict.put("desc", "Invalid billing_address field");
                break;
            }
            isValid = this.checkField("billing_zip", true, null);
            if (!isValid) {
                errorDict.put("desc", "Invalid billing_zip field");
                break;
            }
            isValid = this.checkField("backUrl", true, null);
            if (!isValid) {
                errorDict.put("desc", "Invalid backUrl field");
                break;
            }
            // Optional with no default: always passes, and nothing is written.
            isValid = this.checkField("pages", false, null);
            if (!isValid) {
                errorDict.put("desc", "Invalid pages field");
                break;
            }
            isValid = this.checkField("accountName", false, "");
            if (!isValid) {
                errorDict.put("desc", "Invalid accountName field");
                break;
            }
            isValid = this.checkField("productName", false, "");
            if (!isValid) {
                errorDict.put("desc", "Invalid productName field");
                break;
            }
            // Reached only when every required field is non-blank after trimming.
            errorDict.put("result", true);
            errorDict.remove("errorCode");

        } while (false);
        return errorDict;
    }

    public void startPayWithParams(Context context, Map<String, String> reqInfo, GarnoDexListener listener) {

        // Both are stored before any check, so even a rejected call replaces the previous listener
        // and map.
        this.listener = listener;
        this.reqInfo = reqInfo;

        LogUtils.d("PayTag", "startPayWithParams");

/*
 0、检查SDK配置  account terminal secureCode
 1、检查请求的参数 相关字段， quickPay 相关param
 */
        if (null == reqInfo || (null != reqInfo && 0 == reqInfo.size())) {
            // A null or empty map is reported as a settings error before any other check.
            Map<String, Object> errorDict = new HashMap<String, Object>();
            errorDict.put("result", false);
            errorDict.put("errorCode", OceanErrorCode.OPErrorCodeSDKSettings);
            errorDict.put("desc", "oceaPayReqInfo is null or oceaPayReqInfo size() == 0");
            listener.onResult(null, true, errorDict);
            return;
        }
        String method = this.getReqInfoValue("methods");
        String bankInfo = this.getReqInfoValue("payment_bankInfo");

        // When both "methods" and "payment_bankInfo" are present, neither credentials nor order
        // fields are checked.
        if (null == method || null == bankInfo) {
            Map<String, Object> errorDict = checkSDKSettingError();
            // Both check methods always put "result", so the unboxing has a value.
            if (!(Boolean) errorDict.get("result")) {
                listener.onResult(null, true, errorDict);
                return;
            }
            errorDict = checkDirectPayRequestDict();
            if (!(Boolean) errorDict.get("result")) {
                listener.onResult(null, true, errorDict);
                return;
            }
        }
        // Overwritten on every call after validation, so this value is posted in the pay and
        // create requests.
        this.setReqInfoValue("billing_ip", "0.0.0.0");
        LogUtils.d("PayTag", "startPayWithParams  -2");

        /**
         * 首先获取methodString 中的信息，若支持信用卡，则读取支持的卡类型
         * 若是支持信用卡则跳转信用卡添加界面；否则跳转支付列表界面
         */
        String cardTypes = null;
        String methodString = null;
        try {
            // Only a method of exactly "Credit Card" reads the cached method list; any exception
            // leaves cardTypes null.
            if (!"Credit Card".equals(method)) {
                //不关注methodString，直接略过
            } else {
                methodString = RequestUtil.readMethodString(context);
                if (methodString != null && !methodString.isEmpty()) {
                    // The cached XML is parsed as "//method" nodes; the Credit Card entry supplies
                    // supportCardTypes.
                    List<Map<String, Object>> listResponse = GarnoDexDoHttp.parseResponseInfo(methodString, true);
                    Map<String, Object> creditInfo = MethodsActivity.containMethod(listResponse, "Credit Card");
                    if (creditInfo != null) {
                        cardTypes = (String) creditInfo.get("supportCardTypes");
                    }
                }
            }
        } catch (Exception e) {
        }
        LogUtils.d("PayTag", "startPayWithParams  -2..." + cardTypes);
        // Null or empty card types open the method list; otherwise the credit card screen opens
        // directly.
        if (cardTypes == null || cardTypes.isEmpty()) {
            startMethodActivity(context);
        } else {
            startCreditCardActivity(context, cardTypes);
        }
    }

    private void startMethodActivity(Context context) {
        Intent intent = new Intent(context, MethodsActivity.class);
        context.startActivity(intent);
    }

    private void startCreditCardActivity(Context context, String cardTypes) {
        Intent intent = new Intent(context, CreditCardActivity.class);
        // The card types go along as a string extra, with a flag telling the screen to load them.
        intent.putExtra("supportCardTypes", cardTypes);
        intent.putExtra("needLoadSupportCardTypes", true);
        context.startActivity(intent);
    }
}
