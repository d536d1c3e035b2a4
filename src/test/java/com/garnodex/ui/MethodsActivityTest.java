/*
 * Drives the SDK past its checks into MethodsActivity and WebPayActivity under Robolectric,
 * against local test servers started before each test. open() pays the standard GarnoDexTest order
 * and builds the methods screen from the intent the host received, then waits on the servers so
 * the screen's work is done before a test reads it. The tests cover the methods list and its
 * cache, cancelling, and a web payment that ends when the WebView is sent to backUrl. Results
 * arrive through the listener that GarnoDexTest.start installs, so they are read from
 * GarnoDexTest.answer.
 */
package com.garnodex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.brivarel.shop.R;
import com.brivarel.shop.ShopTestRunner;
import com.brivarel.shop.TestServers;
import com.garnodex.GarnoDex;
import com.garnodex.GarnoDexTest;
import com.garnodex.util.RequestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(ShopTestRunner.class)
public class MethodsActivityTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        TestServers.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Set again before every test because it is set through a static call, and the cache test
        // points it at an unreachable port.
        GarnoDex.setGatewayUrl(host.getString(R.string.pay_gateway_url));
    }

    /** Pays T1001 with the method (null: none) and the request's other fields; opens the screen the SDK starts. */
    private MethodsActivity open(String method, String... fields) {
        Map<String, String> req = GarnoDexTest.request();
        if (method != null) req.put("methods", method);
        // Extra fields come as name, value pairs and replace the standard values.
        for (int i = 0; i < fields.length; i += 2) req.put(fields[i], fields[i + 1]);
        GarnoDexTest.start(host, null, req);
        // The intent GarnoDex started on the host is used to build the screen, so it gets the same
        // extras it would get in the app.
        MethodsActivity methods = Robolectric.buildActivity(MethodsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Run after setup, so that whatever the screen asked of the servers has come back before a
        // test looks at the list.
        TestServers.settle();
        return methods;
    }

    private static int rows(MethodsActivity methods) {
        return ((ListView) methods.findViewById(R.id.methodsListView)).getAdapter().getCount();
    }

    @Test
    public void methodsLoad_andComeFromTheCacheWhenTheGatewayCantBeReached() {
        // Two rows come from the gateway, and the raw answer is now stored on the device; the card
        // types show that the stored text is the gateway's XML.
        assertEquals(2, rows(open(null)));
        assertTrue(RequestUtil.readMethodString(host).contains("<cardType>Visa,MasterCard,JCB</cardType>"));
        // Nothing answers on this port, so the second open() can show two rows only from the
        // answer stored above.
        GarnoDex.setGatewayUrl("http://127.0.0.1:1/");
        assertEquals(2, rows(open(null)));
    }

    @Test
    public void cancelReportsUserCancel() {
        MethodsActivity methods = open(null);
        methods.findViewById(R.id.cancelButton).performClick();
        // Cancel is reported through the same listener, so answer holds the user-cancel code.
        assertEquals(GarnoDex.OceanErrorCode.OPErrorCodeUserCancel, GarnoDexTest.answer.get("errorCode"));
        assertTrue(methods.isFinishing());
        assertEquals(26, shadowOf(methods).getResultCode());
    }

    @Test
    public void preselectedWebMethodStartsWebPay_landingOnBackUrlReportsTheResult() throws Exception {
        // With a method preset, the methods screen starts the web payment itself. Its intent
        // carries the gateway URL and the form bytes to post.
        Intent web = shadowOf(open("Online Banking", "billing_email", "m+shop@x.invalid")).getNextStartedActivity();
        assertEquals(GarnoDex.getGatewayUrl() + "gateway/service/test", web.getStringExtra("url"));
        // No log line may contain the billing last name from the request.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("Turner"));
        // Posts the intent's form bytes to the local gateway the way the WebView would, and checks
        // that the page holds the pay element.
        String page = new OkHttpClient().newCall(new Request.Builder().url(web.getStringExtra("url")).post(RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded"), web.getByteArrayExtra("data"))).build()).execute().body().string();
        assertTrue(page, page.contains("id=\"pay\""));
        WebPayActivity activity = Robolectric.buildActivity(WebPayActivity.class, web).setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Read back from the SDK's stored request, so the test loads exactly the URL the SDK kept.
        String back = GarnoDex.getInstance().getReqInfoValue("backUrl");
        // The client takes over this load (true) and reports it: payment_status 0 gives the
        // pay-failure code, and the response map carries the query's payment_id, P7.
        assertTrue(client.shouldOverrideUrlLoading(webView, back + "?order_number=T1001&payment_id=P7&payment_status=0&payment_details=Declined"));
        assertEquals(GarnoDex.OceanErrorCode.OPErrorCodePayFailure, GarnoDexTest.answer.get("errorCode"));
        assertEquals("P7", ((Map<?, ?>) GarnoDexTest.answer.get("response")).get("payment_id"));
        assertTrue(activity.isFinishing());
    }
}
