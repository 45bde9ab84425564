/*
 * Shared base for the tip dialogs, which builds the tw_tip_dialog layout and finds its three views
 * by resource name. Clicks on cancel dismiss the dialog. Clicks on confirm go to the listener from
 * setListner when one is set, and otherwise dismiss as well. isUsableFor lets subclasses cache an
 * instance per activity.
 */
package com.eltator.mobile.custom;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltator.mobile.utils.UtilCom;

/**
 * custom包提示框的公共部分: 内容 + 取消/确认按钮(布局 tw_tip_dialog)
 * 确认键有监听时交给监听处理, 否则与取消键一样关闭弹窗
 */
abstract class BaseTipDialog extends Dialog implements View.OnClickListener {
    protected Activity mActivity;
    protected TextView tw_tip_content;
    protected Button tw_tip_cancel;
    protected Button tw_tip_confirm;
    private View.OnClickListener mListener;

    BaseTipDialog(Activity activity) {
        // Theme, layout and view ids are all looked up by name, so these resources must exist in
        // the host app.
        super(activity, UtilCom.getIdByName(activity, "style", "tw_LoginDialog"));
        mActivity = activity;
        setContentView(UtilCom.getIdByName(activity, "layout", "tw_tip_dialog"));
        tw_tip_content = (TextView) findViewById(UtilCom.getIdByName(activity, "id", "tw_tip_content"));
        tw_tip_cancel = (Button) findViewById(UtilCom.getIdByName(activity, "id", "tw_tip_cancel"));
        tw_tip_confirm = (Button) findViewById(UtilCom.getIdByName(activity, "id", "tw_tip_confirm"));
        tw_tip_cancel.setOnClickListener(this);
        tw_tip_confirm.setOnClickListener(this);
    }

    /**
     * 缓存的实例只在创建它的Activity还存活时复用
     */
    boolean isUsableFor(Activity activity) {
        // Compares by identity, so a recreated activity of the same class gets a new dialog.
        return mActivity == activity && !activity.isFinishing() && !activity.isDestroyed();
    }

    public void setCotent(String content) {
        tw_tip_content.setText(content);
    }

    public void setListner(View.OnClickListener listener) {
        mListener = listener;
    }

    /**
     * 隐藏取消键时弹窗也不能被返回键关闭, 只能确认
     */
    public void setCancleVisible(int visibility) {
        tw_tip_cancel.setVisibility(visibility);
        // Only VISIBLE keeps the dialog cancelable; both GONE and INVISIBLE disable the back key.
        setCancelable(visibility == View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // When a listener is set, confirm does not dismiss; the listener must close the dialog
        // itself.
        if (v == tw_tip_confirm && mListener != null) {
            mListener.onClick(v);
        } else {
            dismiss();
        }
    }
}
