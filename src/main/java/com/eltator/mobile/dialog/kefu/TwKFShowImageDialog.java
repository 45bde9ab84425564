/*
 * Full-screen viewer for an image URL passed as the "url" argument. The image is downloaded into
 * the view through ImageUtils, a tap dismisses the dialog, and showTwLayout stretches the window
 * to fill its parent.
 */
package com.eltator.mobile.dialog.kefu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltator.mobile.dialog.BaseDialogFragment;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.mobile.utils.UtilCom;

/**
 * 客服中心 全屏查看网络图片(参数 "url"), 点击关闭
 */
public class TwKFShowImageDialog extends BaseDialogFragment implements View.OnClickListener {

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
        // With no arguments or an empty url, nothing is loaded and the view stays blank.
        String url = bundle != null ? bundle.getString("url") : null;
        if (!TextUtils.isEmpty(url)) {
            // Uses the same "tw_kf_" plus URL-hash file name as the chat list, so both screens
            // share one cache name per URL. The root view is cast to ViewGroup, so the layout's
            // root must be one.
            ImageUtils.downLoadAndSetBitmap(0, tw_show_iv, (ViewGroup) view, "tw_kf_" + Math.abs(url.hashCode()) + ".jpg", url);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    protected void showTwLayout() {
        super.showTwLayout();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
