/*
 * Drives the receipt-upload flow of UserOrderDetailsActivity and of the account page's order rows
 * under Robolectric. A tap on the upload button shows a two-item take/choose list, and the camera
 * or ImagePickerActivity result comes back to the screen. The screen then starts UpdatePhotoAct
 * with the image path, and its upload button posts to ShopServer. The helpers chain in that order:
 * pick opens a branch, snap/shoot or choose answers the started intent, and upload runs
 * UpdatePhotoAct. Each helper ends with TestServers.settle, so queued network and main-thread work
 * finishes before the next assertion. ShopServer's order JSON is then read back for uploadStatus,
 * receiptSize and transId, and the button text is checked after the screen resumes.
 */
package com.brivarel.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivarel.shop.R;
import com.brivarel.shop.ShopTestRunner;
import com.brivarel.shop.TestServers;
import com.brivarel.shop.activity.paytransfer.UpdatePhotoAct;
import com.brivarel.shop.adapter.OrderAdapter;
import com.brivarel.shop.utils.PreferencesUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lcw.library.imagepicker.ImagePickerActivity;
import com.lcw.library.imagepicker.provider.ImagePickerProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.server.ShopServer;

/** Bank receipt: take or choose a photo, upload it, remind the review (order screen and account page). */
@RunWith(ShopTestRunner.class)
public class ReceiptUploadTest {

    /**
     * Runs before every test; each test then assumes the orders it uses start in the states its
     * first assertions check.
     */
    @Before
    public void setUp() throws Exception {
        TestServers.start();
    }

    /**
     * Passes the order id in the "id" extra and settles so the load call has filled the screen.
     * The controller is returned, not the activity, so a test can pause and resume the screen to
     * make it reload.
     */
    private static ActivityController<UserOrderDetailsActivity> order(String id) {
        ActivityController<UserOrderDetailsActivity> c = Robolectric.buildActivity(UserOrderDetailsActivity.class,
                new Intent().putExtra("id", id)).setup();
        TestServers.settle();
        return c;
    }

    /** The stand-in's order, read across the sandbox's class loader. */
    private static JsonObject server(String id) throws Exception {
        // The reflected call's result is turned into text and parsed again with this class's Gson,
        // so no object of another class loader's Gson is handled here. A null result becomes the
        // text null, which parses to JsonNull and makes getAsJsonObject throw.
        return new JsonParser().parse("" + ShopServer.class.getMethod("order", String.class).invoke(null, id)).getAsJsonObject();
    }

    private static TextView button(Activity a) {
        return a.findViewById(R.id.tv_upload_receipt);
    }

    private static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** Taps an item of the take/choose list that is showing. */
    private static void pick(int position) {
        // The list dialog's content view holds the ListView as its first child. Exactly two items
        // are expected; the tests use position 0 to take a photo and position 1 to choose one.
        ListView lv = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, lv.getCount());
        // A null view is enough for the dialog's item listener. Settling lets the dialog close and
        // the follow-up start or permission request happen before the caller inspects started
        // intents.
        lv.performItemClick(null, position, position);
        TestServers.settle();
    }

    private static void confirm() {
        // Presses the sure button of the newest dialog, which in these tests is the remind prompt
        // or the replace prompt.
        ShadowDialog.getLatestDialog().findViewById(R.id.but_sure).performClick();
        TestServers.settle();
    }

    /**
     * Parent folders are created first. The bitmap is blank, so tests rely only on its size (40x30
     * for picking, 1600x900 for the camera) and on the file's byte length.
     */
    private static void png(File f, int w, int h) throws Exception {
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Runs the picker stand-in on the started intent and hands its answer back to the screen. */
    private static Intent choose(Activity from, File image) throws Exception {
        // The screen must have started the picker for result with request code 10002. The picker
        // is then really built from that intent, and its first list item is tapped.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10002, started.requestCode);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, started.intent).setup().get();
        ((ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        // Tapping item 0 must finish the picker with the path of the image written by png as the
        // first entry of selectItems.
        assertTrue(picker.isFinishing());
        assertEquals(image.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringArrayListExtra("selectItems").get(0));
        // receiveResult routes the picker's result back into the screen's onActivityResult under
        // the original request. The intent the screen starts next, UpdatePhotoAct, is returned.
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return shadowOf(from).getNextStartedActivity();
    }

    /** Plays the camera: writes a 1600x900 PNG to the file behind the started intent's URI and answers OK. */
    private static Intent snap(Activity from) throws Exception {
        // The camera start is recorded both as a start for result and as a plain start, and the
        // assert shows they are the same intent. Consuming both records makes the
        // getNextStartedActivity call at the end return only what the screen starts after the
        // camera answers.
        ShadowActivity.IntentForResult camera = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(camera.intent, shadowOf(from).getNextStartedActivity()); // the same start
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(10001, camera.requestCode);
        // The output URI must use the picker library's FileProvider authority and end in the file
        // name the activity keeps in mFilePath. That field is read by reflection because the test
        // writes the photo to that path itself.
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(ImagePickerProvider.getFileProviderName(from), out.getAuthority());
        Field path = from.getClass().getDeclaredField("mFilePath");
        path.setAccessible(true);
        File shot = new File((String) path.get(from));
        assertEquals(shot.getName(), out.getLastPathSegment());
        // 1600 px is wider than the 800 px that shoot expects, so the screen has to rescale the
        // shot before handing it on.
        png(shot, 1600, 900);
        // Answers RESULT_OK with no data, as a camera writing to EXTRA_OUTPUT does. A null return
        // means the screen started nothing after the result.
        shadowOf(from).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static Intent shoot(Activity from) throws Exception {
        Intent photo = snap(from);
        // inJustDecodeBounds reads only the image size. The resaved file must still be a PNG
        // (bytes 1 to 3 of its signature spell PNG), and the 1600-wide shot must have come out 800
        // wide.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getStringExtra("url"), o);
        assertEquals("PNG", new String(Files.readAllBytes(Paths.get(photo.getStringExtra("url"))), 1, 3, "ISO-8859-1"));
        assertEquals(800, o.outWidth);
        return photo;
    }

    private static void upload(Intent photo) {
        // The photo intent must point at UpdatePhotoAct. Tapping upload must end with the activity
        // finishing, after the server call has settled.
        assertEquals(UpdatePhotoAct.class.getName(), photo.getComponent().getClassName());
        UpdatePhotoAct act = Robolectric.buildActivity(UpdatePhotoAct.class, photo).setup().get();
        ImageView shown = act.findViewById(R.id.iv_photo);
        // The preview image is filled asynchronously, so settle is retried up to 50 times until a
        // drawable appears; the assert after the loop fails if none ever does.
        for (int i = 0; i < 50 && shown.getDrawable() == null; i++) {
            TestServers.settle();
        }
        assertNotNull(shown.getDrawable());
        act.findViewById(R.id.tv_upload).performClick();
        TestServers.settle();
        assertTrue(act.isFinishing());
    }

    @Test
    public void choosingAnImageUploadsItAndTheButtonChanges() throws Exception {
        // This 40x30 PNG in the public pictures folder is the item the picker lists first.
        File image = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "receipt.png");
        png(image, 40, 30);
        // The transId stored in preferences is sent with the upload. The camera test stores none
        // and sees an empty transId on the server.
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "transId", "TR-7");
        ActivityController<UserOrderDetailsActivity> c = order("T1002");
        UserOrderDetailsActivity uod = c.get();
        assertEquals(text(R.string.str_upload_receipt), button(uod).getText().toString());
        button(uod).performClick();
        pick(1);
        Intent photo = choose(uod, image);
        // These are the extras UpdatePhotoAct receives: url is the chosen path, id is the order,
        // and into is "1" on this route.
        assertEquals(image.getAbsolutePath(), photo.getStringExtra("url"));
        assertEquals("T1002", photo.getStringExtra("id"));
        assertEquals("1", photo.getStringExtra("into"));
        upload(photo);
        // After upload, uploadStatus is 3. receiptSize equal to the file's byte length shows that
        // the 40x30 file reached the server at that size.
        assertEquals(3, server("T1002").get("uploadStatus").getAsInt());
        assertEquals(image.length(), server("T1002").get("receiptSize").getAsLong());
        assertEquals("TR-7", server("T1002").get("transId").getAsString());
        // Pausing and resuming makes the screen reload. The button then offers the review reminder
        // and stays enabled.
        c.pause().resume();
        TestServers.settle();
        assertEquals(text(R.string.str_remind_review), button(uod).getText().toString());
        assertTrue(button(uod).isEnabled());
    }

    @Test
    public void cameraResultReachesUpdatePhotoActWithAResavedPng() throws Exception {
        UserOrderDetailsActivity uod = order("T1002").get();
        button(uod).performClick();
        pick(0);
        // Without WRITE_EXTERNAL_STORAGE, the first take-photo tap only requests that permission,
        // under request code 10002. Granting it and tapping again reaches the camera.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(uod).getNextStartedActivity().getAction());
        assertEquals(10002, shadowOf(uod).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button(uod).performClick();
        pick(0);
        Intent photo = shoot(uod);
        // The resaved photo lands under the FanMart folder of external storage, the same path the
        // next test blocks.
        assertTrue(photo.getStringExtra("url").startsWith(new File(Environment.getExternalStorageDirectory(), "FanMart").getPath()));
        assertEquals("T1002", photo.getStringExtra("id"));
        upload(photo);
        assertEquals(3, server("T1002").get("uploadStatus").getAsInt());
        // No transId was stored in this test, so the server records an empty one.
        assertEquals("", server("T1002").get("transId").getAsString());
    }

    @Test
    public void cameraShotThatCannotBeResavedIsNotHandedOn() throws Exception {
        // A file named FanMart sits where the folder goes, so the resave cannot write its output
        // and the screen starts nothing after the camera answers.
        png(new File(Environment.getExternalStorageDirectory(), "FanMart"), 1, 1); // a file where the folder goes
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserOrderDetailsActivity uod = order("T1002").get();
        button(uod).performClick();
        pick(0);
        assertNull(snap(uod));
    }

    @Test
    public void remindReviewMovesTheOrderTo4AndStatus2AsksBeforeReplacing() throws Exception {
        // T1010's button reminds the review. Confirming moves uploadStatus to 4 and disables the
        // button while its text stays the same.
        UserOrderDetailsActivity uod = order("T1010").get();
        button(uod).performClick();
        confirm();
        assertEquals(4, server("T1010").get("uploadStatus").getAsInt());
        assertFalse(button(uod).isEnabled());
        assertEquals(text(R.string.str_remind_review), button(uod).getText().toString());

        // For T1009 the tap first asks with the str_you_upload_image dialog. Confirming brings
        // back the take/choose list, and choosing leads to ImagePickerActivity.
        UserOrderDetailsActivity replace = order("T1009").get();
        button(replace).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.str_you_upload_image), ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        confirm();
        pick(1);
        assertEquals(ImagePickerActivity.class.getName(), shadowOf(replace).getNextStartedActivity().getComponent().getClassName());
    }

    /** The upload button of the account page's row for the order. */
    private static TextView row(MainActivity main, String id) {
        // Walks getItem from index 0 until the tradeId matches. The RecyclerView's positions run
        // one ahead of that index, so the row is at pos + 1. Scrolling there and settling makes
        // its view holder exist.
        RecyclerView rv = main.findViewById(R.id.rv_orders);
        OrderAdapter adapter = (OrderAdapter) rv.getAdapter();
        int pos = 0;
        while (!id.equals(adapter.getItem(pos).tradeId)) {
            pos++;
        }
        rv.scrollToPosition(pos + 1);
        TestServers.settle();
        return rv.findViewHolderForAdapterPosition(pos + 1).itemView.findViewById(R.id.tv_upload_receipt);
    }

    @Test
    public void accountPageRowsTakeAPhotoAndRemindThroughTheSameFlow() throws Exception {
        // Only CAMERA is granted here; the row's take-photo still reaches the camera and passes
        // the same rescale checks in shoot.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        TestServers.settle();
        MainActivity main = c.get();
        row(main, "T1002").performClick();
        pick(0);
        Intent photo = shoot(main);
        assertEquals("T1002", photo.getStringExtra("id"));
        upload(photo);
        // After resume the row shows the remind text. A single tap with no confirm pressed then
        // moves the order to 4 and disables the row's button.
        c.pause().resume();
        TestServers.settle();
        assertEquals(text(R.string.str_remind_review), row(main, "T1002").getText().toString());
        row(main, "T1002").performClick();
        TestServers.settle();
        assertEquals(4, server("T1002").get("uploadStatus").getAsInt());
        assertFalse(row(main, "T1002").isEnabled());
    }
}
