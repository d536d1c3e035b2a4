/*
 * Tests the request observers and the generated Glide classes. `MyObserver` puts a loading and
 * error overlay into a parent view, handles clicks on it as retries, shows network-specific
 * messages, and removes it on success. `MyObserverV2` keeps the overlay on a server refusal. Every
 * callback appends its name to `got`, and the final assertion checks the whole sequence in order.
 * The Glide test builds `GlideRequests` with a lifecycle that starts each listener at once, and
 * checks that default options carry into typed requests.
 */
package com.brivarel.shop.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivarel.shop.R;
import com.brivarel.shop.ShopTestRunner;
import com.brivarel.shop.TestServers;
import com.brivarel.shop.bean.base.Base;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.RequestOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Map;

@RunWith(ShopTestRunner.class)
public class ObserversAndGlideTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, String> none = Collections.emptyMap();
    private final Map<String, String> confirmed = Collections.singletonMap("trade_id", "T1004");
    /**
     * Callback names are appended in call order, so the final string also checks that no callback
     * ran twice or out of turn.
     */
    private String got = "";

    @Before
    public void setUp() throws Exception {
        TestServers.start();
    }

    private MyObserver<Base> observer(ViewGroup parent) {
        // Each observer adds its overlay as child 0 of `parent`, or reuses one already there.
        return new MyObserver<Base>(app, parent) {
            public void onSuccess(Base b) {
                got += "success ";
            }

            public void onFail(Throwable e) {
                got += "fail ";
            }

            public void onRetry() {
                got += "retry ";
            }
        };
    }

    private MyObserverV2<Base> observerV2(ViewGroup parent) {
        return new MyObserverV2<Base>(app, parent) {
            public void onSuccess(Base b) {
                got += "success ";
            }

            public void onServerReject(String message) {
                got += "reject ";
            }
        };
    }

    private static String state(MyObserver<Base> o) {
        // Gives the progress visibility, the message box visibility and the message text, for
        // example "8 0 text" when only the message is shown.
        return o.pb.getVisibility() + " " + o.ll_msg.getVisibility() + " " + o.tv_msg.getText();
    }

    @Test
    public void overlayShowsErrorRetriesAndGoesOnSuccess() {
        StoreApi api = StoreApi.getInstance(app);
        FrameLayout parent = new FrameLayout(app);
        MyObserver<Base> first = observer(parent);
        // A click while the overlay is still loading does nothing: the recorded sequence starts
        // with "fail", not "retry".
        parent.getChildAt(0).performClick();
        api.confirmTrade(confirmed).subscribe(first);
        assertEquals(View.GONE + " " + View.VISIBLE + " This order has already been confirmed", state(first));
        // Now that an error is showing, the click calls `onRetry`.
        parent.getChildAt(0).performClick();

        MyObserver<Base> retry = observer(parent);
        // A new observer on the same parent puts the existing overlay back into its loading state
        // instead of adding a second one.
        assertEquals(View.VISIBLE + " " + View.GONE + " ", state(retry));
        assertSame(retry.mView, parent.getChildAt(0));
        retry.onError(new UnknownHostException());
        // With a network present, an unknown host gives the generic failure text.
        assertEquals("request failed...", retry.tv_msg.getText().toString());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the same exception gives the check-your-connection text instead.
        // The network is restored afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        retry.onError(new UnknownHostException());
        assertEquals("Please check  your network connection.", retry.tv_msg.getText().toString());
        shadowOf(cm).setActiveNetworkInfo(network);
        api.userInfo(none).subscribe(observer(parent));
        // A successful load removes the overlay, leaving `parent` empty.
        assertEquals(0, parent.getChildCount());

        MyObserverV2<Base> v2 = observerV2(parent);
        api.confirmTrade(confirmed).subscribe(v2);
        // A server refusal through V2 calls `onServerReject` and keeps the overlay visible with
        // the server's message.
        assertEquals("This order has already been confirmed", v2.tv_msg.getText().toString());
        assertEquals(View.VISIBLE, parent.getChildAt(0).getVisibility());
        api.userInfo(none).subscribe(observerV2(parent));
        assertEquals(0, parent.getChildCount());
        assertEquals("fail retry fail fail success reject success ", got);
    }

    @Test
    public void glideRequestsKeepTheirTypeAndDefaults() throws Exception {
        // This lifecycle starts each listener as it is added and never removes any. The tree of
        // child request managers is empty.
        GlideRequests requests = new GlideRequests(Glide.get(app), new Lifecycle() {
            public void addListener(LifecycleListener listener) {
                listener.onStart();
            }

            public void removeListener(LifecycleListener listener) {
            }
        }, Collections::emptySet, app);
        // The override from the set options and the placeholder from the applied ones must both
        // survive into later requests.
        requests.setDefaultRequestOptions(new RequestOptions().override(7)).applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.loading));
        // The getter is not public, so it is reached by reflection. The check is that the stored
        // defaults are the generated `GlideOptions` type.
        Method defaults = RequestManager.class.getDeclaredMethod("getDefaultRequestOptions");
        defaults.setAccessible(true);
        assertSame(GlideOptions.class, defaults.invoke(requests).getClass());
        GlideRequest<Bitmap> bitmap = requests.asBitmap().load("http://127.0.0.1:18080/img/a.png").circleCrop().clone();
        // The bitmap request, even after `circleCrop` and `clone`, keeps the override of 7 and the
        // loading placeholder.
        assertEquals(7 + " " + R.drawable.loading, bitmap.getOverrideWidth() + " " + bitmap.getPlaceholderId());
        GlideRequest<File> file = requests.download("a.png");
        // `download` requests start at low priority.
        assertEquals(Priority.LOW, file.getPriority());
        // Ends the manager's lifecycle so its requests are released before the next test.
        requests.onDestroy();
    }
}
