/*
 * Static helpers that read the host app's label and look up Android resource ids by name at run
 * time. Both id lookups call Resources.getIdentifier against the app's own package, which returns
 * 0 when no resource matches.
 */
package com.eltator.mobile.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.eltator.mobile.net.status.TwBaseInfo;

public class AppInfoUtils {

    /**
     * Returns "" if the package lookup fails.
     */
    public static String getAppName (Context context) {
        PackageInfo packageInfo = null;
        String name = "";
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            name = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            String version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    public static int getStaticId(Context context, String name, String type) {
        int rid = context.getResources().getIdentifier(name,type,context.getPackageName());
        return rid;
    }

    /**
     * Same lookup with the arguments swapped, using the global TwBaseInfo.gContext, which must be
     * set before the call or it throws.
     */
    public static int getStaticId(String type, String name) {
        int rid = TwBaseInfo.gContext.getResources().getIdentifier(name,type,TwBaseInfo.gContext.getPackageName());
        return rid;
    }

}
