/*
 * Tests the cashback orders screen, which offers two sources, "mine" and "team", and a pager of
 * status pages: all, not yet credited, credited and expired. Above the pager sit per-status amount
 * tabs that both switch pages and show server totals. `open` starts the screen with a `title_type`
 * extra and settles the first load. `rows` reads the order number and status of each row laid out
 * on the current page. `lastEvent` reads the most recent analytics event. The contact button is
 * tested against the chat types the server returns, where an uninstalled WhatsApp falls through to
 * the next entry.
 */
package com.brivarel.shop.activity.my.rebackbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brivarel.shop.R;
import com.brivarel.shop.ShopTestRunner;
import com.brivarel.shop.TestServers;
import com.brivarel.shop.fragment.rebackbalance.ReBackProcessingFrag;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.ShopServer;

@RunWith(ShopTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ReBackProcessingActTest {
    private ReBackProcessingAct act;

    @Before
    public void setUp() throws Exception {
        TestServers.start();
    }

    private void open(String titleType) {
        act = Robolectric.buildActivity(ReBackProcessingAct.class,
                new Intent().putExtra("title_type", titleType)).setup().get();
        TestServers.settle();
    }

    private void click(int id) {
        act.findViewById(id).performClick();
        TestServers.settle();
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private int color(int id) {
        return act.getResources().getColor(id);
    }

    /** Order numbers and status texts of the rows the pager's current page shows. */
    private List<String> rows() {
        ViewPager vp = act.findViewById(R.id.vp_my_order);
        // The assertion that follows checks that `getItem` returns the fragment already attached
        // to the pager, not an unattached new one.
        Fragment page = ((androidx.fragment.app.FragmentStatePagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem());
        assertTrue(page.isAdded());
        RecyclerView rv = page.getView().findViewById(R.id.recyclerview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rv.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_order_no)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_status)).getText());
        }
        return rows;
    }

    private String lastEvent() {
        // Events are read in the order they were logged. An empty list would throw here, so each
        // test must trigger a logged event first.
        List<Pair<String, Bundle>> events = FirebaseAnalytics.loggedEvents();
        // Combines the event name and its "value" parameter, for example
        // "account_cashback_myorder:all".
        Pair<String, Bundle> e = events.get(events.size() - 1);
        return e.first + ":" + e.second.getString("value");
    }

    private void assertAmounts(String... amounts) {
        // The four amounts in tab order: all, not yet credited, credited ("hacedpay"), expired
        // ("fail").
        assertEquals(Arrays.asList(amounts), Arrays.asList(text(R.id.tv_my_order_all_price),
                text(R.id.tv_my_order_unpay_price), text(R.id.tv_my_order_hacedpay_price), text(R.id.tv_my_order_fail_price)));
        assertEquals("Credited", text(R.id.tv_my_order_hacedpay_name));
    }

    @Test
    public void opensWithMineListAndServerAmounts() {
        open("mine");
        assertEquals(0, ((ViewPager) act.findViewById(R.id.vp_my_order)).getCurrentItem());
        // Page 0 lists every order of the "mine" source, whatever its status.
        assertEquals(Arrays.asList("Order No. T1002 Not yet credited", "Order No. T1003 Not yet credited",
                "Order No. T1004 Credited", "Order No. T1005 Expired", "Order No. T1007 Credited"), rows());
        assertAmounts("$5.80", "$3.20", "$1.70", "$0.90");
        assertEquals(color(R.color.app_theme_color3), ((TextView) act.findViewById(R.id.title_recent)).getCurrentTextColor());
        assertEquals("account_cashback_myorder:all", lastEvent());

        click(R.id.fl_back);
        assertTrue(act.isFinishing());
    }

    @Test
    public void teamTabShowsTeamOrdersAndSwitchesBack() {
        open("mine");
        // Switching to team reloads both the list and the totals. The team title takes the theme
        // color and the mine title drops to `text_color20`.
        click(R.id.title_recent_right);
        assertEquals(Arrays.asList("Order No. T2001 Not yet credited", "Order No. T2002 Credited",
                "Order No. T2003 Expired", "Order No. T2004 Credited"), rows());
        assertAmounts("$7.30", "$2.10", "$4.30", "$0.90");
        assertEquals(color(R.color.app_theme_color3), ((TextView) act.findViewById(R.id.title_recent_right)).getCurrentTextColor());
        assertEquals(color(R.color.text_color20), ((TextView) act.findViewById(R.id.title_recent)).getCurrentTextColor());

        // a later page, then back to mine: the pager starts again at page 0 with mine's orders
        click(R.id.ll_fail);
        click(R.id.title_recent);
        assertEquals(0, ((ViewPager) act.findViewById(R.id.vp_my_order)).getCurrentItem());
        assertEquals(5, rows().size());
        assertAmounts("$5.80", "$3.20", "$1.70", "$0.90");
        assertEquals(color(R.color.app_theme_color3), ((TextView) act.findViewById(R.id.title_recent)).getCurrentTextColor());
        assertEquals("account_cashback_myorder:all", lastEvent());

        // opened as team, the screen starts on team; a later visit to mine shows mine again
        open("team");
        assertEquals(4, rows().size());
        assertEquals("account_cashback_teamorder:all", lastEvent());
        open("mine");
        assertEquals(5, rows().size());
        assertTrue(rows().get(0).contains("T1002"));
    }

    @Test
    public void creditedTabShowsItsPageHighlightedAndSwipesFollow() {
        open("mine");
        click(R.id.ll_hacedpay);
        ViewPager vp = act.findViewById(R.id.vp_my_order);
        // The credited tab moves the pager to page 2, which lists only credited orders.
        assertEquals(2, vp.getCurrentItem());
        assertEquals(Arrays.asList("Order No. T1004 Credited", "Order No. T1007 Credited"), rows());
        // The chosen tab gets a theme-colored background, the others white, and the chosen tab's
        // amount text turns white.
        assertEquals(color(R.color.app_theme_color3), ((ColorDrawable) act.findViewById(R.id.ll_hacedpay).getBackground()).getColor());
        assertEquals(color(R.color.white), ((ColorDrawable) act.findViewById(R.id.ll_all).getBackground()).getColor());
        assertEquals(color(R.color.white), ((TextView) act.findViewById(R.id.tv_my_order_hacedpay_price)).getCurrentTextColor());
        assertEquals("account_cashback_myorder:credited", lastEvent());

        // Changing pages moves the highlight to the matching tab and logs the new status, so the
        // tabs follow swipes as well as clicks.
        vp.setCurrentItem(3); // as a swipe does
        TestServers.settle();
        assertEquals(Arrays.asList("Order No. T1005 Expired"), rows());
        assertEquals(color(R.color.app_theme_color3), ((ColorDrawable) act.findViewById(R.id.ll_fail).getBackground()).getColor());
        assertEquals(color(R.color.white), ((ColorDrawable) act.findViewById(R.id.ll_hacedpay).getBackground()).getColor());
        assertEquals("account_cashback_myorder:expired", lastEvent());
    }

    @Test
    public void refusedLoadShowsEmptyStateAndKeepsAmounts() {
        open("mine");
        // A page built with the status "unknown" is added directly to the content view, where its
        // load is refused.
        ReBackProcessingFrag frag = ReBackProcessingFrag.getInstance("mine", "unknown");
        act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, frag).commitNow();
        TestServers.settle();
        assertEquals(View.VISIBLE, frag.getView().findViewById(R.id.tv_empty).getVisibility());
        // The refused page shows its empty view, while the header totals loaded earlier stay as
        // they were.
        assertEquals("$5.80", text(R.id.tv_my_order_all_price));
    }

    @Test
    public void contactButtonFollowsChatTypes() {
        open("mine");
        // entry 1 is WhatsApp: not installed, a toast and the scan goes on to the type 1 chat
        click(R.id.title_r);
        // The toast appears and the scan goes on. A conversation screen still starts from the next
        // chat entry.
        assertEquals("Please install WhatsApp first", ShadowToast.getTextOfLatestToast());
        assertEquals(MQConversationActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registering the package makes WhatsApp count as installed. A confirmation dialog then
        // comes before any screen starts.
        shadowOf(act.getPackageManager()).installPackage(whatsapp);
        click(R.id.title_r);
        assertNull(shadowOf(act).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.but_sure).performClick();
        TestServers.settle();
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The chat link carries the phone number and a URL-encoded greeting.
        assertEquals("https://api.whatsapp.com/send?phone=447700900900&text=Hello%2C%20I%20need%20help%20with%20my%20order",
                view.getData().toString());
    }

    @Test
    public void webChatTypeOpensOnlyItsPage() {
        // The server is set to offer a web-page chat first and the in-app chat second.
        ShopServer.chatTypes(4, 1);
        open("mine");
        click(R.id.title_r);
        assertEquals("http://127.0.0.1:18080/help/service?lang=en&from=customer&sys_equipment=" + Build.BRAND + " " + Build.MODEL,
                shadowOf(act).getNextStartedActivity().getStringExtra("url"));
        // Only the help page is started. The scan stops at the first usable type, so the type 1
        // chat never opens.
        assertNull(shadowOf(act).getNextStartedActivity());
    }
}
