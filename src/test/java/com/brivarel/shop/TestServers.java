/*
 * Shared setup for the activity tests. start() runs before each test and returns both servers to
 * their seeded data with card payments declined; settle() runs after each action that sends
 * requests.
 */
package com.brivarel.shop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import stubs.server.GatewayServer;
import stubs.server.ShopServer;

/** Starts both stand-in servers in their seeded state and lets requests answer on the main thread. */
public final class TestServers {
    private TestServers() {
    }

    public static void start() throws Exception {
        ShopServer.start();
        GatewayServer.start();
        ShopServer.reset();
        // Payments are declined until a test calls setApprove(true).
        GatewayServer.setApprove(false);
        // FileProvider keeps its roots across tests, with an earlier test's folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Lets the background requests answer and the main thread show them. */
    public static void settle() {
        // Twenty rounds of idling the main looper and sleeping 40 ms give background requests
        // about 800 ms to answer; the final idle runs whatever the last answer posted.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
