/*
 * Thin wrappers around AppOpsManager calls that need API 23, where getSystemService accepts a
 * Class; the int results are AppOpsManager mode constants such as MODE_ALLOWED.
 */
package com.eltator.mobile.permission;

import android.app.AppOpsManager;
import android.content.Context;

class AppOpsManagerCompat23 {
    public static int noteProxyOp(Context context, String op, String proxiedPackageName) {
        return context.getSystemService(AppOpsManager.class).noteProxyOp(op, proxiedPackageName);
    }

    public static int noteOp(Context context, String op, int uid, String packageName) {
        return context.getSystemService(AppOpsManager.class).noteOp(op, uid, packageName);
    }

    /**
     * Returns null when the permission has no matching app op.
     */
    public static String permissionToOp(String permission) {
        return AppOpsManager.permissionToOp(permission);
    }
}
