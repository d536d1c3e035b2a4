/*
 * Checks how UserOrderDetailsActivity fills its header, product rows and group-buy panels from
 * ShopServer's orders. It also covers how the toggles and the confirm-receipt, cancel and reorder
 * actions behave. Each test opens the screen with an order id and settles, then reads views from
 * headerView and from product rows bound directly through the adapter. Actions go through dialogs
 * found via ShadowDialog or the fragment manager. Results are checked both on screen and in
 * ShopServer's order JSON or cart.
 */
package com.brivarel.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import aie.mobi.view.recyclerview.adapter.BaseViewHolder;

import com.brivarel.shop.R;
import com.brivarel.shop.ShopTestRunner;
import com.brivarel.shop.TestServers;
import com.brivarel.shop.api.StoreApi;
import com.brivarel.shop.dialog.CancelOrderDialog;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubs.server.ShopServer;

/** Loading, toggles, confirm, cancel and reorder of the order details screen against the shop stand-in. */
@RunWith(ShopTestRunner.class)
public class UserOrderDetailsActivityTest {
    @Before
    public void setUp() throws Exception {
        TestServers.start();
    }

    private static UserOrderDetailsActivity open(String id) {
        UserOrderDetailsActivity a = Robolectric.buildActivity(UserOrderDetailsActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        TestServers.settle();
        return a;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Dialog views are searched from the window's decor view, so the same TextView lookup works
     * for dialogs and plain views.
     */
    private static String text(Dialog d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The product row at data position i as the adapter binds it. */
    private static View row(UserOrderDetailsActivity a, int i) {
        // Creates and binds a holder straight from the adapter, so no layout pass is needed. The
        // adapter's positions run one ahead of the data index: row(a, 0) binds position 1.
        RecyclerView rv = a.mRecyclerView.getRecyclerView();
        BaseViewHolder h = a.mAdapter.createViewHolder(rv, a.mAdapter.getItemViewType(i + 1));
        a.mAdapter.bindViewHolder(h, i + 1);
        return h.itemView;
    }

    /**
     * Clicks, settles so the server round trip and any follow-up dialog finish, and returns the
     * clicked view.
     */
    private static View click(Dialog d, int id) {
        View v = d.findViewById(id);
        v.performClick();
        TestServers.settle();
        return v;
    }

    private static void cancelWithReason(UserOrderDetailsActivity a, int position) {
        // Tapping tv_qx opens CancelOrderDialog. The second listed reason must be the mistake text
        // before the chosen position is checked and sent.
        a.tv_qx.performClick();
        TestServers.settle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(CancelOrderDialog.class.getName());
        ListView reasons = f.getView().findViewById(R.id.lv_reasons);
        assertEquals("I ordered by mistake", reasons.getAdapter().getItem(1));
        reasons.setItemChecked(position, true);
        f.getView().findViewById(R.id.but_sure).performClick();
        TestServers.settle();
    }

    @Test
    public void loadFillsHeaderRowsAndGroupPanels() {
        // switchMerge is called directly on StoreApi and waited for with toBlocking, so T1001 is
        // already marked to ship with T1002 when the screen loads and shows the merge tip.
        Map<String, String> merge = new HashMap<>();
        merge.put("trade_id", "T1001");
        merge.put("merge", "1");
        StoreApi.getInstance(RuntimeEnvironment.getApplication()).switchMerge(merge).toBlocking().first();
        UserOrderDetailsActivity a = open("T1001");
        View h = a.headerView;
        assertEquals("Order No. T1001", text(h, R.id.tv_order_num));
        assertEquals("Awaiting payment", text(h, R.id.tv_order_status));
        assertEquals("12 Baker Street, London NW1 6XE, United Kingdom ", text(h, R.id.order_details_address));
        assertEquals("$30.98", text(h, R.id.tv_total));
        assertEquals("$1.00", text(h, R.id.tv_saved));
        assertEquals("First order discount", text(h, R.id.tv_first_title));
        assertTrue(shown(h, R.id.ll_ends_time));
        assertEquals("3 items", text(h, R.id.xv_num));
        // There are three products: data row 1 is the T-shirt, row 0 shows its quantity as " x 2",
        // and row 2 shows the illustration line.
        assertEquals(3, a.mAdapter.getCount());
        assertEquals("Cotton Crew T-Shirt", text(row(a, 1), R.id.tv_name));
        assertEquals(" x 2", text(row(a, 0), R.id.tv_quantity));
        assertTrue(shown(row(a, 2), R.id.tv_illustration));
        // A successful load leaves no net_main view under main.
        assertNull(a.main.findViewById(R.id.net_main));
        // Tapping the merge tip rewords it with the other order and starts a details screen for
        // T1002.
        h.findViewById(R.id.tv_merge_tip).performClick();
        assertEquals("Ship together with order T1002", text(h, R.id.tv_merge_tip));
        assertEquals("T1002", shadowOf(a).getNextStartedActivity().getStringExtra("id"));

        // T1012 shows the holiday notice in the arrival line and 200 member points.
        a = open("T1012");
        assertEquals("Orders placed during the holiday ship from 20 May", a.tvArrivedTime.getText().toString());
        assertEquals("200", text(a.headerView, R.id.tv_member_score));

        // T1006, T1007 and T1008 show the ongoing, successful and failed group-buy panels. Their
        // member strips hold 2, 3 and 3 children.
        h = open("T1006").headerView;
        assertTrue(shown(h, R.id.ll_spelling_continue));
        assertEquals("2 more people needed", text(h, R.id.tv_title_des));
        assertEquals(2, ((ViewGroup) h.findViewById(R.id.ll_kind_type)).getChildCount());
        h = open("T1007").headerView;
        assertTrue(shown(h, R.id.ll_spelling_success));
        assertEquals(3, ((ViewGroup) h.findViewById(R.id.ll_kind_type_success)).getChildCount());
        h = open("T1008").headerView;
        assertTrue(shown(h, R.id.ll_spelling_fail));
        assertEquals(3, ((ViewGroup) h.findViewById(R.id.ll_kind_type_fair)).getChildCount());
    }

    @Test
    public void groupBuyWithoutEndTimeOrPersonsHidesCountdownAndStrip() {
        // Removing endAt, endTime and persons from T1006's group buy keeps the ongoing panel but
        // hides the countdown and leaves the strip empty.
        ShopServer.dropGroupBuy("T1006", "endAt", "endTime", "persons");
        View h = open("T1006").headerView;
        assertTrue(shown(h, R.id.ll_spelling_continue));
        assertFalse(shown(h, R.id.tv_time_spelling));
        assertEquals(0, ((ViewGroup) h.findViewById(R.id.ll_kind_type)).getChildCount());
    }

    @Test
    public void deductionAndFeeRowsShowTheServersAmounts() {
        // T1012's deduction is labelled Balance and T1013's Cash. T1013 also shows the reduced
        // price, the COD cost and the points line, with every one of those rows visible.
        View h = open("T1012").headerView;
        assertEquals("Balance", text(h, R.id.tv_balance_tip));
        assertEquals("$2.00", text(h, R.id.tv_balance_deduction));
        assertEquals("$0.50", text(h, R.id.tv_shop_cheap_num));
        assertEquals("$2.00", text(h, R.id.tv_first_score));
        assertEquals("$7.00", text(h, R.id.tv_total));
        h = open("T1013").headerView;
        assertEquals("Cash", text(h, R.id.tv_balance_tip));
        assertEquals("$3.00", text(h, R.id.tv_balance_deduction));
        assertEquals("$6.50", text(h, R.id.tv_reducttotalPrice));
        assertEquals("$1.50", text(h, R.id.tv_order_cod_cost));
        assertEquals("You earn 120 points when you receive this order", text(h, R.id.tvExchange));
        assertEquals("$33.49", text(h, R.id.tv_total));
        for (int id : new int[]{R.id.ll_balance_deduction, R.id.ll_reduceGoods_price, R.id.ll_order_cod_coast, R.id.tvExchange}) {
            assertTrue(shown(h, id));
        }
    }

    @Test
    public void unknownOrderToastsAndCloses() {
        // An id ShopServer doesn't know gives a toast, puts the same message in main's tv_msg, and
        // finishes the screen.
        UserOrderDetailsActivity a = open("T9999");
        assertEquals("Order not found", ShadowToast.getTextOfLatestToast());
        assertEquals("Order not found", text(a.main, R.id.tv_msg));
        assertTrue(a.isFinishing());
    }

    @Test
    public void togglesCollapseRowsOpenSavingsAndCopy() {
        // Each toggle flips on every tap. The list toggle hides and then shows the first row's
        // product block, the savings header opens and then closes the detail, and copy puts the
        // order id on the clipboard with a toast.
        UserOrderDetailsActivity a = open("T1001");
        a.ll_productlists.performClick();
        assertFalse(shown(row(a, 0), R.id.ll_product));
        a.ll_productlists.performClick();
        assertTrue(shown(row(a, 0), R.id.ll_product));

        a.headerView.findViewById(R.id.ll_saved_top).performClick();
        assertTrue(shown(a.headerView, R.id.ll_saved_detail));
        a.headerView.findViewById(R.id.ll_saved_top).performClick();
        assertFalse(shown(a.headerView, R.id.ll_saved_detail));

        a.headerView.findViewById(R.id.tv_cope).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("T1001", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmReceiptShowsConfirmed() {
        UserOrderDetailsActivity a = open("T1007");
        assertTrue(a.tvOrderConfirm.isEnabled());
        // With ShopServer down the confirm call fails: no dialog stays open and the button stays
        // enabled for another try. Once the server is up, the same tap disables the button, shows
        // Confirmed and sets confirm to 1.
        ShopServer.setDown(true);
        a.tvOrderConfirm.performClick();
        TestServers.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(a.tvOrderConfirm.isEnabled());
        ShopServer.setDown(false);
        a.tvOrderConfirm.performClick();
        TestServers.settle();
        assertFalse(a.tvOrderConfirm.isEnabled());
        assertEquals("Confirmed", a.tvOrderConfirm.getText().toString());
        assertEquals(1, ShopServer.order("T1007").get("confirm").getAsInt());
    }

    @Test
    public void cancelSendsChosenReasonAndReloads() {
        UserOrderDetailsActivity a = open("T1001");
        // Reason position 1 is sent as cancelId "2". The order goes to status 5, a cancelled
        // dialog shows, and the reload hides the cancel button and shows Cancelled.
        cancelWithReason(a, 1);
        JsonObject o = ShopServer.order("T1001");
        assertEquals(5, o.get("status").getAsInt());
        assertEquals("2", o.get("cancelId").getAsString());
        assertEquals("Your order has been cancelled", text(ShadowDialog.getLatestDialog(), R.id.tv_title));
        assertEquals(View.GONE, a.tv_qx.getVisibility());
        assertEquals("Cancelled", text(a.headerView, R.id.tv_order_status));
    }

    @Test
    public void cancelWithoutReasonsAtOnceAndRefusalOffersContact() {
        // For T1012 no CancelOrderDialog appears; the order is cancelled straight away with an
        // empty cancelId.
        UserOrderDetailsActivity a = open("T1012");
        a.tv_qx.performClick();
        TestServers.settle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag(CancelOrderDialog.class.getName()));
        assertEquals(5, ShopServer.order("T1012").get("status").getAsInt());
        assertEquals("", ShopServer.order("T1012").get("cancelId").getAsString());

        // T1002's cancel is refused. The dialog shows the order's cancelRefuse text and a Contact
        // us button, and the status stays 2.
        a = open("T1002");
        cancelWithReason(a, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(ShopServer.order("T1002").get("cancelRefuse").getAsString(), text(d, R.id.tv_title));
        assertTrue(shown(d.getWindow().getDecorView(), R.id.but_cancel));
        assertEquals("Contact us", text(d, R.id.but_cancel));
        assertEquals(2, ShopServer.order("T1002").get("status").getAsInt());
    }

    @Test
    public void reorderFillsCartAndOpensIt() {
        // Reorder asks first. Confirming adds T1004's products to ShopServer's cart, two entries,
        // and the second dialog's sure button opens CartActivity.
        UserOrderDetailsActivity a = open("T1004");
        a.tv_reorder.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Add the products of this order to the cart again?", text(d, R.id.tv_title));
        click(d, R.id.but_sure);
        d = ShadowDialog.getLatestDialog();
        assertEquals("Added to the cart", text(d, R.id.tv_title));
        assertEquals(2, ShopServer.cart().size());
        click(d, R.id.but_sure);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), started.getComponent().getClassName());

        CartActivity cart = Robolectric.buildActivity(CartActivity.class, started).setup().get();
        TestServers.settle();
        RecyclerView rv = cart.findViewById(R.id.recyclerview);
        // The RecyclerView is measured and laid out by hand at 1080x1920 so its children exist for
        // getChildAt. The towels come first with quantity 3.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Linen Tea Towels (2 pack)", text(rv.getChildAt(0), R.id.tv_name));
        assertEquals(" x 3", text(rv.getChildAt(0), R.id.tv_quantity));
        assertEquals("Ceramic Coffee Mug", text(rv.getChildAt(1), R.id.tv_name));
    }

    @Test
    public void forbiddenReorderShowsCentredNotice() {
        ShopServer.setForbidden(true);
        UserOrderDetailsActivity a = open("T1004");
        a.tv_reorder.performClick();
        click(ShadowDialog.getLatestDialog(), R.id.but_sure);
        Dialog d = ShadowDialog.getLatestDialog();
        TextView des = d.findViewById(R.id.tv_tip_titile);
        assertEquals("Your account can't place orders. Please contact us.", des.getText().toString());
        assertEquals(Gravity.CENTER, des.getGravity());
        assertEquals(View.GONE, d.findViewById(R.id.but_cancel).getVisibility());
        assertEquals("I got it", text(d, R.id.but_sure));
        assertEquals(1, ShopServer.cart().size());
    }
}
