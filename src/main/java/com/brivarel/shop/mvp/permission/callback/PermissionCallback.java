/*
 * Reports either all permissions granted or the names that were refused.
 */
package com.brivarel.shop.mvp.permission.callback;

public interface PermissionCallback {
    void onGranted();

    void onDenied(String[] deniedPermissions);
}
