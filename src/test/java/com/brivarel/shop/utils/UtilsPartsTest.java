/*
 * Covers several utility classes from a live MainActivity. UpdateManagerV2 downloads an APK and
 * shows its install dialog, and three dialog classes all report to one dynamic proxy listener. The
 * signing, digest, number, price-span and stored-user helpers are checked as well. The dialog
 * checks share the got field, which the proxy overwrites with the arguments of the last listener
 * call; click adds whether the dialog is still showing. Background work is drained with
 * TestServers.settle, looped where the result may take several rounds.
 */
package com.brivarel.shop.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.brivarel.shop.R;
import com.brivarel.shop.ShopTestRunner;
import com.brivarel.shop.TestServers;
import com.brivarel.shop.activity.MainActivity;
import com.brivarel.shop.bean.UpdateApp;
import com.brivarel.shop.bean.user.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(ShopTestRunner.class)
public class UtilsPartsTest {
    private MainActivity a;
    private String got;

    @Before
    public void setUp() throws Exception {
        TestServers.start();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void downloadSavesApkAndDialogInstallsIt() throws Exception {
        // Two identical answers are queued, so either downloadAPK call can be served.
        MockWebServer web = new MockWebServer();
        web.enqueue(new MockResponse().setBody("apk"));
        web.enqueue(new MockResponse().setBody("apk"));
        FragmentManager fm = a.getSupportFragmentManager();
        UpdateApp.DataBean data = new UpdateApp.DataBean();
        data.url = web.url("/app.apk").toString();
        // A version containing parent-directory segments must not lead to an install dialog; only
        // the dialog's absence is checked.
        data.version = "/../../evil";
        new UpdateManagerV2(a, fm).downloadAPK(data);
        TestServers.settle();
        // The dialog is looked up by the activity's class name, which is used as the fragment tag.
        assertNull(fm.findFragmentByTag(MainActivity.class.getName()));

        // With a plain version the file is saved as updateAPK/lqpb_<version>.apk under external
        // storage. The dialog may need several settle rounds to appear, so up to 10 are tried.
        data.version = "2.1";
        new UpdateManagerV2(a, fm).downloadAPK(data);
        DialogFragment dialog = null;
        for (int i = 0; i < 10 && dialog == null; i++) {
            TestServers.settle();
            dialog = (DialogFragment) fm.findFragmentByTag(MainActivity.class.getName());
        }
        File apk = new File(Environment.getExternalStorageDirectory(), "updateAPK/lqpb_2.1.apk");
        assertEquals("apk", new String(Files.readAllBytes(apk.toPath())));
        assertEquals(a.getString(R.string.orders_update_version, "2.1"),
                ((TextView) dialog.getView().findViewById(R.id.tv_version)).getText().toString());
        // The install click starts an ACTION_VIEW intent for the saved file. The intent uses a
        // content URI from the app's provider and the Android package-archive type.
        dialog.getView().findViewById(R.id.but_install).performClick();
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive content://com.brivarel.shop.provider/external/updateAPK/lqpb_2.1.apk",
                install.getAction() + " " + install.getType() + " " + install.getData());
        web.shutdown();
    }

    /**
     * Clicks a view in the dialog and returns the listener's last arguments plus whether the
     * dialog stayed shown. got keeps its previous value if the click called no listener.
     */
    private String click(Dialog d, int id) {
        d.findViewById(id).performClick();
        return got + (d.isShowing() ? " shown" : " gone");
    }

    /**
     * Joins the texts of the given views, each followed by |.
     */
    private String text(Dialog d, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            b.append(((TextView) d.findViewById(id)).getText()).append('|');
        }
        return b.toString();
    }

    @Test
    public void dialogsShowTextsAndReportButtons() {
        // One proxy implements all three DialogListener interfaces and stores every argument after
        // the first as a list string. A call with arguments (x, 3, 9) gives [3, 9], and a call
        // with one argument gives [].
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SureAndCancelDialogUtil.DialogListener.class,
                VersionUpdate.DialogListener.class, NewActivityDialog.DialogListener.class},
                (p, m, args) -> got = Arrays.toString(Arrays.copyOfRange(args, 1, args.length)));
        SureAndCancelDialogUtil sure = new SureAndCancelDialogUtil(a);
        sure.showDialog();
        sure.setTitles("Delete?");
        sure.setTitledes("Sure?");
        sure.setSureandCancalText("Yes", "No");
        assertEquals("Delete?|Sure?|Yes|No|", text(sure, R.id.tv_title, R.id.tv_tip_titile, R.id.but_sure, R.id.but_cancel));
        // The values given to setDialogListener come back on the sure click as [3, 9], and the
        // dialog closes.
        sure.setDialogListener((SureAndCancelDialogUtil.DialogListener) listener, 3, 9L);
        assertEquals("[3, 9] gone", click(sure, R.id.but_sure));
        // show reopens the dialog. Cancel passes only the first argument, which gives [], and
        // closes it.
        sure.show();
        assertEquals("[] gone", click(sure, R.id.but_cancel));

        VersionUpdate version = new VersionUpdate(a);
        version.showDialog();
        version.setDataValue("v2.1", "Faster", "New");
        assertEquals("v2.1|Faster|New|", text(version, R.id.tv_version_code, R.id.tv_webdes, R.id.tv_title));
        // The last flag decides whether sure closes the dialog: false keeps it shown and true
        // dismisses it.
        version.setDialogListener((VersionUpdate.DialogListener) listener, 1, 5L, "u", false);
        assertEquals("[1, 5, u, false] shown", click(version, R.id.but_sure));
        version.setDialogListener((VersionUpdate.DialogListener) listener, 1, 5L, "u", true);
        assertEquals("[1, 5, u, true] gone", click(version, R.id.but_sure));
        version.show();
        assertEquals("[] gone", click(version, R.id.but_cancel));

        // The gift dialog follows the same pattern, with rl_getnow as its confirm view and
        // tv_cancel as cancel.
        NewActivityDialog gift = new NewActivityDialog(a);
        gift.showDialog();
        gift.setDataValue("$5");
        assertEquals("$5|", text(gift, R.id.tv_money));
        gift.setDialogListener((NewActivityDialog.DialogListener) listener, 2, 7L);
        assertEquals("[2, 7] gone", click(gift, R.id.rl_getnow));
        gift.show();
        assertEquals("[] gone", click(gift, R.id.tv_cancel));
    }

    /**
     * Lists each AbsoluteSizeSpan as start-end:size, in the order getSpans returns them.
     */
    private static String spans(Spanned s) {
        StringBuilder b = new StringBuilder();
        for (AbsoluteSizeSpan span : s.getSpans(0, s.length(), AbsoluteSizeSpan.class)) {
            b.append(s.getSpanStart(span)).append('-').append(s.getSpanEnd(span)).append(':').append(span.getSize()).append(' ');
        }
        return b.toString();
    }

    @Test
    public void signingDigestsFormatsAndStoredUser() throws Exception {
        // A TreeMap keeps the keys sorted, a before b, so iteration order is fixed whatever order
        // they were put in.
        Map<String, String> params = new TreeMap<>();
        params.put("b", "2");
        params.put("a", "1");
        // The same params and secret give different ten-character results for the MD5 and HMAC
        // methods.
        assertEquals("57D942F21F", SignUtil.signTopRequest(params, "s", Constant.SIGN_METHOD_MD5));
        assertEquals("144363BE6E", SignUtil.signTopRequest(params, "s", Constant.SIGN_METHOD_HMAC));
        Map<String, Object> objects = new TreeMap<String, Object>(params);
        // Once a null value is present, signTopRequestObj returns an empty string.
        objects.put("c", null);
        assertEquals("", SignUtil.signTopRequestObj(objects));
        assertEquals("F8F06AFA2E241A36469B9DAC959B3474", SignUtil.signWx(params, "k"));
        // string2MD5 and md5 give lowercase hex and MD5 gives uppercase, all of the same digest of
        // abc.
        assertEquals("900150983cd24fb0d6963f7d28e17f72 900150983CD24FB0D6963F7D28E17F72 900150983cd24fb0d6963f7d28e17f72",
                Md5Util.string2MD5("abc") + " " + Md5Util.MD5("abc") + " " + Md5Util.md5("abc"));

        // isFloat accepts exponent notation but not a comma decimal. formatWishNum leaves values
        // below 1000 as they are and shows larger ones in thousands with one decimal, dropping a
        // zero decimal: 1000 gives 1k and 12345 gives 12.3k.
        assertEquals("true false 999 1k 12.3k", NumberUtils.isFloat("1e3") + " " + NumberUtils.isFloat("1,5") + " "
                + NumberUtils.formatWishNum(999) + " " + NumberUtils.formatWishNum(1000) + " " + NumberUtils.formatWishNum(12345));
        // Each span prints as start-end:size. "$ 12.50" gets spans 0-2 and 4-7 at size 10, the USD
        // price gets 2-5 and 6-9 at 10, and the coupon "$ 5" gets one span 0-1 at 12.
        assertEquals("0-2:10 4-7:10 2-5:10 6-9:10 0-1:12 ", spans(PriceUtils.formatUnitIndex(a, "$ 12.50"))
                + spans(PriceUtils.formatPriceIndex(a, "12.50", "USD")) + spans(PriceUtils.formatCouponUnitIndex(a, "$ 5")));

        UserInfo.UserBean user = new UserInfo.UserBean();
        user.username = "Mia Turner";
        StateVariate.setUser(user);
        // getUser still returns the name after the in-memory field is cleared, so setUser also
        // stores the user elsewhere. setUser(null) leaves an empty string under the user
        // preference, and getUser then returns null.
        StateVariate.userInfo = null;
        assertEquals("Mia Turner", StateVariate.getUser().username);
        StateVariate.setUser(null);
        assertEquals("", PreferencesUtils.getString(a, "user"));
        assertNull(StateVariate.getUser());
    }
}
