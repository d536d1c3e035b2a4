/*
 * requestPermission filters out granted permissions and, when some remain, stores the callback and
 * the still-missing list and asks the system under one fixed request code.
 * onRequestPermissionsResult then hands the stored callback exactly once either onGranted or
 * onDenied with the refused names.
 */
package com.brivarel.shop.mvp.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brivarel.shop.mvp.permission.callback.PermissionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions; the activity forwards onRequestPermissionsResult here.
 */
public class PermissionCompat implements IPermissionCompat {
    private static final int REQUEST_CODE = 32001;
    private final Activity activity;
    /**
     * Only one request is tracked; a second request before the answer replaces the callback and
     * list of the first.
     */
    private PermissionCallback pending;
    private String[] pendingPermissions;

    public PermissionCompat(Activity activity) {
        this.activity = activity;
    }

    /**
     * Calls back at once when every permission is already granted; otherwise after the user's
     * answer. A null callback only asks.
     */
    @Override
    public void requestPermission(PermissionCallback callback, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        pending = callback;
        pendingPermissions = missing.toArray(new String[0]);
        ActivityCompat.requestPermissions(activity, pendingPermissions, REQUEST_CODE);
    }

    @Override
    public boolean checkPermissionsIsGranted(String... permissions) {
        // With no permissions passed the loop is skipped and true is returned.
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes belong to other callers, and a null pending means the answer was
        // already handled or no callback was given.
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        PermissionCallback callback = pending;
        // Cleared before calling out so a repeated result, or a new request made inside the
        // callback, does not reuse it.
        pending = null;
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A missing result entry counts as denied; permissions A,B with results granted,denied
            // give denied = [B].
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An empty results array, as when the request is interrupted, reports every permission
        // that was asked for.
        if (grantResults.length == 0) {
            callback.onDenied(pendingPermissions);
        } else if (denied.isEmpty()) {
            callback.onGranted();
        } else {
            callback.onDenied(denied.toArray(new String[0]));
        }
    }
}
