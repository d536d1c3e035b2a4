/*
 * Exercises BaseMvpRvActivity through a small subclass, Screen, whose hooks and registered
 * observers all append to the static log string. One final assertion then checks both which
 * callbacks ran and their order. A single dynamic proxy implements the lifecycle, action and
 * permission observer interfaces at once, so every observer call is logged by method name.
 * NoAdapter checks that a list screen still opens when its adapter class cannot be instantiated.
 */
package com.brivarel.shop.mvp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import aie.mobi.view.recyclerview.adapter.RecyclerArrayAdapter;

import com.brivarel.shop.R;
import com.brivarel.shop.ShopTestRunner;
import com.brivarel.shop.TestServers;
import com.brivarel.shop.mvp.observer.action.IActionObserver;
import com.brivarel.shop.mvp.observer.lifecycle.ILifecycleObserver;
import com.brivarel.shop.mvp.permission.callback.PermissionCallback;

import butterknife.ButterKnife;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;

@RunWith(ShopTestRunner.class)
public class BaseMvpRvActivityTest {
    static String log = "";
    /**
     * Object methods get an identity answer (proxy == argument), which is what equals needs. Every
     * other call appends its method name and a space to log.
     */
    static final Object OBSERVER = Proxy.newProxyInstance(BaseMvpRvActivityTest.class.getClassLoader(),
            new Class<?>[]{ILifecycleObserver.class, IActionObserver.class, PermissionCallback.class},
            (p, m, args) -> m.getDeclaringClass() == Object.class ? (Object) (p == args[0]) : (log += m.getName() + " "));

    public static class Screen extends BaseMvpRvActivity<String> {
        /**
         * back and consume are the values the overridden hooks return; the test switches them so
         * that both branches run.
         */
        boolean back;
        boolean consume;

        protected int getContentLayoutResId() {
            return R.layout.activity_user_order_logistics;
        }

        protected void initObjects() {
            addLifecycleObserver((ILifecycleObserver) OBSERVER);
            addActionObserver((IActionObserver) OBSERVER);
        }

        /**
         * Logs the request code, with an f suffix when the base class marks it as a fragment
         * request. The return value says whether the hook handled the result.
         */
        protected boolean onActivityResult(int requestCode, int resultCode, Intent data, boolean isFragmentRequest) {
            log += requestCode + (isFragmentRequest ? "f " : " ");
            return consume;
        }

        protected boolean onBackPressedCall() {
            return back;
        }

        public void onItemClick(int position) {
        }

        protected void findViews() {
        }

        protected void initData() {
        }

        protected void setListener() {
        }

        protected void parseBundle(Bundle bundle) {
        }
    }

    /** Binds the list, but its adapter class cannot be built. */
    public static class NoAdapter extends Screen {
        protected void onContentViewLoaded() {
            ButterKnife.bind(this);
        }

        @SuppressWarnings("unchecked")
        protected void initObjects() {
            // The raw Class cast lets RecyclerArrayAdapter be passed where the generic adapter
            // type is expected. That class cannot be built, and the test checks that the activity
            // still opens with mAdapter null.
            initAdapter((Class) RecyclerArrayAdapter.class, true, false);
        }
    }

    @Test
    public void listWhoseAdapterCannotBeBuiltStillOpens() {
        NoAdapter a = Robolectric.buildActivity(NoAdapter.class).setup().get();
        assertNull(a.mAdapter);
        assertNotNull(a.mRecyclerView);
    }

    @Before
    public void setUp() throws Exception {
        TestServers.start();
        // log is static, so it is reset before each test to keep one test's entries out of
        // another's expected string.
        log = "";
    }

    @Test
    public void resultsBackPermissionsAndObservers() {
        // The ACTION_VIEW intent's ref query is logged as JSON under the log tag checked after
        // settle.
        ActivityController<Screen> c = Robolectric.buildActivity(Screen.class, new Intent(Intent.ACTION_VIEW, Uri.parse("shop://o?ref=mia"))).setup();
        Screen a = c.get();
        TestServers.settle();
        assertEquals("{\"ref\":\"mia\"}", ShadowLog.getLogsForTag("BRANCH SDK").get(0).msg);
        // Code 5 is not consumed, so the observer's onActivityResult follows it in the log. 65541
        // = (1 << 16) + 5 is flagged as a fragment request: it is logged as 65541f and the
        // observer is not called. Once consume is set, 6 also stops at the hook.
        a.onActivityResult(5, 0, null);
        a.onActivityResult((1 << 16) + 5, 0, null);
        a.consume = true;
        a.onActivityResult(6, 0, null);
        // The observer logs onBackPressed both times, but the activity finishes only after back
        // becomes true, so the log shows false and then true.
        a.onBackPressed();
        log += a.isFinishing() + " ";
        a.back = true;
        a.onBackPressed();
        // fastClick answers true on its first call and false on an immediate second call.
        log += a.isFinishing() + " " + BaseMvpRvActivity.fastClick() + " " + BaseMvpRvActivity.fastClick() + " ";

        String[] camera = {Manifest.permission.CAMERA};
        // Camera is not granted at first. A denied result (-1) reaches the proxy's onDenied; after
        // the grant, requestPermission reports onGranted.
        log += a.checkPermissionsIsGranted(camera) + " ";
        a.requestPermission((PermissionCallback) OBSERVER, camera);
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, camera, new int[]{-1});
        shadowOf(a.getApplication()).grantPermissions(camera);
        log += a.checkPermissionsIsGranted(camera) + " ";
        a.requestPermission((PermissionCallback) OBSERVER, camera);
        // Teardown logs onPause, onStop and onDestroy, closing the sequence that setup opened with
        // onCreate, onStart and onResume.
        c.pause().stop().destroy();
        assertEquals("onCreate onStart onResume 5 onActivityResult 65541f 6 onBackPressed false onBackPressed true true false "
                + "false onDenied true onGranted onPause onStop onDestroy ", log);
    }
}
