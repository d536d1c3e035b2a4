/*
 * Tests the action buttons on each order row of the main screen's order list, and the screens
 * those buttons open. `setUp` builds the main screen and waits for its load. Rows are found and
 * clicked by trade id through helpers shared with the main screen's tests. `started` pulls the
 * next started intent and checks its target and one string extra. `buttons` lists, by resource
 * name and in a fixed order, which actions a row shows.
 */
package com.brivarel.shop.adapter;

import static com.brivarel.shop.activity.MainActivityTest.click;
import static com.brivarel.shop.activity.MainActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivarel.shop.R;
import com.brivarel.shop.ShopTestRunner;
import com.brivarel.shop.TestServers;
import com.brivarel.shop.activity.CommentOrderDetailActivity;
import com.brivarel.shop.activity.MainActivity;
import com.brivarel.shop.activity.OrderDetailsActivity;
import com.brivarel.shop.activity.UserOrderDetailsActivity;
import com.brivarel.shop.activity.UserOrderLogisticsActivity;
import com.brivarel.shop.dialog.ShareFriendsDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(ShopTestRunner.class)
public class OrderAdapterTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestServers.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServers.settle();
    }

    private Intent started(Class<?> screen, String key, String value) {
        // `getNextStartedActivity` removes the intent it returns, so calls must follow the clicks
        // in the same order.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(key));
        // The intent is returned so the caller can check further extras, such as the payment type.
        return intent;
    }

    private String buttons(String tradeId) {
        View row = row(main, tradeId);
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.tv_reviews, R.id.tv_spelling, R.id.tv_reorder, R.id.tv_qx, R.id.tv_logistics,
                R.id.tv_upload_receipt, R.id.tv_payment}) {
            if (row.findViewById(id).getVisibility() == View.VISIBLE) {
                shown.append(row.getResources().getResourceEntryName(id)).append(' ');
            }
        }
        return shown.toString().trim();
    }

    @Test
    public void rowActionsOpenTheirScreens() {
        ((RecyclerView) row(main, "T1003").findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        started(UserOrderDetailsActivity.class, "id", "T1003");
        click(main, "T1001", R.id.tv_payment);
        // The payment button passes a "type" of "1" along with the trade id.
        assertEquals("1", started(OrderDetailsActivity.class, "tradeId", "T1001").getStringExtra("type"));
        click(main, "T1003", R.id.tv_logistics);
        started(UserOrderLogisticsActivity.class, "tradeId", "T1003");
        click(main, "T1004", R.id.tv_reviews);
        started(CommentOrderDetailActivity.class, "trade_id", "T1004");

        click(main, "T1006", R.id.tv_spelling);
        // The invite dialog is shown as a fragment, so it only exists after settling. It is looked
        // up by its class name as tag.
        TestServers.settle();
        Fragment invite = main.getSupportFragmentManager().findFragmentByTag(ShareFriendsDialog.class.getName());
        // The dialog targets the order's group, G501, not its trade id.
        assertEquals("G501", invite.getArguments().getString("target"));
    }

    @Test
    public void rowButtonsFollowTheOrderState() {
        // reorder is hidden in every state; review only when reviewable; invite only while people are needed
        assertEquals("tv_qx tv_payment", buttons("T1001"));
        assertEquals("tv_logistics", buttons("T1003"));
        assertEquals("tv_reviews tv_logistics", buttons("T1004"));
        assertEquals("tv_spelling tv_logistics", buttons("T1006"));
        assertEquals("tv_logistics", buttons("T1007"));
        // T1011 shows the upload-receipt button, which the next check finds disabled.
        assertEquals("tv_logistics tv_upload_receipt", buttons("T1011"));
        assertFalse(row(main, "T1011").findViewById(R.id.tv_upload_receipt).isEnabled());
        // For T1005 the whole action bar is hidden, not just its buttons.
        assertEquals(View.GONE, row(main, "T1005").findViewById(R.id.rl_order_action).getVisibility());
    }
}
