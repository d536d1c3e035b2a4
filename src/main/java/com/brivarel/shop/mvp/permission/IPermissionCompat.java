/*
 * Requests runtime permissions with a callback and checks whether all given ones are granted.
 */
package com.brivarel.shop.mvp.permission;

import com.brivarel.shop.mvp.permission.callback.PermissionCallback;

public interface IPermissionCompat {
    void requestPermission(PermissionCallback callback, String... permissions);

    boolean checkPermissionsIsGranted(String... permissions);
}
