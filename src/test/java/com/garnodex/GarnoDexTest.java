/*
 * Checks that GarnoDex refuses a payment, before opening any screen, when a merchant setting or a
 * required request field is missing or blank. request() builds a full order. Each test strips or
 * blanks one field and then calls start(). start() configures the singleton and calls
 * startPayWithParams with a listener that stores the error map in the static answer, so the
 * outcome can be read as soon as the call returns. If the listener has not run by then, start()
 * gives null. MethodsActivityTest reuses both helpers to drive the SDK into its payment screens.
 */
package com.garnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.brivarel.shop.ShopTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(ShopTestRunner.class)
public class GarnoDexTest {
    /**
     * Last error map the listener received, with the result added under "response". Every start()
     * resets it to null, and MethodsActivityTest reads it after callbacks that come later.
     */
    public static Map<String, Object> answer;
    private final Application app = RuntimeEnvironment.getApplication();

    public static Map<String, String> request() {
        Map<String, String> req = new HashMap<>();
        // Flat name, value pairs that the loop below joins two at a time. The SDK accepts this
        // request as it stands, so a refusal can only come from the one field a test removes or
        // changes.
        String[] kv = {"account", "995149", "terminal", "99514901", "secureCode", "12345678", "order_number", "T1001",
                "order_currency", "USD", "order_amount", "35.98", "billing_firstName", "Mia", "billing_lastName", "Turner",
                "billing_email", "m@x.invalid", "billing_phone", "1", "billing_country", "GB", "billing_city", "London",
                "billing_address", "1 St", "billing_zip", "N1", "backUrl", "http://127.0.0.1:18080/payBack"};
        for (int i = 0; i < kv.length; i += 2) req.put(kv[i], kv[i + 1]);
        return req;
    }

    /** Sets the merchant settings but the missing one and pays; returns the listener's desc (null: none yet). */
    public static String start(Context context, String missing, Map<String, String> req) {
        GarnoDex dex = GarnoDex.getInstance();
        // Each setting is null only when missing names it, so one call tests one absent setting
        // while the other two stay valid. The singleton keeps these values for whatever runs next.
        dex.setAccount("account".equals(missing) ? null : "995149");
        dex.setTerminal("terminal".equals(missing) ? null : "99514901");
        dex.setSecureCode("secureCode".equals(missing) ? null : "12345678");
        // Cleared first so that a result left from an earlier call is never taken for this one.
        answer = null;
        dex.startPayWithParams(context, req, new GarnoDex.GarnoDexListener() {
            @Override
            public void onResult(Object result, boolean ifBackToCheckout, Map<String, Object> errorMsg) {
                // The listener's own map is kept and the result is added to it, so a test reads
                // errorCode, desc and the response from one place.
                answer = errorMsg;
                answer.put("response", result);
            }
        });
        return answer == null ? null : (String) answer.get("desc");
    }

    @Test
    public void requestMissingOrderNumberIsRefused() {
        Map<String, String> req = request();
        req.remove("order_number");
        assertEquals("Invalid order_number field", start(app, null, req));
        assertEquals(GarnoDex.OceanErrorCode.OPErrorCodeRequestInvalid, answer.get("errorCode"));
        // No activity was started, so the refusal happened before the SDK opened its screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sdkSettingsAndRequiredFieldsAreChecked() {
        for (String missing : new String[]{"account", "terminal", "secureCode"}) {
            // desc names the missing setting itself, e.g. "need terminal field", and all three
            // share the SDK-settings code.
            assertEquals("need " + missing + " field", start(app, missing, request()));
            assertEquals(GarnoDex.OceanErrorCode.OPErrorCodeSDKSettings, answer.get("errorCode"));
        }
        Map<String, String> req = request();
        // Whitespace-only and empty values are refused just like absent ones, each with an
        // "Invalid <field> field" desc.
        req.put("billing_email", "  ");
        assertEquals("Invalid billing_email field", start(app, null, req));
        req = request();
        req.put("billing_city", "");
        assertEquals("Invalid billing_city field", start(app, null, req));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
