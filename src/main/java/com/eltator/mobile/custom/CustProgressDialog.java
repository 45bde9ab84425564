/*
 * Builds a waiting dialog in code, a row holding a spinner followed by a message, on a background
 * drawable and text colour looked up by name at runtime.
 */
package com.eltator.mobile.custom;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltator.mobile.utils.UtilCom;

/**
 * 请求网络时的等待框: 转圈 + 提示文字
 */
public class CustProgressDialog extends Dialog {

    public CustProgressDialog(Activity activity, int theme, String msg) {
        // Delegates with cancelable false, so the back key cannot close this dialog.
        this(activity, theme, msg, false);
    }

    /**
     * @param cancelable 是否可以用返回键关闭
     */
    public CustProgressDialog(Activity activity, int theme, String msg, boolean cancelable) {
        super(activity, theme);
        // 16dp converted to pixels, e.g. 16 × 2.0 density = 32 px; it is used for the outer
        // padding and for the gap between spinner and text.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        // The LinearLayout keeps its default horizontal orientation, so the text sits to the right
        // of the spinner.
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundResource(UtilCom.getIdByName(activity, "drawable", "tw_acc_dialog_bg"));
        layout.addView(new ProgressBar(activity));
        TextView message = new TextView(activity);
        message.setPadding(padding, 0, 0, 0);
        message.setTextColor(activity.getResources().getColor(UtilCom.getIdByName(activity, "color", "tw_black")));
        message.setText(msg);
        layout.addView(message);
        setContentView(layout);
        // Touching outside never closes the dialog; only the back key can, and only when
        // cancelable is true.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }
}
