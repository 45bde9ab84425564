/*
 * Confirmation shown after an issue is submitted. Back presses and outside touches are ignored, so
 * its single button is the only way to close it.
 */
package com.eltator.mobile.dialog.kefu;

import android.view.View;
import android.widget.Button;

import com.eltator.mobile.dialog.BaseDialogFragment;
import com.eltator.mobile.utils.UtilCom;

/**
 * 客服中心 问题提交成功提示
 */
public class TwKFOKDialog extends BaseDialogFragment implements View.OnClickListener {

    Button tw_submit;

    @Override
    public String getLayoutId() {
        return "tw_kfok_layout";
    }

    @Override
    public void initView(View view) {
        tw_submit = (Button) view.findViewById(UtilCom.getIdByName("id", "tw_submit"));
        tw_submit.setOnClickListener(this);
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        if (v == tw_submit) {
            dismiss();
        }
    }
}
