/*
 * Cached tip dialog whose text comes from the string resource tw_google_fail_tip and whose cancel
 * button is hidden. getInstance reuses the instance while isUsableFor accepts the activity.
 */
package com.eltator.mobile.custom;

import android.app.Activity;
import android.view.View;

import com.eltator.mobile.utils.UtilCom;

import java.lang.ref.WeakReference;

/**
 * 缺少Google服务时的提示框: 不可取消, 只能确认(调用方结束游戏)
 */
public class NoServiceTipsDialog extends BaseTipDialog {
    // 弱引用: 缓存的弹窗不会让已销毁的Activity留在内存中
    private static WeakReference<NoServiceTipsDialog> sInstance;

    public static NoServiceTipsDialog getInstance(Activity activity) {
        NoServiceTipsDialog dialog = sInstance == null ? null : sInstance.get();
        // Rebuilds when the weak reference was cleared or the cached dialog cannot be used for
        // this activity.
        if (dialog == null || !dialog.isUsableFor(activity)) {
            dialog = new NoServiceTipsDialog(activity);
            sInstance = new WeakReference<>(dialog);
        }
        return dialog;
    }

    private NoServiceTipsDialog(Activity activity) {
        super(activity);
        setCotent(activity.getString(UtilCom.getIdByName(activity, "string", "tw_google_fail_tip")));
        // With the cancel button gone, confirming is the only choice left to the user.
        setCancleVisible(View.GONE);
    }
}
