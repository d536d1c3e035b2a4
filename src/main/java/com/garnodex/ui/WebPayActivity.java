/*
 * Loads the gateway page with a POST in a full-screen WebView and watches each navigation for the
 * backUrl taken from the GarnoDex request values. The first match turns the URL's query parameters
 * into a result map, reports it through CreditCardActivity.report and closes the screen; back
 * reports a cancel instead. The done flag limits the screen to a single report.
 */
package com.garnodex.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnodex.GarnoDex;
import com.garnodex.GarnoDex.OceanErrorCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts the signed request (extra data) to the gateway page (extra url). When the page lands on
 * the request's backUrl, its query parameters are the result.
 */
public class WebPayActivity extends Activity {
    private String backUrl;
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // Read once here. When it is null no URL ever matches, so only back can end the screen.
        backUrl = GarnoDex.getInstance().getReqInfoValue("backUrl");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return checkBackUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Also checked when a page starts, so a backUrl load is caught even when no
                // override callback comes; done keeps the second check from reporting again.
                checkBackUrl(url);
            }
        });
        webView.postUrl(getIntent().getStringExtra("url"), getIntent().getByteArrayExtra("data"));
    }

    private boolean checkBackUrl(String url) {
        // A prefix match, so the backUrl followed by a query string such as "?payment_status=1"
        // still matches.
        if (done || backUrl == null || url == null || !url.startsWith(backUrl)) return false;
        done = true;
        Uri uri = Uri.parse(url);
        Map<String, Object> result = new HashMap<String, Object>();
        for (String name : uri.getQueryParameterNames()) {
            result.put(name, uri.getQueryParameter(name));
        }
        boolean approved = "1".equals(result.get("payment_status"));
        CreditCardActivity.report(result, approved ? OceanErrorCode.OPErrorCodePaySuccess : OceanErrorCode.OPErrorCodePayFailure,
                (String) result.get("payment_details"));
        finish();
        // Called from shouldOverrideUrlLoading, true keeps the WebView from loading the backUrl
        // page itself.
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!done) {
            done = true;
            CreditCardActivity.report(null, OceanErrorCode.OPErrorCodeUserCancel, "GarnoDex UserCancel");
        }
        finish();
    }
}
