/*
 * Runs StoreApi calls against the test server started in setUp. It checks that each response bean
 * comes back filled and that a refused call is routed through MyObserverV2. The first test blocks
 * on each observable with toBlocking().single(), so every call has finished before its assertions
 * run. The second test subscribes on the io scheduler and observes on the main thread, and relies
 * on TestServers.settle() to drain both before it reads what the observer recorded.
 * ShopServer.order exposes the server-side order state, so a test can check the effect of a call
 * and not only its answer.
 */
package com.brivarel.shop.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.brivarel.shop.ShopTestRunner;
import com.brivarel.shop.TestServers;
import com.brivarel.shop.bean.ReBackOrders;
import com.brivarel.shop.bean.base.Base;
import com.brivarel.shop.bean.base.BaseBean;
import com.brivarel.shop.bean.order.Order;
import com.brivarel.shop.bean.order.OrderDetails;
import com.brivarel.shop.bean.user.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import stubs.server.ShopServer;

@RunWith(ShopTestRunner.class)
public class StoreApiTest {
    private StoreApi api;

    @Before
    public void setUp() throws Exception {
        // The server is started before each test so that every api call below has something to
        // answer it.
        TestServers.start();
        api = StoreApi.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a request map from alternating keys and values, so map("trade_id", "T1001") gives
     * {trade_id=T1001} and map() gives an empty map. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Each answer shape the beans read comes back filled from the stand-in's state. */
    @Test
    public void everyBeanShapeRoundTrips() {
        UserInfo user = api.userInfo(map()).toBlocking().single();
        assertEquals("Mia Turner", user.data.username);
        assertTrue(user.data.hasPassword);
        assertEquals(2, api.messageNum(map()).toBlocking().single().num);

        Order orders = api.tradeList(map()).toBlocking().single();
        // The count and the user fields are the server's seeded state; nothing here computes them.
        assertEquals(13, orders.data.size());
        OrderDetails detail = api.tradeDetail(map("trade_id", "T1001")).toBlocking().single();
        assertEquals("T1001", detail.data.trade.tradeId);
        assertTrue(detail.data.isCancel);
        assertFalse(detail.data.cancelReasons.isEmpty());

        // Only the first logistics step is checked, so the order of steps in the answer matters.
        List<UserInfo.LogisticsData> steps = api.tradeLogistics(map("trade_id", "T1003")).toBlocking().single().data;
        assertEquals("Parcel arrived at the London delivery office", steps.get(0).msg);
        BaseBean<ReBackOrders> rebate = api.rebackOrders(map("title_type", "mine", "status", "all")).toBlocking().single();
        assertEquals(4, rebate.data.titles.size());
        Map<String, String> pay = api.payParams(map("trade_id", "T1001", "method", "Credit Card")).toBlocking().single().data;
        assertEquals("T1001", pay.get("order_number"));

        // The receipt upload is multipart: the trade id travels as a text/plain part and the file
        // as a 3-byte image/jpeg part named file. An error of 0 means the server accepted it.
        Map<String, RequestBody> parts = new HashMap<>();
        parts.put("trade_id", RequestBody.create(MediaType.parse("text/plain"), "T1002"));
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", "receipt.jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3}));
        assertEquals(0, api.uploadReceipt(parts, file).toBlocking().single().error);
        // Checks the side effect on the server: stored order T1002 now has uploadStatus 3, so the
        // upload reached the order and not only the response.
        assertEquals(3, ShopServer.order("T1002").get("uploadStatus").getAsInt());
    }

    /** A refused call (error != 0) reaches onServerReject with the server's message, then onError. */
    @Test
    public void errorAnswerReachesRejectAndError() {
        // Records each callback as it arrives, so the assertion checks both which callbacks ran
        // and in what order.
        final List<String> seen = new ArrayList<>();
        // The observer needs a parent view; its tv_msg, read at the end, must show the server's
        // message.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        final MyObserverV2<Base> observer = new MyObserverV2<Base>(RuntimeEnvironment.getApplication(), parent) {
            @Override
            public void onServerReject(String message) {
                seen.add("reject " + message);
            }

            @Override
            public void onError(Throwable e) {
                // The base class's error handling still runs first, and the entry is recorded
                // after it.
                super.onError(e);
                seen.add("error " + e.getMessage());
            }

            @Override
            public void onSuccess(Base base) {
                seen.add("success");
            }
        };
        api.confirmTrade(map("trade_id", "T1001")).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        // Nothing is recorded until settle drains the io work and the main looper.
        TestServers.settle();
        String msg = "This order can't be confirmed yet";
        // Expected sequence: a reject carrying the server's text, then an error whose message is
        // the same text, and no success.
        assertEquals("[reject " + msg + ", error " + msg + "]", seen.toString());
        assertEquals(msg, observer.tv_msg.getText().toString());
        // confirm is still 0, so the refused call left the order unconfirmed.
        assertEquals(0, ShopServer.order("T1001").get("confirm").getAsInt());
    }
}
