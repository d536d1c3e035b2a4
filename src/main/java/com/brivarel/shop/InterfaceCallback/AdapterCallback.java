/*
 * Carries a row's data and an action code from an adapter to its screen.
 */
package com.brivarel.shop.InterfaceCallback;

/**
 * An adapter tells its host about a row action; code says which one.
 */
public interface AdapterCallback {
    void onDataUpdate(Object data, int code);
}
