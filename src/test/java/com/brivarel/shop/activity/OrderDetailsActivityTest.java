/*
 * Tests the payment screen for unpaid order T1001: its shops, products and payment methods,
 * choosing a channel inside a method, merged shipping and coupons changing the total, and card
 * payment through the payment SDK's own screens. click() is the step after every action: it lets
 * requests answer and lays the window out so nested rows exist. all() collects every view with a
 * given id across the tree, and texts() and channelMarks() turn those views into strings to
 * compare.
 */
package com.brivarel.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivarel.shop.R;
import com.brivarel.shop.ShopTestRunner;
import com.brivarel.shop.TestServers;
import com.brivarel.shop.adapter.OrderPayFMentAdapter;
import com.brivarel.shop.bean.PaymentData;
import com.brivarel.shop.dialog.BalanceDialog;
import com.garnodex.ui.CreditCardActivity;
import com.garnodex.ui.MethodsActivity;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.server.GatewayServer;
import stubs.server.ShopServer;

@RunWith(ShopTestRunner.class)
public class OrderDetailsActivityTest {
    private OrderDetailsActivity activity;

    @Before
    public void setUp() throws Exception {
        TestServers.start();
        activity = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent().putExtra("tradeId", "T1001").putExtra("type", "1")).setup().get();
        // Lets the first load finish and lays the screen out before any test looks at rows.
        click(null);
    }

    /** Clicks v (if any), lets requests answer, lays the screen out. */
    private void click(View v) {
        if (v != null) v.performClick();
        TestServers.settle();
        View root = activity.getWindow().getDecorView();
        // The window is 1080 wide and up to 8000 tall; AT_MOST lets the height follow the content,
        // and the layout call then uses that measured height.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
    }

    private static List<View> all(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        // Depth-first with each parent before its children, so views come back in tree order,
        // which the list indexes rely on.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), id, out);
        return out;
    }

    private List<View> all(int id) {
        return all(activity.getWindow().getDecorView(), id, new ArrayList<>());
    }

    private String texts(int id) {
        List<CharSequence> out = new ArrayList<>();
        for (View v : all(id)) out.add(((TextView) v).getText());
        return out.toString();
    }

    private String channelMarks() {
        List<Boolean> marks = new ArrayList<>();
        // Only the checks inside the first payment method row count; a check is marked when its
        // image was created from R.mipmap.ic_terms_h.
        for (View v : all(all(R.id.order_paykind_item).get(0), R.id.check_pay_type, new ArrayList<>())) {
            marks.add(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.mipmap.ic_terms_h);
        }
        return marks.toString();
    }

    @Test
    public void listsShopsProductsAndMethods_channelChoiceMarksOnlyIt() {
        assertEquals("[Brivarel Home, Urban Wear]", texts(R.id.tv_shop));
        assertEquals("[Ceramic Coffee Mug, Cotton Crew T-Shirt, Canvas Tote Bag]", texts(R.id.order_details_shopsp));
        assertEquals("[Credit Card, Online Banking]", texts(R.id.iv_pay_name));
        // Opening the first method, Credit Card, lists its channels Visa and MasterCard beneath
        // it; none is marked until one is clicked.
        click(all(R.id.fl_container).get(0));
        assertEquals("[Credit Card, Visa, MasterCard, Online Banking]", texts(R.id.iv_pay_name));
        assertEquals("[false, false]", channelMarks());
        click(all(R.id.fl_containers).get(0));
        assertEquals("[true, false]", channelMarks());
        click(all(R.id.fl_containers).get(1));
        assertEquals("[false, true]", channelMarks());
    }

    @Test
    public void eachMethodRowKeepsItsOwnChannels() {
        OrderPayFMentAdapter pay = (OrderPayFMentAdapter) ((RecyclerView) activity.findViewById(R.id.rv_pay_methods)).getAdapter();
        // Adds a third method with two channels of its own, then marks Visa in the first row.
        pay.add(new Gson().fromJson("{title:'Wallet',payments:[{name:'Aa'},{name:'Bb'}]}", PaymentData.PaymentMethods.class));
        click(all(R.id.fl_container).get(0));
        click(all(R.id.fl_containers).get(0));
        assertEquals("[true, false]", channelMarks());
        List<PaymentData.PaymentMethods> rest = pay.getAllData();
        pay.clear();
        // Drops the first method so the others move up; after relayout each row must be drawn from
        // its own method, so the names follow their items.
        pay.addAll(rest.subList(1, 3));
        click(null);
        assertEquals("[Online Banking, Wallet]", texts(R.id.iv_pay_name));
    }

    @Test
    public void mergeSwitchReloadsTotals() {
        assertEquals("[Total: $35.98]", texts(R.id.tv_pay_total));
        // Toggling merge sets the order's merge flag on the server and reloads the totals: 35.98
        // minus the 5.00 shipping shown as removed gives 30.98.
        click(all(R.id.tv_choose_merge).get(0));
        assertTrue(ShopServer.order("T1001").getAsJsonObject("merge").get("selected").getAsBoolean());
        assertEquals("[Total: $30.98]", texts(R.id.tv_pay_total));
        assertEquals("[($5.00)]", texts(R.id.order_old_shipping_cost));
        click(all(R.id.tv_choose_merge).get(0));
        // Toggling again restores the original total.
        assertEquals("[Total: $35.98]", texts(R.id.tv_pay_total));
    }

    @Test
    public void couponChoiceReloadsTotals_balanceRowOpensItsDialog() {
        click(all(R.id.ll_save_coupon).get(0));
        Dialog list = ShadowDialog.getLatestDialog();
        ListView coupons = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        ListAdapter items = coupons.getAdapter();
        int two = -1;
        // Finds the coupon by its text instead of by its position in the list.
        for (int i = 0; i < items.getCount(); i++) if (String.valueOf(items.getItem(i)).contains("$2 off")) two = i;
        shadowOf(coupons).performItemClick(two);
        click(null);
        assertEquals("C11", ShopServer.order("T1001").get("couponId").getAsString());
        // Coupon C11 is stored on the server and the total drops by 2.00, from 35.98 to 33.98.
        assertEquals("[Total: $33.98]", texts(R.id.tv_pay_total));
        click(all(R.id.ll_balance).get(0));
        BalanceDialog balance = null;
        // BalanceDialog is a fragment, so it is found among the support fragments rather than
        // through ShadowDialog.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f instanceof BalanceDialog) balance = (BalanceDialog) f;
        assertEquals("Available balance: $3.50", ((TextView) balance.getView().findViewById(R.id.tv_balance_amount)).getText().toString());
    }

    /** Pays by card through the screens the SDK starts; returns the result line. */
    private String payByCard() {
        // Paying may first open the SDK's MethodsActivity, which then starts the card screen;
        // either way the card screen is built from the intent that was started.
        click(activity.findViewById(R.id.tv_pay));
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next.getComponent().getClassName().equals(MethodsActivity.class.getName())) {
            MethodsActivity methods = Robolectric.buildActivity(MethodsActivity.class, next).setup().get();
            TestServers.settle();
            next = shadowOf(methods).getNextStartedActivity();
        }
        CreditCardActivity card = Robolectric.buildActivity(CreditCardActivity.class, next).setup().get();
        TestServers.settle();
        // A first click with empty fields must show the invalid-card-number error before the
        // filled-in form is sent.
        card.findViewById(R.id.cardPay).performClick();
        assertEquals(card.getString(R.string.garnodex_card_number_invalid), ((TextView) card.findViewById(R.id.cardError)).getText().toString());
        int[] ids = {R.id.cardNumber, R.id.cardMonth, R.id.cardYear, R.id.cardSecureCode, R.id.cardHolder};
        String[] values = {"4111111111111111", "7", "2030", "123", "Mia Turner"};
        for (int i = 0; i < ids.length; i++) ((EditText) card.findViewById(ids[i])).setText(values[i]);
        card.findViewById(R.id.cardPay).performClick();
        TestServers.settle();
        assertTrue(card.isFinishing());
        // Once the card screen finishes, control returns here, and tv_pay_result holds the outcome
        // line.
        return ((TextView) activity.findViewById(R.id.tv_pay_result)).getText().toString();
    }

    @Test
    public void cardPaymentDeclinedByDefault_approvedWhenGatewayApproves() {
        // The gateway declines by default and the order stays at status 1; after setApprove(true)
        // the same flow moves it to 2.
        assertEquals("Payment not completed: Declined", payByCard());
        assertEquals(1, ShopServer.order("T1001").get("status").getAsInt());
        GatewayServer.setApprove(true);
        assertEquals("Payment approved", payByCard());
        assertEquals(2, ShopServer.order("T1001").get("status").getAsInt());
    }

    @Test
    public void chosenChannelIsNamedByThePaidOrder() {
        click(all(R.id.fl_container).get(0));
        // Picks the second channel, MasterCard, so the paid order's method line names it in
        // parentheses.
        click(all(R.id.fl_containers).get(1));
        GatewayServer.setApprove(true);
        assertEquals("Payment approved", payByCard());
        UserOrderDetailsActivity details = Robolectric.buildActivity(UserOrderDetailsActivity.class,
                new Intent().putExtra("id", "T1001")).setup().get();
        TestServers.settle();
        assertEquals("Payment method : Credit Card (MasterCard)",
                ((TextView) details.headerView.findViewById(R.id.tv_order_pay_kind)).getText().toString());
    }
}
