/*
 * Checks what CommonInterceptor adds to an outgoing request. The interceptor is placed as an
 * application interceptor, and the request is captured in a network interceptor, which runs after
 * it and so sees the final URL and body. The call still goes to the test server, and the expected
 * answer text confirms the rewritten request reached the right endpoint.
 */
package com.brivarel.shop.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivarel.shop.ShopTestRunner;
import com.brivarel.shop.TestServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(ShopTestRunner.class)
public class CommonInterceptorTest {
    @Before
    public void setUp() throws Exception {
        TestServers.start();
    }

    /** The request that leaves for the server carries the common parameters and keeps its form body. */
    @Test
    public void addsCommonParametersAndKeepsBody() throws Exception {
        // An AtomicReference is used because the lambda can only capture effectively final
        // variables. It holds the request exactly as it leaves.
        final AtomicReference<Request> sent = new AtomicReference<>();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new CommonInterceptor(RuntimeEnvironment.getApplication()))
                .addNetworkInterceptor(chain -> {
                    sent.set(chain.request());
                    return chain.proceed(chain.request());
                })
                .build();
        // Both the existing page query parameter and the POST form body must survive the
        // interceptor's rewrite.
        Request request = new Request.Builder().url("http://127.0.0.1:18080/tradeLogistics?page=1")
                .post(new FormBody.Builder().add("trade_id", "T1003").build()).build();
        try (Response response = client.newCall(request).execute()) {
            assertTrue(response.body().string().contains("Parcel handed to the carrier"));
        }
        HttpUrl url = sent.get().url();
        assertEquals("POST", sent.get().method());
        assertEquals("1", url.queryParameter("page"));
        assertEquals("android", url.queryParameter("os_system"));
        assertEquals("com.brivarel.shop", url.queryParameter("app_name"));
        assertEquals("access_token", url.queryParameter("access_token"));
        // These keys only need to be present, because their values depend on the device, the build
        // and the time.
        for (String key : new String[]{"os_version", "app_version", "app_channel", "sys_imei", "sys_mac",
                "sys_idfa", "sys_network", "timestamp", "sign"}) {
            assertTrue(key, url.queryParameterNames().contains(key));
        }
        // The timestamp is read as epoch milliseconds and must lie within one minute of now. A
        // value in seconds would be far outside that window.
        long sentAt = Long.parseLong(url.queryParameter("timestamp"));
        assertTrue(Math.abs(System.currentTimeMillis() - sentAt) < 60000);
    }
}
