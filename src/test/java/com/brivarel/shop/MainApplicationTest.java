/*
 * Checks that user data fetched from the local shop server reaches the screens: the account page's
 * name after sign-in and again after a nickname change, and the unread-chat badge on an order's
 * details. Each test starts the servers in their seeded state, builds an activity, then settles so
 * background requests have landed before asserting.
 */
package com.brivarel.shop;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brivarel.shop.activity.MainActivity;
import com.brivarel.shop.activity.UserOrderDetailsActivity;
import com.brivarel.shop.api.StoreApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** The signed-in user and the unread count come from the stand-in into the screens. */
@RunWith(ShopTestRunner.class)
public class MainApplicationTest {
    @Before
    public void setUp() throws Exception {
        TestServers.start();
    }

    @Test
    public void accountPageShowsSignedInUserAndReloadsOnResume() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        TestServers.settle();
        TextView name = c.get().findViewById(R.id.tv_user_name);
        assertEquals("Mia Turner", name.getText().toString());
        assertEquals("mia.turner@example.com", MainApplication.userInfo.data.email);

        // Changes the nickname on the server through the API and blocks until it answers, so only
        // the following pause and resume can bring the new name onto the page.
        StoreApi.getInstance(c.get()).updateUserNickname(Collections.singletonMap("nickname", "Mia T"))
                .toBlocking().single();
        c.pause().resume();
        TestServers.settle();
        assertEquals("Mia T", ((TextView) c.get().findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void orderScreenShowsUnreadCount() {
        // The order screen reads its trade id from the "id" extra.
        Intent intent = new Intent().putExtra("id", "T1001");
        UserOrderDetailsActivity a = Robolectric.buildActivity(UserOrderDetailsActivity.class, intent).setup().get();
        TestServers.settle();
        TextView badge = a.findViewById(R.id.tv_chat_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
    }
}
