/*
 * Reminder dialog whose confirm button stays disabled during a countdown. Its label shows the
 * seconds left until the countdown ends. One instance is cached per live activity, and dismiss
 * stops any running countdown.
 */
package com.eltator.mobile.custom;

import android.app.Activity;
import android.os.CountDownTimer;

import java.lang.ref.WeakReference;

/**
 * 绑定提醒框: 确认键先倒计时若干秒后才可点击
 */
public class BindTipsDialog extends BaseTipDialog {
    // 弱引用: 缓存的弹窗不会让已销毁的Activity留在内存中
    private static WeakReference<BindTipsDialog> sInstance;

    public static BindTipsDialog getInstance(Activity activity) {
        BindTipsDialog dialog = sInstance == null ? null : sInstance.get();
        if (dialog == null || !dialog.isUsableFor(activity)) {
            dialog = new BindTipsDialog(activity);
            sInstance = new WeakReference<>(dialog);
        }
        return dialog;
    }

    private final String mConfirmText;
    private CountDownTimer mTimer;

    private BindTipsDialog(Activity activity) {
        super(activity);
        // The original label is kept once so each tick and the finish can rebuild it.
        mConfirmText = tw_tip_confirm.getText().toString();
    }

    /**
     * 确认键倒计时
     * @param seconds 秒数, 期间确认键不可点击
     */
    public void setConfirmText(int seconds) {
        // A running countdown is cancelled first so two timers never update the button at once.
        if (mTimer != null) {
            mTimer.cancel();
        }
        tw_tip_confirm.setEnabled(false);
        mTimer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 4500 ms left gives (4500 + 999) / 1000 = 5, shown as
                // "label (5s)".
                tw_tip_confirm.setText(mConfirmText + " (" + ((millisUntilFinished + 999) / 1000) + "s)");
            }

            @Override
            public void onFinish() {
                tw_tip_confirm.setText(mConfirmText);
                tw_tip_confirm.setEnabled(true);
            }
        }.start();
    }

    @Override
    public void dismiss() {
        if (mTimer != null) {
            mTimer.cancel();
            // onFinish is called by hand to restore the label and re-enable the button, so the
            // cached dialog is not left disabled when shown again.
            mTimer.onFinish();
            mTimer = null;
        }
        super.dismiss();
    }
}
