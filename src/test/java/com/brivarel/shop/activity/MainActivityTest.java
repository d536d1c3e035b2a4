/*
 * Drives the main screen against the seeded shop server: listing orders, cancelling from a row,
 * the cash-back and profile-editor entries, and the receipt upload buttons. setUp starts the
 * servers and builds a fresh MainActivity. row() finds an order's row by trade id, click() and
 * text() act on views inside that row, and server() reads a field from the server's own copy of
 * the order to confirm what a click changed.
 */
package com.brivarel.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivarel.shop.MainApplication;
import com.brivarel.shop.R;
import com.brivarel.shop.ShopTestRunner;
import com.brivarel.shop.TestServers;
import com.brivarel.shop.activity.my.rebackbalance.ReBackProcessingAct;
import com.brivarel.shop.activity.paytransfer.UpdatePhotoAct;
import com.brivarel.shop.adapter.OrderAdapter;
import com.lcw.library.imagepicker.ImagePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import stubs.server.ShopServer;

@RunWith(ShopTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestServers.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServers.settle();
    }

    /**
     * Lays the order list out 30000 pixels tall so every row is bound, then finds the trade id in
     * the adapter. The holder sits at adapter index plus one, because RecyclerView position 0
     * holds something other than an order.
     */
    public static View row(Activity page, String tradeId) {
        RecyclerView rv = page.findViewById(R.id.rv_orders);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 30000);
        OrderAdapter adapter = (OrderAdapter) rv.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).tradeId.equals(tradeId)) {
                return rv.findViewHolderForAdapterPosition(i + 1).itemView;
            }
        }
        // An unknown trade id fails the test at once instead of returning null.
        throw new AssertionError("no row " + tradeId);
    }

    public static void click(Activity page, String tradeId, int id) {
        row(page, tradeId).findViewById(id).performClick();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads an int field straight from ShopServer's copy of the order, not from what the app
     * shows.
     */
    private static int server(String tradeId, String key) {
        return ShopServer.order(tradeId).get(key).getAsInt();
    }

    @Test
    public void listsTheStandInOrders() {
        // Trade ids T1001 to T1011 are the seeded orders, and each row must show the server's own
        // status text.
        for (int n = 1001; n <= 1011; n++) {
            assertEquals(ShopServer.order("T" + n).get("statusText").getAsString(), text(row(main, "T" + n), R.id.tv_state));
        }
        assertEquals("Mia Turner", text(main.getWindow().getDecorView(), R.id.tv_user_name));
    }

    @Test
    public void cancellingAnUnpaidOrderFromItsRowCancelsItOnTheServer() {
        click(main, "T1001", R.id.tv_qx);
        // but_cancel closes the confirm dialog without cancelling, so the server still has status
        // 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.but_cancel).performClick();
        TestServers.settle();
        assertEquals(1, server("T1001", "status"));

        click(main, "T1001", R.id.tv_qx);
        // Two dialogs are opened for the same order before either is confirmed, so the second is
        // stale once the first has cancelled the order.
        Dialog first = ShadowDialog.getLatestDialog();
        click(main, "T1001", R.id.tv_qx);
        Dialog second = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.but_sure).performClick();
        TestServers.settle();
        assertEquals(5, server("T1001", "status"));
        assertEquals("Cancelled", text(row(main, "T1001"), R.id.tv_state));
        // A cancelled row hides its action area.
        assertEquals(View.GONE, row(main, "T1001").findViewById(R.id.rl_order_action).getVisibility());

        // the stale second dialog: the server refuses, its message is shown
        second.findViewById(R.id.but_sure).performClick();
        TestServers.settle();
        assertEquals("This order can no longer be cancelled. Please contact us.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountButtonOnOrderDetailsReturnsToThisPage() throws Exception {
        // Called first only to lay the list out, so the row's views exist before they are clicked.
        row(main, "T1001");
        main.findViewById(R.id.tv_cashback_mine).performClick();
        Activity cashBack = Robolectric.buildActivity(ReBackProcessingAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((RecyclerView) row(main, "T1001").findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        Activity details = Robolectric.buildActivity(UserOrderDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestServers.settle();
        // Cancels T1001 on the server directly, outside the screens, so the returning main page
        // must reload to show it as Cancelled.
        new URL("http://127.0.0.1:18080/tradeCancel?trade_id=T1001").openStream().close();

        // title_r on the details screen finishes it and the cash-back screen opened before it,
        // leaving the main page open.
        details.findViewById(R.id.title_r).performClick();
        TestServers.settle();
        assertTrue(details.isFinishing());
        assertTrue(cashBack.isFinishing());
        assertFalse(main.isFinishing());
        assertEquals("Cancelled", text(row(main, "T1001"), R.id.tv_state));
    }

    @Test
    public void entriesOpenCashBackAndProfileEditors() {
        row(main, "T1001");
        main.findViewById(R.id.tv_cashback_team).performClick();
        assertEquals("team", shadowOf(main).getNextStartedActivity().getStringExtra("title_type"));
        // Each editor button opens UserUpdateActivity with a type from "1" to "6" given by its
        // place in this array, and with the same two flags.
        int[] editors = {R.id.tv_edit_avatar, R.id.tv_edit_nickname, R.id.tv_edit_qq, R.id.tv_bind_phone,
                R.id.tv_change_password, R.id.tv_reset_password};
        for (int i = 0; i < editors.length; i++) {
            main.findViewById(editors[i]).performClick();
            Intent editor = shadowOf(main).getNextStartedActivity();
            assertEquals(UserUpdateActivity.class.getName(), editor.getComponent().getClassName());
            assertEquals("" + (i + 1), editor.getStringExtra("type"));
            assertEquals("true", editor.getStringExtra("isHasPassword"));
            assertEquals("false", editor.getStringExtra("isPhoneLogin"));
        }
        // without a phone number the reset goes by email
        MainApplication.userInfo.data.mobile = "";
        main.findViewById(R.id.tv_reset_password).performClick();
        assertEquals("true", shadowOf(main).getNextStartedActivity().getStringExtra("isPhoneLogin"));
    }

    @Test
    public void receiptButtonsUploadAndRemind() {
        // uploadStatus 1: a chosen photo goes to the upload screen for this order
        click(main, "T1002", R.id.tv_upload_receipt);
        // Item 1 of the choice dialog opens ImagePickerActivity; its result, a list under
        // selectItems, is passed on to UpdatePhotoAct with the photo path, the trade id and into
        // "1".
        choices().performItemClick(null, 1, 1);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(Collections.singletonList("/sdcard/r.png"))));
        Intent upload = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdatePhotoAct.class.getName(), upload.getComponent().getClassName());
        assertEquals("/sdcard/r.png", upload.getStringExtra("url"));
        assertEquals("T1002", upload.getStringExtra("id"));
        assertEquals("1", upload.getStringExtra("into"));

        // the camera asks for its permission first, then its photo is uploaded
        click(main, "T1002", R.id.tv_upload_receipt);
        // Item 0 is the camera; without the CAMERA permission the screen requests it and waits.
        choices().performItemClick(null, 0, 0);
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is delivered by calling the callback directly, and only after it does the
        // screen start the capture intent.
        main.onRequestPermissionsResult(10001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A null data intent is accepted, because the photo goes to a file the screen chose, and
        // that file's .png path is passed on.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").endsWith(".png"));

        // uploadStatus 2 asks before replacing the receipt
        click(main, "T1009", R.id.tv_upload_receipt);
        Dialog replace = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.str_you_upload_image), text(replace.getWindow().getDecorView(), R.id.tv_title));
        replace.findViewById(R.id.but_sure).performClick();
        // Confirming the replace dialog opens the same choice list.
        assertNotNull(choices());

        // uploadStatus 3 hurries the review; the reloaded row shows it as asked (4, disabled)
        click(main, "T1010", R.id.tv_upload_receipt);
        TestServers.settle();
        assertEquals(4, server("T1010", "uploadStatus"));
        assertFalse(row(main, "T1010").findViewById(R.id.tv_upload_receipt).isEnabled());
    }

    /**
     * Takes the latest dialog and assumes its content view holds the ListView as its first child.
     */
    private static ListView choices() {
        return (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }
}
