/*
 * Runs the app in Robolectric as a manual preview: starts the servers, builds the chosen activity,
 * lays its window out at a fixed 360 by 640 pixels, prints the visible view tree and saves it as a
 * PNG. The activity comes from the activity property, resolved by find() against a short list of
 * packages, and the extras come from the extras property; dump() and idName() only format the
 * printed tree.
 */
package com.brivarel.shop;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivarel.shop.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as its host does: both stand-in servers, then the launcher (or the activity named
 * by -Dactivity=ClassName with -Dextras=key=value;key=value), prints the visible views and writes
 * target/screenshots/NAME.png.
 * mvn -B -q test -Dtest=RunAppTest [-Dactivity=UserOrderDetailsActivity -Dextras=id=T1001]
 */
@RunWith(ShopTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class RunAppTest {
    @Test
    public void launchAndScreenshot() throws Exception {
        TestServers.start();
        String name = System.getProperty("activity", "");
        // An empty or absent property falls back to the launcher activity.
        Class<? extends Activity> cls = name.isEmpty() ? MainActivity.class : find(name);
        Intent intent = new Intent();
        // Each pair splits at its first '=', so a value may itself hold '='; a pair with no '=' or
        // starting with one (eq of -1 or 0) is skipped, which also drops the single empty string
        // that splitting an empty property yields.
        for (String pair : System.getProperty("extras", "").split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        try (ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup()) {
            TestServers.settle();
            View root = c.get().getWindow().getDecorView();
            // Matches the mdpi 360dp by 640dp qualifier, where one dp is one pixel, so the bitmap
            // covers the whole window.
            int w = 360, h = 640;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
            dump(root, "");
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screenshots/" + cls.getSimpleName() + ".png");
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("screenshot: " + out.getAbsolutePath());
            assertTrue(out.length() > 0);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> find(String name) throws ClassNotFoundException {
        // Tries the name as given first, so a fully qualified name works, then each package prefix
        // in order; the first class that loads is returned.
        for (String prefix : new String[]{"", "com.brivarel.shop.activity.", "com.brivarel.shop.activity.paytransfer.",
                "com.brivarel.shop.activity.my.rebackbalance.", "com.garnodex.ui."}) {
            try {
                return (Class<? extends Activity>) Class.forName(prefix + name);
            } catch (ClassNotFoundException ignored) {
            }
        }
        throw new ClassNotFoundException(name);
    }

    private static void dump(View v, String indent) {
        // Hidden and gone views are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // Only positive ids are looked up, since views without an id carry View.NO_ID, which is
        // -1.
        String id = v.getId() > 0 ? idName(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View v) {
        try {
            // An id absent from the resources, such as a generated one, makes getResourceEntryName
            // throw, and the line is then printed without a name.
            return " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
