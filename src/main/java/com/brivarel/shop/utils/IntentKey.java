/*
 * Holds a string key constant shared across the app.
 */
package com.brivarel.shop.utils;

public class IntentKey {
    /**
     * Preference key: how often the WhatsApp prompt was closed.
     */
    public static final String whatsapp_number = "whatsapp_number";
}
