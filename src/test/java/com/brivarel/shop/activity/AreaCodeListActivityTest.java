/*
 * Tests the calling-code list screen: rows sorted by country name with their divider rules, a
 * second header added while the first is on screen, and a pick reaching an open profile editor
 * through the event bus and the app's stored country. setUp clears the stored country and reloads
 * the user info from the server before each test.
 */
package com.brivarel.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivarel.shop.MainApplication;
import com.brivarel.shop.R;
import com.brivarel.shop.ShopTestRunner;
import com.brivarel.shop.TestServers;
import com.brivarel.shop.view.azlist.ItemAdapter;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The calling-code list and its way back into the profile editor through SelectCodeEvent. */
@RunWith(ShopTestRunner.class)
public class AreaCodeListActivityTest {
    /**
     * Expected row texts, country name then code, in the order the list shows them.
     */
    private static final String[] SORTED = {"France +33", "Germany +49", "India +91", "Nigeria +234",
            "Philippines +63", "United Arab Emirates +971", "United Kingdom +44", "United States +1"};

    @Before
    public void setUp() throws Exception {
        TestServers.start();
        MainApplication.setCountryInfo(null);
        MainApplication.loadUserInfo(RuntimeEnvironment.getApplication(), null);
        TestServers.settle();
    }

    /**
     * Lays the list out 480 by 4000 pixels, tall enough that every row is bound, so
     * findViewHolderForAdapterPosition returns a holder for any position.
     */
    private static RecyclerView layout(AreaCodeListActivity list) {
        RecyclerView rv = list.findViewById(R.id.rv_country);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    @Test
    public void secondHeaderGoesAfterTheShownFirstOne() {
        AreaCodeListActivity list = Robolectric.buildActivity(AreaCodeListActivity.class).setup().get();
        TestServers.settle();
        ItemAdapter adapter = (ItemAdapter) layout(list).getAdapter();
        View first = new View(list), second = new View(list);
        adapter.addHeader(first);
        // Laying out after the first header binds it at position 0; this holder is compared after
        // the second header is added.
        RecyclerView.ViewHolder shown = layout(list).findViewHolderForAdapterPosition(0);
        adapter.addHeader(second);
        RecyclerView rv = layout(list);
        // the first header's row is kept, not rebuilt while its old holder still holds the view
        assertSame(shown, rv.findViewHolderForAdapterPosition(0));
        // Position 1 is the new header and position 2 the first country, so headers come before
        // the sorted rows, in the order they were added.
        assertSame(second, rv.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(SORTED[0], ((TextView) rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv)).getText().toString());
    }

    @Test
    public void chosenCodeAppearsInBothRows() {
        ActivityController<UserUpdateActivity> editor = Robolectric.buildActivity(UserUpdateActivity.class,
                new Intent().putExtra("type", "4")).setup();
        UserUpdateActivity u = editor.get();
        assertEquals("+44", ((TextView) u.findViewById(R.id.tv3_area_code)).getText().toString());
        u.findViewById(R.id.ll3_area_code).performClick();
        Intent next = shadowOf(u).getNextStartedActivity();
        assertEquals(AreaCodeListActivity.class.getName(), next.getComponent().getClassName());

        AreaCodeListActivity list = Robolectric.buildActivity(AreaCodeListActivity.class, next).setup().get();
        TestServers.settle();
        RecyclerView rv = layout(list);
        assertEquals(SORTED.length, rv.getAdapter().getItemCount());
        StringBuilder dividers = new StringBuilder();
        for (int i = 0; i < SORTED.length; i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(SORTED[i], ((TextView) row.findViewById(R.id.tv)).getText().toString());
            dividers.append(row.findViewById(R.id.view_line).getVisibility() == View.VISIBLE ? "L"
                    : row.findViewById(R.id.view_dline).getVisibility() == View.VISIBLE ? "D" : "-");
        }
        // a letter divider where the first letter changes, a plain line inside a letter, none after the last
        assertEquals("DDDDDLL-", dividers.toString());

        // Row 3 is Nigeria +234; clicking it finishes the list and stores the country with id "6"
        // in MainApplication.
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertTrue(list.isFinishing());
        assertEquals("6", MainApplication.getCountryVo().id);
        assertEquals("+234", ((TextView) u.findViewById(R.id.tv3_area_code)).getText().toString());
        assertEquals("+234", ((TextView) u.findViewById(R.id.tv_area_code)).getText().toString());

        // Destroying the editor must unregister it from the default EventBus, or later
        // SelectCodeEvents would reach a destroyed activity.
        editor.destroy();
        assertFalse(EventBus.getDefault().isRegistered(u));
    }
}
