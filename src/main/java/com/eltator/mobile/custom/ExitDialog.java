/*
 * Cached exit confirmation dialog. The constructor fills its text from the string resource
 * tw_exit_tips, and getInstance reuses one instance while isUsableFor accepts the activity.
 */
package com.eltator.mobile.custom;

import android.app.Activity;

import com.eltator.mobile.utils.UtilCom;

import java.lang.ref.WeakReference;

/**
 * 退出游戏确认框: 确认由调用方处理(结束游戏), 取消只关闭弹窗
 */
public class ExitDialog extends BaseTipDialog {
    // 弱引用: 缓存的弹窗不会让已销毁的Activity留在内存中
    private static WeakReference<ExitDialog> sInstance;

    public static ExitDialog getInstance(Activity activity) {
        ExitDialog dialog = sInstance == null ? null : sInstance.get();
        // A new dialog, with freshly loaded text, is built only when the cached one is gone or
        // isUsableFor rejects the activity.
        if (dialog == null || !dialog.isUsableFor(activity)) {
            dialog = new ExitDialog(activity);
            sInstance = new WeakReference<>(dialog);
        }
        return dialog;
    }

    private ExitDialog(Activity activity) {
        super(activity);
        setCotent(activity.getString(UtilCom.getIdByName(activity, "string", "tw_exit_tips")));
    }
}
