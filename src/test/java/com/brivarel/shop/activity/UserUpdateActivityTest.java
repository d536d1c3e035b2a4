/*
 * Tests the profile editors, each opened the way a user reaches it: the account screen is clicked,
 * and the intent it starts is used to build the editor. The cases cover the nickname, the QQ
 * number, binding a phone with an SMS code, changing or setting the password, and resetting the
 * password by phone or by email. Fields are filled through `type` and sent through `submit`, which
 * clicks the post button and settles the server. Each case then checks the toast, whether the
 * editor closed, the value stored on the stub server, and the copy cached in `MainApplication`.
 */
package com.brivarel.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivarel.shop.MainApplication;
import com.brivarel.shop.R;
import com.brivarel.shop.ShopTestRunner;
import com.brivarel.shop.TestServers;
import com.brivarel.shop.utils.PreferencesUtils;
import com.bumptech.glide.request.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.ShopServer;

/** The profile editors, opened from the account page as the user opens them. */
@RunWith(ShopTestRunner.class)
public class UserUpdateActivityTest {
    /**
     * Holds the editor opened most recently. The `text`, `type` and `submit` helpers all act on
     * it, so `open` must run first.
     */
    private UserUpdateActivity a;

    @Before
    public void setUp() throws Exception {
        TestServers.start();
        // Clears the cached user and country info, so every test starts from what the main screen
        // loads fresh from the server.
        MainApplication.userInfo = null;
        MainApplication.setCountryInfo(null);
    }

    private UserUpdateActivity open(int entryId) {
        // A fresh main screen is built each time, and its load has to finish before the entry is
        // clicked, or the entry would act on missing user data.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServers.settle();
        main.findViewById(entryId).performClick();
        // `getNextStartedActivity` removes the intent it returns from the queue, so each opening
        // reads only its own intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        a = Robolectric.buildActivity(UserUpdateActivity.class, intent).setup().get();
        TestServers.settle();
        return a;
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void type(int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private void submit() {
        a.findViewById(R.id.user_post).performClick();
        TestServers.settle();
    }

    @Test
    public void avatarIsShownWithGlide() {
        open(R.id.tv_edit_avatar);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll1).getVisibility());
        // Glide stores its request as a tag on the image view under its own tag id. The loop below
        // settles up to 10 times, until the request is complete.
        Request avatar = (Request) a.findViewById(R.id.iv1).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        for (int i = 0; i < 10 && !avatar.isComplete(); i++) {
            TestServers.settle();
        }
        assertTrue(avatar.isComplete());
    }

    @Test
    public void nicknameIsCheckedThenSavedOnServerAndInApp() {
        open(R.id.tv_edit_nickname);
        assertEquals("Mia Turner", text(R.id.et1));
        // An empty nickname and a one-letter nickname each get their own toast. The second names
        // the 2–15 character range.
        type(R.id.et1, "");
        submit();
        assertEquals("请输入昵称！", ShadowToast.getTextOfLatestToast());
        type(R.id.et1, "M");
        submit();
        assertEquals("请输入2-15位昵称！", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The server still has the old name, so a refused nickname never reaches the server.
        assertEquals("Mia Turner", ShopServer.account("username"));
        type(R.id.et1, "Mia T");
        submit();
        assertTrue(a.isFinishing());
        assertEquals("Mia T", ShopServer.account("username"));
        // A saved nickname updates both the server and the cached `userInfo`, and the editor
        // closes.
        assertEquals("Mia T", MainApplication.userInfo.data.username);
    }

    @Test
    public void editorClosesWhenNoUserIsSignedIn() {
        Intent intent = open(R.id.tv_edit_nickname).getIntent();
        // The user is cleared after the first opening. Relaunching the editor with the same intent
        // then finishes it at once.
        MainApplication.userInfo = null;
        assertTrue(Robolectric.buildActivity(UserUpdateActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void qqIsCheckedThenSaved() {
        open(R.id.tv_edit_qq);
        // A five-digit number starting with 0 is refused and the server's QQ stays empty. 10001 is
        // accepted.
        type(R.id.et1, "01234");
        submit();
        assertEquals("请输入正确的QQ！", ShadowToast.getTextOfLatestToast());
        assertEquals("", ShopServer.account("qq"));
        type(R.id.et1, "10001");
        submit();
        assertTrue(a.isFinishing());
        assertEquals("10001", ShopServer.account("qq"));
        assertEquals("10001", MainApplication.userInfo.data.qq);
    }

    @Test
    public void bindPhoneWithSmsCode() {
        open(R.id.tv_bind_phone);
        assertEquals("+44", text(R.id.tv3_area_code));
        TextView countdown = a.findViewById(R.id.get_verification_code);
        type(R.id.user_mobile, "7700900123");
        a.findViewById(R.id.get_verification_code).performClick();
        // The code button is disabled while the request is pending.
        assertFalse(countdown.isEnabled());
        TestServers.settle();
        // The server refuses a number that is already bound. The button is then enabled again and
        // keeps its original label.
        assertEquals("This phone number is already bound to your account", ShadowToast.getTextOfLatestToast());
        assertTrue(countdown.isEnabled());
        assertEquals("Get code", countdown.getText().toString());

        type(R.id.user_mobile, "7700900999");
        a.findViewById(R.id.get_verification_code).performClick();
        TestServers.settle();
        // Codes are stored under the full number, area code plus local digits: "+44" and
        // "7700900999".
        String code = ShopServer.lastCode("+447700900999");
        assertNotNull(code);
        // Once a code is sent, the button counts down from 60s and uses the `bg_3` background.
        assertEquals("60s", countdown.getText().toString());
        assertEquals(R.drawable.bg_3, shadowOf(countdown.getBackground()).getCreatedFromResId());
        // Moves the main looper's clock 61 seconds ahead, past the 60-second countdown, so the
        // button returns to `bg_1` and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(countdown.isEnabled());
        assertEquals(R.drawable.bg_1, shadowOf(countdown.getBackground()).getCreatedFromResId());

        // Prefixing an "x" makes the code wrong while the number stays the same.
        type(R.id.user_verification_code, "x" + code);
        submit();
        assertEquals("The verification code is wrong", ShadowToast.getTextOfLatestToast());
        type(R.id.user_verification_code, code);
        submit();
        assertTrue(a.isFinishing());
        assertEquals("+447700900999", ShopServer.account("mobile"));
        // The server stores the number with its area code, while the cached user keeps only the
        // local digits.
        assertEquals("7700900999", MainApplication.userInfo.data.mobile);
    }

    @Test
    public void changePasswordRefusesWrongOldOne() {
        open(R.id.tv_change_password);
        assertEquals(View.VISIBLE, a.findViewById(R.id.user_old_password).getVisibility());
        type(R.id.user_old_password, "wrong123");
        type(R.id.user_new_password, "newpass1");
        type(R.id.user_new_password1, "newpass1");
        submit();
        assertEquals("The old password is wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        type(R.id.user_old_password, "secret123");
        submit();
        assertTrue(a.isFinishing());
        assertEquals("newpass1", ShopServer.account("password"));
        // A password change closes the editor with result code 5 and an `isHasPassword` flag set
        // to true.
        assertEquals(5, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isHasPassword", false));
    }

    @Test
    public void setFirstPassword() {
        // An empty server password puts the editor into first-password mode. The old-password
        // field is hidden and the no-password note is shown.
        ShopServer.setAccount("password", "");
        open(R.id.tv_change_password);
        assertEquals(View.GONE, a.findViewById(R.id.user_old_password).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_pwd_noSet).getVisibility());
        type(R.id.user_new_password, "first123");
        type(R.id.user_new_password1, "first123");
        submit();
        assertEquals("first123", ShopServer.account("password"));
        assertEquals(5, shadowOf(a).getResultCode());
    }

    @Test
    public void resetByPhoneSignsIn() {
        open(R.id.tv_reset_password);
        // The account has a mobile number, so the reset form shows the area-code row, pre-filled
        // with +44.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_area_code).getVisibility());
        assertEquals("+44", text(R.id.tv_area_code));
        type(R.id.user_ll5_m, "7700900123");
        a.findViewById(R.id.get_verification_code1).performClick();
        TestServers.settle();
        type(R.id.user_ll5_code, ShopServer.lastCode("+447700900123"));
        type(R.id.user_ll5_new_password1, "reset123");
        // The server is down for the first submit. The progress dialog is dismissed on the failure
        // and a network-error toast follows.
        ShopServer.setDown(true);
        submit();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Network error, please try again", ShadowToast.getTextOfLatestToast());
        ShopServer.setDown(false);
        submit();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("reset123", ShopServer.account("password"));
        // A successful reset signs the user in: the number is saved in preferences and an access
        // token is set.
        assertEquals("7700900123", PreferencesUtils.getString(a, "mobile"));
        assertEquals("token-1001", MainApplication.getAccessToken());
    }

    @Test
    public void resetByEmailSignsIn() {
        // Clearing the account's mobile number switches the reset form to email. The area-code row
        // is hidden and the code is sent to the address.
        ShopServer.setAccount("mobile", "");
        open(R.id.tv_reset_password);
        assertEquals(View.GONE, a.findViewById(R.id.ll_area_code).getVisibility());
        type(R.id.user_ll5_m, "mia.turner@example.com");
        a.findViewById(R.id.get_verification_code1).performClick();
        TestServers.settle();
        type(R.id.user_ll5_code, ShopServer.lastCode("mia.turner@example.com"));
        type(R.id.user_ll5_new_password1, "reset123");
        submit();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("mia.turner@example.com", PreferencesUtils.getString(a, "email"));
        assertEquals("1001", MainApplication.getLoginUserId());
        assertEquals("token-1001", MainApplication.getAccessToken());
    }
}
