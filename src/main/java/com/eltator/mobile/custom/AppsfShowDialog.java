/*
 * Dialog that shows this device's AppsFlyer ID as selectable text. One instance is cached per live
 * activity.
 */
package com.eltator.mobile.custom;

import android.app.Activity;
import android.view.View;

import com.eltator.mobile.haiwai.AppsFlyerControl;
import com.eltator.mobile.utils.UtilCom;

import java.lang.ref.WeakReference;

/**
 * 显示本机AppsFlyer ID(测试/白名单用), 文字可选中复制
 */
public class AppsfShowDialog extends BaseTipDialog {
    // 弱引用: 缓存的弹窗不会让已销毁的Activity留在内存中
    private static WeakReference<AppsfShowDialog> sInstance;

    public static AppsfShowDialog getInstance(Activity activity) {
        // The cached dialog is reused only for the same activity while it is alive; otherwise a
        // new one is built and cached.
        AppsfShowDialog dialog = sInstance == null ? null : sInstance.get();
        if (dialog == null || !dialog.isUsableFor(activity)) {
            dialog = new AppsfShowDialog(activity);
            sInstance = new WeakReference<>(dialog);
        }
        return dialog;
    }

    private AppsfShowDialog(Activity activity) {
        super(activity);
        // The ID is inserted into the tw_tip_appsflyer_id format string when the dialog is built,
        // not each time it is shown.
        tw_tip_content.setText(activity.getString(UtilCom.getIdByName(activity, "string", "tw_appsflyer_id"),
                AppsFlyerControl.getInstance().getTrack_appsflyerId(activity)));
        tw_tip_content.setTextIsSelectable(true);
        // With cancel hidden, the dialog also ignores the back key; confirm closes it because no
        // listener is set.
        setCancleVisible(View.GONE);
    }
}
