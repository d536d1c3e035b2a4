/*
 * Tests the order shipping-timeline screen: opening it from an order's details page, what the
 * timeline shows, pull-to-refresh, lifecycle and action observers, and how a failed or unknown
 * load is handled. Each screen is built through `open`, which runs the full activity setup and
 * then calls `TestServers.settle()`, so the first load has finished before any row is counted.
 * Rows are counted from the adapter. The newest entry's icon is read back as the drawable's
 * resource id.
 */
package com.brivarel.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import aie.mobi.view.recyclerview.EasyRecyclerView;
import aie.mobi.view.recyclerview.adapter.RecyclerArrayAdapter;

import com.brivarel.shop.EventLog;
import com.brivarel.shop.R;
import com.brivarel.shop.ShopTestRunner;
import com.brivarel.shop.TestServers;
import com.brivarel.shop.mvp.observer.action.IActionObserver;
import com.brivarel.shop.mvp.observer.lifecycle.ILifecycleObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.ShopServer;

@RunWith(ShopTestRunner.class)
public class UserOrderLogisticsActivityTest {
    @Before
    public void setUp() throws Exception {
        TestServers.start();
        EventLog.mark();
    }

    private static ActivityController<UserOrderLogisticsActivity> open(Intent intent) {
        // `setup()` runs create, start and resume in order. The load the screen starts there has
        // to finish, through `settle`, before the caller reads rows.
        ActivityController<UserOrderLogisticsActivity> c = Robolectric.buildActivity(UserOrderLogisticsActivity.class, intent).setup();
        TestServers.settle();
        return c;
    }

    private static EasyRecyclerView list(UserOrderLogisticsActivity a) {
        return a.findViewById(R.id.recyclerview);
    }

    private static int rows(UserOrderLogisticsActivity a) {
        // Counts the adapter's data items only. An error footer shown in place of rows is not
        // counted, so a failed load gives 0.
        return ((RecyclerArrayAdapter<?>) list(a).getRecyclerView().getAdapter()).getCount();
    }

    /** The icon of the newest entry: finished or still under way. */
    private static int firstIcon(UserOrderLogisticsActivity a) {
        // Position 0 is the newest entry. This only works after layout, because
        // `findViewByPosition` returns null for a row that has not been laid out.
        View row = list(a).getRecyclerView().getLayoutManager().findViewByPosition(0);
        // `getCreatedFromResId` returns the resource the drawable was inflated from, so the
        // assertion compares resource ids rather than images.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void logisticsButtonOpensTheTimelineWithTheOrdersFinishState() {
        UserOrderDetailsActivity details = Robolectric.buildActivity(UserOrderDetailsActivity.class,
                new Intent().putExtra("id", "T1004")).setup().get();
        TestServers.settle();
        details.findViewById(R.id.tv_logistics).performClick();
        // The click is logged before the timeline opens, under the event name as the code spells
        // it, with the trade id as its value.
        assertEquals("T1004", EventLog.last("accountClickLgistics", "value"));
        // The intent the details page started is reused unchanged, so this checks the extras it
        // passes as well as the target screen.
        UserOrderLogisticsActivity received = open(shadowOf(details).getNextStartedActivity()).get();
        assertEquals(4, rows(received));
        assertEquals(R.mipmap.e_successful, firstIcon(received));

        // Opened directly with a `tradeId` extra. A shipped but unfinished order has 3 entries and
        // the in-progress icon, where the received order T1004 had 4 entries and the finished
        // icon.
        UserOrderLogisticsActivity shipped = open(new Intent().putExtra("tradeId", "T1003")).get();
        assertEquals(3, rows(shipped));
        assertEquals(R.drawable.icon_hover_tip, firstIcon(shipped));
    }

    @Test
    public void pullRefreshesObserversFollowAndAnUnknownOrderShowsTheError() {
        ActivityController<UserOrderLogisticsActivity> c = open(new Intent().putExtra("tradeId", "T1003"));
        UserOrderLogisticsActivity a = c.get();
        List<String> seen = new ArrayList<>();
        // A dynamic proxy implements both observer interfaces at once and records the name of
        // every callback it receives, in order.
        Object observer = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ILifecycleObserver.class, IActionObserver.class}, (p, m, args) -> seen.add(m.getName()));
        // The observers are added after setup has already run, so create and resume are never
        // recorded. Only the events from the back press on appear in `seen`.
        a.addLifecycleObserver((ILifecycleObserver) observer);
        a.addActionObserver((IActionObserver) observer);

        EasyRecyclerView rv = list(a);
        // Sends down at y 10, a move to y 300, then up, all at x 50: a 290-pixel downward drag,
        // enough to start a refresh.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
        }
        // This is checked before `settle`, while the reload is still pending.
        assertEquals(View.VISIBLE, rv.getChildAt(1).getVisibility()); // the refresh spinner
        TestServers.settle();
        assertEquals(View.GONE, rv.getChildAt(1).getVisibility());
        // After the refresh there are still 3 rows, not 6, so a refresh replaces the list instead
        // of appending to it.
        assertEquals(3, rows(a));

        a.onBackPressed();
        c.pause().stop().destroy();
        // The back press reaches the action observer before the lifecycle callbacks that follow
        // it, and each callback is seen exactly once.
        assertEquals(Arrays.asList("onBackPressed", "onPause", "onStop", "onDestroy"), seen);

        // An unknown trade id leaves the list empty and shows the server's message as a toast.
        assertEquals(0, rows(open(new Intent().putExtra("tradeId", "T9999")).get()));
        assertEquals("Order not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOnTheErrorFooterLoadsAgain() {
        // With the server down, the first load fails, so the adapter holds no data rows and only
        // its error footer.
        ShopServer.setDown(true);
        UserOrderLogisticsActivity a = open(new Intent().putExtra("tradeId", "T1003")).get();
        assertEquals(0, rows(a));
        ShopServer.setDown(false);
        RecyclerView rv = list(a).getRecyclerView();
        // Position 0 is the error footer because no data rows exist, and its first child holds the
        // retry text.
        TextView footer = (TextView) ((ViewGroup) rv.getLayoutManager().findViewByPosition(0)).getChildAt(0);
        assertEquals("Loading failed, tap to try again", footer.getText().toString());
        // The server is back up before the tap, so the reload fills the list with the 3 entries.
        footer.performClick();
        TestServers.settle();
        assertEquals(3, rows(a));
    }
}
