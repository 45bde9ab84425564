/*
 * Full-screen viewer for a Bitmap passed as the "bitmap" Parcelable argument; any tap on the image
 * dismisses it. A missing bundle or null bitmap leaves the image view empty. showTwLayout
 * stretches the window to match the parent in both directions.
 */
package com.eltator.mobile.dialog.kefu;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltator.mobile.dialog.BaseDialogFragment;
import com.eltator.mobile.utils.UtilCom;

/**
 * 客服中心 全屏查看本地图片(参数 "bitmap"), 点击关闭
 */
public class TwKFShowBitMapDialog extends BaseDialogFragment implements View.OnClickListener {

    ImageView tw_show_iv;

    @Override
    public String getLayoutId() {
        return "tw_kfshowimage_layout";
    }

    @Override
    public void initView(View view) {
        tw_show_iv = (ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_show_iv"));
        tw_show_iv.setOnClickListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            Bitmap bitmap = bundle.getParcelable("bitmap");
            if (bitmap != null) {
                tw_show_iv.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    protected void showTwLayout() {
        super.showTwLayout();
        // Applied after the base layout step, so this is the last size set on the window.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
