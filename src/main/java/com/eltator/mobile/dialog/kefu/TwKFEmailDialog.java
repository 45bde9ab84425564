/*
 * Shows a support email address passed under the "email" argument and copies it to the system
 * clipboard on request. initView reads the argument and wires the back image and copy button to
 * the shared onClick. It also turns off cancelling, so back presses and outside touches do not
 * close the dialog and only the back image does.
 */
package com.eltator.mobile.dialog.kefu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.mobile.dialog.BaseDialogFragment;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.UtilCom;

/**
 * 客服中心 客服邮箱: 显示地址, 可复制
 */
public class TwKFEmailDialog extends BaseDialogFragment implements View.OnClickListener {

    ImageView tw_sdk_back_iv;
    private TextView tw_email_tv;
    private Button tw_copy_btn;
    /**
     * Stays empty when no "email" argument is supplied; the dialog then shows and copies an empty
     * string.
     */
    private String email = "";

    @Override
    public String getLayoutId() {
        return "tw_kfemail_layout";
    }

    @Override
    public void initView(View view) {
        Bundle bundle = getArguments();
        // The null check keeps the empty default when the key is missing, instead of storing null.
        if (bundle != null && bundle.getString("email") != null) {
            email = bundle.getString("email");
        }
        tw_sdk_back_iv = (ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_sdk_back_iv"));
        tw_sdk_back_iv.setOnClickListener(this);
        tw_email_tv = (TextView) view.findViewById(UtilCom.getIdByName("id", "tw_email_tv"));
        tw_email_tv.setText(email);
        tw_copy_btn = (Button) view.findViewById(UtilCom.getIdByName("id", "tw_copy_btn"));
        tw_copy_btn.setOnClickListener(this);
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        if (v == tw_sdk_back_iv) {
            dismiss();
        } else if (v == tw_copy_btn) {
            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip is plain text labelled "email". The toast that follows uses the
            // tw_kf_email_copied string.
            cm.setPrimaryClip(ClipData.newPlainText("email", email));
            ToastUtils.toastShow(mContext, mContext.getString(UtilCom.getIdByName("string", "tw_kf_email_copied")));
        }
    }
}
