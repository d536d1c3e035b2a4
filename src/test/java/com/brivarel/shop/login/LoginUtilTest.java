/*
 * Drives a Facebook sign-in through LoginUtil from a real MainActivity and records every
 * LoginCallback result in got. A success is recorded as "code user" and a failure as just the
 * code. The first half checks the failure paths, before and after a callback manager is supplied.
 * The second half logs in with a token and profile already set, waits for the asynchronous
 * success, then logs out.
 */
package com.brivarel.shop.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brivarel.shop.ShopTestRunner;
import com.brivarel.shop.TestServers;
import com.brivarel.shop.activity.MainActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

@RunWith(ShopTestRunner.class)
public class LoginUtilTest {
    private final List<String> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestServers.start();
    }

    @Test
    public void facebookSignIn() {
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginUtil.Builder b = new LoginUtil.Builder().init(a).setLoginCallback(new LoginCallback() {
            public void success(SharePlatform p, int code, ShareUser user) {
                got.add(code + " " + user);
            }

            public void failure(SharePlatform p, int code, Exception e) {
                got.add("" + code);
            }
        });
        // A login made before initFacebook has supplied a CallbackManager reports failure code -1.
        b.build().login(SharePlatform.FACEBOOK, 1);
        LoginUtil login = b.initFacebook(CallbackManager.Factory.create()).build();
        // With no current token, login starts the Facebook activity for a result instead of using
        // a stored session.
        AccessToken.setCurrentAccessToken(null);
        login.login(SharePlatform.FACEBOOK, 1);
        // The activity started for a result carries request code 64206, the same code that is
        // passed to onActResult below.
        assertEquals(64206, shadowOf(a).getNextStartedActivityForResult().requestCode);
        // A cancelled result gives -1 and a result carrying an error extra gives -2, which
        // completes the expected [-1, -1, -2].
        login.onActResult(64206, Activity.RESULT_CANCELED, null);
        login.onActResult(64206, Activity.RESULT_OK, new Intent().putExtra(FacebookActivity.EXTRA_ERROR, "x"));
        assertEquals("[-1, -1, -2]", got.toString());

        got.clear();
        AccessToken.setCurrentAccessToken(new AccessToken("t"));
        Profile.setCurrentProfile(new Profile("42", "Mia", "Turner", "Mia Turner"));
        // With a token and profile in place, login reports success. The type passed here, 3,
        // appears as type=3 in the user.
        login.login(SharePlatform.FACEBOOK, 3);
        // Success arrives asynchronously, so settle is repeated up to 20 times until a callback
        // has been recorded.
        for (int i = 0; i < 20 && got.isEmpty(); i++) {
            TestServers.settle();
        }
        // The face address is built from the profile id, and toString masks the token as ***.
        assertEquals("1 ShareUser{pId=42, sname=Mia Turner, surname=Mia, name=Turner, face=https://graph.facebook.com/42/"
                + "picture?width=200&height=200, type=3, token=***}", got.get(0));
        login.logout(SharePlatform.FACEBOOK);
        // Logout leaves no current Facebook access token.
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
