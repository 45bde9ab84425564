// Stand-in for HMS Core's com.huawei.hms.jos.AppUpdateClient: the stand-in AppGallery has no newer
// version, so the check answers on the main thread with status 3 (no upgrade info) and no ApkUpgradeInfo.
package com.huawei.hms.jos;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {
    public void checkAppUpdate(Context context, final CheckUpdateCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onUpdateInfo(new Intent().putExtra("status", 3));
            }
        });
    }

    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean isForce) {
        // never reached: checkAppUpdate above offers no ApkUpgradeInfo
    }
}
