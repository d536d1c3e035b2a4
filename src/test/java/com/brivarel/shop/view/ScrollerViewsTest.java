/*
 * Tests two auto-scrolling views, HorizontalScrollerView and LimitScrollerView, plus
 * MarginDecoration, all inside a live MainActivity. Time is advanced by idling the main looper.
 * With the Choreographer paused, frames() steps in 20 ms slices, so an animation moves frame by
 * frame and can be stopped midway. One dynamic proxy serves as the adapter for both views and as
 * the click listener. It reports three items, builds a TextView "itemN" for each position and
 * appends each clicked position to clicks.
 */
package com.brivarel.shop.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivarel.shop.R;
import com.brivarel.shop.ShopTestRunner;
import com.brivarel.shop.TestServers;
import com.brivarel.shop.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Proxy;
import java.time.Duration;

@RunWith(ShopTestRunner.class)
public class ScrollerViewsTest {
    private MainActivity a;
    private String clicks = "";

    @Before
    public void setUp() throws Exception {
        TestServers.start();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private View item(int position) {
        TextView tv = new TextView(a);
        tv.setText("item" + position);
        return tv;
    }

    /**
     * Reports each panel's first child text and horizontal offset. The visible panel shows 0.0 and
     * the waiting one -400.0, which is one view width.
     */
    private static String shown(LinearLayout... panels) {
        String s = "";
        for (LinearLayout p : panels) {
            s += ((TextView) p.getChildAt(0)).getText() + " " + p.getTranslationX() + " ";
        }
        return s;
    }

    /**
     * Measures and lays out the view at an exact size without a parent pass, so its children and
     * offsets exist before the test reads them.
     */
    private static void size(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** With the Choreographer paused, frames come in real steps, so a slide can be caught midway. */
    private static void frames(long ms) {
        // Idles 20 ms per step, so frames(500) runs 25 steps.
        for (long t = 0; t < ms; t += 20) {
            idle(20);
        }
    }

    private Object adapter() {
        // getCount answers 3 and getView builds itemN. Any other call counts as a click and
        // appends its first argument, the position.
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{HorizontalScrollerView.HorizontalScrollerAdapter.class,
                LimitScrollerView.LimitScrllAdapter.class, LimitScrollerView.OnItemClickListener.class}, (p, m, args) ->
                m.getName().equals("getCount") ? 3 : m.getName().equals("getView") ? item((int) args[0]) : (clicks += args[0]));
    }

    private HorizontalScrollerView horizontal(Object adapter) {
        HorizontalScrollerView h = new HorizontalScrollerView(a);
        h.setAdapter((HorizontalScrollerView.HorizontalScrollerAdapter) adapter);
        // The view is sized to 400 by 100 before it is added, then idled briefly so the first two
        // items are placed.
        size(h, 400, 100);
        a.addContentView(h, new ViewGroup.LayoutParams(400, 100));
        idle(10);
        return h;
    }

    @Test
    public void scrollersCycleAndReportClicks() {
        Object adapter = adapter();
        HorizontalScrollerView h = horizontal(adapter);
        // Before the animation starts, item0 is visible and item1 waits one width to the left.
        assertEquals("item0 0.0 item1 -400.0 ", shown(h.llNow, h.llLast));
        h.startAnimation();
        // After 1100 ms one slide has finished: index is 1, item1 is visible and item2 is waiting.
        idle(1100);
        assertEquals("1 item1 0.0 item2 -400.0 ", h.index + " " + shown(h.llNow, h.llLast));
        // After 6200 ms more, the index has wrapped from 2 back to 0 and item0 is visible.
        idle(6200);
        assertEquals("0 item0 0.0 ", h.index + " " + shown(h.llNow));
        h.stopAnimation();

        // The attribute set gives limit 2, duration 500 and period 300, which are read back from
        // the fields.
        LimitScrollerView l = new LimitScrollerView(a, Robolectric.buildAttributeSet().addAttribute(R.attr.limit, "2")
                .addAttribute(R.attr.durationTime, "500").addAttribute(R.attr.periodTime, "300").build());
        assertEquals("2 500 300", l.limit + " " + l.durationTime + " " + l.periodTime);
        l.setOnItemClickListener((LimitScrollerView.OnItemClickListener) adapter);
        l.setAdapter((LimitScrollerView.LimitScrllAdapter) adapter);
        size(l, 400, 200);
        // Clicks on the visible and next panels report 0 and 1. After 350 ms of animation the next
        // panel holds item2 and reports 2.
        l.llNow.getChildAt(0).performClick();
        l.llDown.getChildAt(0).performClick();
        l.startAnimation();
        idle(350);
        l.llDown.getChildAt(0).performClick();
        // After another 850 ms the index is 2, with item2 shown and item0 next, so the items wrap
        // around. The last click reports 0, which gives clicks "0120".
        idle(850);
        assertEquals("2 item2 item0", l.index + " " + ((TextView) l.llNow.getChildAt(0)).getText() + " " + ((TextView) l.llDown.getChildAt(0)).getText());
        l.llDown.getChildAt(0).performClick();
        l.stopScroll();
        assertEquals("0120", clicks);
    }

    @Test
    public void scrollersStopMidSlideAndStartAgain() {
        HorizontalScrollerView h = horizontal(adapter());
        // With the Choreographer paused, frames arrive only as frames() advances time.
        ShadowChoreographer.setPaused(true);
        h.startAnimation();
        frames(500);
        // Stopped 500 ms into the first slide, the view still settles on the next item. It stays
        // at index 1, with item1 at 0.0 and item2 at -400.0, even after 8000 ms, so no further
        // slide starts.
        h.stopAnimation();
        frames(8000);
        assertEquals("1 item1 0.0 item2 -400.0 ", h.index + " " + shown(h.llNow, h.llLast));
        h.startAnimation();
        frames(1800);
        h.stopAnimation();
        // An immediate stop and restart must not break the cycle; after the runs of 1800 ms the
        // index has wrapped to 0.
        h.startAnimation();
        frames(1800);
        assertEquals(0, h.index);

        LimitScrollerView l = new LimitScrollerView(a);
        // Without attributes the defaults are limit 1, duration 1000 and period 1000.
        assertEquals("1 1000 1000", l.limit + " " + l.durationTime + " " + l.periodTime);
        l.setAdapter((LimitScrollerView.LimitScrllAdapter) adapter());
        size(l, 400, 200);
        l.startAnimation();
        frames(500);
        // Stopping 500 ms into the slide still completes it: index 1, with item1 shown and item2
        // next, unchanged after 3500 ms.
        l.stopScroll();
        frames(3500);
        assertEquals("1 item1 item2", l.index + " " + ((TextView) l.llNow.getChildAt(0)).getText() + " " + ((TextView) l.llDown.getChildAt(0)).getText());
        l.startAnimation();
        frames(1800);
        // Restarting moves one step on, to index 2, within 1800 ms.
        assertEquals(2, l.index);
    }

    @Test
    public void marginDecorationOffsets() {
        RecyclerView rv = new RecyclerView(a);
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(item(0)) { };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                return 2;
            }
        });
        String out = "";
        for (int orientation : new int[]{RecyclerView.VERTICAL, RecyclerView.HORIZONTAL}) {
            rv.setLayoutManager(new LinearLayoutManager(a, orientation, false));
            // The view is resized after each layout manager change so the two children are laid
            // out and getChildAt finds them.
            size(rv, 400, 400);
            for (int i = 0; i < 2; i++) {
                Rect r = new Rect();
                // Each Rect prints as [left,top][right,bottom]. With the vertical manager the
                // first child's right offset is 0, and with the horizontal manager its bottom
                // offset is 0. The second child gets 8 left and right and 4 top and bottom in both
                // orientations.
                new MarginDecoration(8, 4).getItemOffsets(r, rv.getChildAt(i), rv, null);
                out += r.toShortString();
            }
        }
        assertEquals("[8,4][0,4][8,4][8,4][8,4][8,0][8,4][8,4]", out);
    }
}
