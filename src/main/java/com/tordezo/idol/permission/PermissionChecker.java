/*
 * Checks whether the app still lacks any of a set of runtime permissions, using the application
 * context so that no activity is held.
 */
package com.tordezo.idol.permission;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class PermissionChecker {
    private final Context mContext;

    public PermissionChecker(Context context) {
        this.mContext = context.getApplicationContext();
    }

    public boolean anyPermissionMissing(String... permissions) {
        for (String permission : permissions) {
            if (isPermissionMissing(permission)) {
                return true;
            }
        }
        return false;
    }

    private boolean isPermissionMissing(String permission) {
        // -1 is PackageManager.PERMISSION_DENIED, so any result other than denied counts as
        // granted.
        return ContextCompat.checkSelfPermission(mContext, permission) == -1;
    }
}
