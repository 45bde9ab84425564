/*
 * Keeps at most one cached tip dialog whose content the caller sets, and hands it back from
 * getInstance while it can still be used for the given activity.
 */
package com.eltator.mobile.custom;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 通用提示框: 内容由调用方设置, 取消键可隐藏
 */
public class CommonTipDialog extends BaseTipDialog {
    // 弱引用: 缓存的弹窗不会让已销毁的Activity留在内存中
    private static WeakReference<CommonTipDialog> sInstance;

    /**
     * A new dialog is built when the weak reference was never set, has been cleared, or
     * isUsableFor rejects this activity.
     */
    public static CommonTipDialog getInstance(Activity activity) {
        CommonTipDialog dialog = sInstance == null ? null : sInstance.get();
        if (dialog == null || !dialog.isUsableFor(activity)) {
            dialog = new CommonTipDialog(activity);
            sInstance = new WeakReference<>(dialog);
        }
        return dialog;
    }

    private CommonTipDialog(Activity activity) {
        super(activity);
    }
}
