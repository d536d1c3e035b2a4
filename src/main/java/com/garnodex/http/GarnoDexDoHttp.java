/*
 * Sends one gateway request built from GarnoDex's shared state and reports the outcome to a
 * DoHttpListener. The caller sets reqType, then calls doHttp, which escapes the request map,
 * builds the form and URL for that type, and sends the call through OkHttp. The XML reply is
 * parsed into a list of maps and sent back through onFinish: "0000" on success, "1001" for an
 * empty or unparseable reply, and "1002" for a network failure. For the methods request, good
 * replies are cached and the cache is used when the network fails or the body is empty.
 */
package com.garnodex.http;

import android.content.Context;
import android.os.Handler;

import com.brivarel.shop.utils.LogUtils;
import com.garnodex.GarnoDex;
import com.garnodex.util.RequestUtil;
import com.garnodex.util.XmlUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GarnoDexDoHttp {
    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object, so
     * onFinish runs on that thread, and creating it on a thread without a Looper throws.
     */
    private Handler handler = new Handler();
    /**
     * Must be set before doHttp; every branch and callback tests it.
     */
    public GarnoDex.OceanReqType reqType;
    private DoHttpListener listener;
    private static String TAG="oceanpayment response:";

    public interface DoHttpListener {
        public void onFinish(GarnoDex.OceanReqType requestType, Object OceanReq, String error);
    }

    public GarnoDexDoHttp(DoHttpListener listener) {
        this.listener = listener;
    }

    public void doHttp(final Context context) {
        // Runs first so that the posted values and signatures use the trimmed, escaped text; it
        // changes the caller's map.
        GarnoDex.getInstance().encodingReqInfo();

        //创建http request的请求参数
        FormBody.Builder paramsB = null;
        String urlStr = "";

        if (reqType.compareTo(GarnoDex.OceanReqType.OceanReqTypePayMethods) == 0) {
            paramsB = new FormBody.Builder();
            GarnoDex garnoDex = GarnoDex.getInstance();

            // The signature input is account + terminal + order_number + secureCode, with no
            // separators. Example: "A", "T", "1", "S" is hashed as "AT1S". Account and terminal
            // are signed as they are posted, trimmed; a null order_number or secureCode appends "null".
            StringBuffer signStr = new StringBuffer();
            signStr.append(com.garnodex.util.CommonUtil.trimToEmpty(garnoDex.getAccount()));
            paramsB.add("account", com.garnodex.util.CommonUtil.trimToEmpty(garnoDex.getAccount()));

            signStr.append(com.garnodex.util.CommonUtil.trimToEmpty(garnoDex.getTerminal()));
            paramsB.add("terminal", com.garnodex.util.CommonUtil.trimToEmpty(garnoDex.getTerminal()));

            String orderID = garnoDex.getReqInfoValue("order_number");
            signStr.append(orderID);
            paramsB.add("order_number",orderID);

            signStr.append(garnoDex.getSecureCode());

            String signValue = new com.garnodex.util.EncryptUtil().getSHA256Encrypt(signStr.toString());
            paramsB.add("signValue", signValue);

            // The base URL is expected to end with '/', since paths are appended directly.
            urlStr = GarnoDex.getGatewayUrl() + "gateway/service/getMethods";

        } else if (this.reqType.compareTo(GarnoDex.OceanReqType.OceanReqTypePay) == 0) {
            paramsB = new FormBody.Builder();
            // Test mode is on by default, so the test endpoint is used unless it is turned off.
            if (false == GarnoDex.getInstance().getTestMode()) {
                urlStr = GarnoDex.getGatewayUrl() + "gateway/directservice/pay";
            } else {
                urlStr = GarnoDex.getGatewayUrl() + "gateway/directservice/test";
            }
            // The signature is computed over the map, then stored in it as "signValue" so that it
            // is posted with every other entry.
            String signValue = com.garnodex.util.CommonUtil.getSignValue(GarnoDex.getInstance().getReqInfo(), GarnoDex.OceanSignType.OceanSignTypeDirect);
            GarnoDex.getInstance().setReqInfoValue("signValue", signValue);
            for (Map.Entry<String, String> entry : GarnoDex.getInstance().getReqInfo().entrySet()) {
                paramsB.add(entry.getKey(), entry.getValue());
            }
        } else if (this.reqType.compareTo(GarnoDex.OceanReqType.OceanReqTypeSign) == 0) {
            paramsB = new FormBody.Builder();
            // The create request always uses this path; test mode does not affect it.
            urlStr = GarnoDex.getGatewayUrl() + "gateway/directservice/create";
            String signValue = com.garnodex.util.CommonUtil.getSignValue(GarnoDex.getInstance().getReqInfo(), GarnoDex.OceanSignType.OceanSignTypeSign);
            GarnoDex.getInstance().setReqInfoValue("signValue", signValue);
            for (Map.Entry<String, String> entry : GarnoDex.getInstance().getReqInfo().entrySet()) {
                paramsB.add(entry.getKey(), entry.getValue());
            }
        }

        Request request = null;
        if (paramsB == null) {
            request = new Request.Builder().url(urlStr).build();
        } else {
            FormBody requestBody = paramsB.build();
            request = new Request.Builder().url(urlStr).post(requestBody).build();
        }
        // A new client with 30-second connect and read timeouts is built for each call.
        OkHttpClient okHttpClient= new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).build();

        //将请求加入okHttpClient，并设置回调接口
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //1002:网络错误--无法连接到服务器
                if (reqType.compareTo(GarnoDex.OceanReqType.OceanReqTypePayMethods) == 0) {
                    // For the methods request a network failure falls back to the cached reply;
                    // with no cache, processResponseString reports "1001".
                    processResponseString(RequestUtil.readMethodString(context));
                } else {
                    onListener(reqType, null, "1002");
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //请求获取成功之后的回调，返回数据在response中，并且不能在此更新UI
                if (reqType.compareTo(GarnoDex.OceanReqType.OceanReqTypePayMethods) == 0) {
                    // An empty body falls back to the cache. A non-empty body of a successful
                    // response replaces the cache before it is parsed; an error page does not.
                    String responseString = response.body().string();
                    if (responseString.isEmpty()) {
                        responseString = RequestUtil.readMethodString(context);
                    } else if (response.isSuccessful()) {
                        RequestUtil.writeMethodString(context, responseString);
                    }
                    processResponseString(responseString);
                } else {
                    // Other request types parse the body whatever the HTTP status.
                    String responseString = response.body().string();
                    processResponseString(responseString);
                }
            }

            /**
             * 对response获得responseString，并进行解析
             * @param responseString
             */
            private void processResponseString (String responseString) {
                if (responseString == null || responseString.isEmpty()) {
                    onListener(reqType, null, "1001");
                    return;
                }
                try {
                    //值为true表示返回的是支付方式的xml，否则是响应结果的xml
                    List<Map<String, Object>> result = null;
                    if (reqType.compareTo(GarnoDex.OceanReqType.OceanReqTypePayMethods) == 0 || reqType.compareTo(GarnoDex.OceanReqType.OceanReqTypePay) == 0 || reqType.compareTo(GarnoDex.OceanReqType.OceanReqTypeSign) == 0) {
                        // true selects "//method" nodes from a methods reply; otherwise
                        // "//response" nodes are read.
                        result = GarnoDexDoHttp.parseResponseInfo(responseString, reqType.compareTo(GarnoDex.OceanReqType.OceanReqTypePayMethods) == 0);
                    }
                    // "0000" only means the XML parsed; the list may be empty.
                    onListener(reqType, result, "0000");
                } catch (Exception e) {
                    //解析xml出现异常时，以返回结果中code码为标记
                    onListener(reqType, null, "1001");
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 将xml格式的数据转成list，List元素是Map
     * @param garnoDexResultStr
     * @param isPayMethods
     * @return
     * @throws Exception
     */
    public static List<Map<String, Object>> parseResponseInfo(String garnoDexResultStr, boolean isPayMethods) throws Exception {
        // Uses the same XPath choice as processResponseString, so MethodsActivity can reuse it on
        // cached method XML.
        List<Map<String, Object>> nodes = XmlUtils.convertNodesFromXml(garnoDexResultStr, isPayMethods?"//method":"//response");
        LogUtils.v("parseResponseInfo", nodes.toString());

        return nodes;
    }



    /**
     * Posting to the handler moves the callback off OkHttp's thread; nothing is sent when no
     * listener was given.
     */
    private void onListener(GarnoDex.OceanReqType reqType, Object respInfo, String errCode) {
        if(listener!=null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish(reqType, respInfo, errCode);
                }
            });
        }
    }
}
