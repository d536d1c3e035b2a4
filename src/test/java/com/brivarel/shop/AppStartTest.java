/*
 * Boots the app under Robolectric, checks that the package's launch intent resolves to
 * MainActivity, then creates every activity the manifest declares outside com.garnodex. Each
 * activity gets string extras looked up by its simple class name in EXTRAS and is driven through
 * setup. TestServers.settle then runs and the decor view is asserted. TestServers.start runs
 * before each test.
 */
package com.brivarel.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.brivarel.shop.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The app starts from its manifest, and every declared activity opens with the extras its callers give. */
@RunWith(ShopTestRunner.class)
public class AppStartTest {
    /**
     * Keyed by simple class name; each array holds extra names and values in alternating pairs,
     * and all of them are put as strings.
     */
    private static final Map<String, String[]> EXTRAS = new HashMap<>();

    static {
        EXTRAS.put("UserOrderDetailsActivity", new String[]{"id", "T1001"});
        EXTRAS.put("UserUpdateActivity", new String[]{"type", "2", "isHasPassword", "true", "isPhoneLogin", "false"});
        EXTRAS.put("ReBackProcessingAct", new String[]{"title_type", "mine"});
        EXTRAS.put("OrderDetailsActivity", new String[]{"tradeId", "T1001", "type", "1"});
        EXTRAS.put("UserOrderLogisticsActivity", new String[]{"tradeId", "T1003"});
        EXTRAS.put("CommentOrderDetailActivity", new String[]{"trade_id", "T1004"});
        EXTRAS.put("WebActivity", new String[]{"url", "http://127.0.0.1:18080/help"});
        EXTRAS.put("UpdatePhotoAct", new String[]{"url", "", "id", "T1002", "into", "1"});
    }

    @Before
    public void setUp() throws Exception {
        TestServers.start();
    }

    @Test
    public void launcherAndEveryActivityStart() throws Exception {
        // Resolved from the manifest, so this fails if the launcher activity changes.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.brivarel.shop");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.brivarel.shop", PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            if (info.name.startsWith("com.garnodex.")) {
                continue; // opened only by GarnoDex.startPayWithParams with its request: see the pay tests
            }
            Intent intent = new Intent();
            // Activities absent from EXTRAS start with an empty intent.
            String[] kv = EXTRAS.get(info.name.substring(info.name.lastIndexOf('.') + 1));
            // Steps by two, reading kv[i] as the name and kv[i + 1] as the value.
            for (int i = 0; kv != null && i < kv.length; i += 2) {
                intent.putExtra(kv[i], kv[i + 1]);
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
            // setup drives the activity through create, start, post-create, resume and visible.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            TestServers.settle();
            // The class name is the failure message, so a failure names the activity.
            assertNotNull(info.name, activity.getWindow().getDecorView());
        }
    }
}
