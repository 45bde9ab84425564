/*
 * Shows a notice whose title and content come from the arguments bundle, and closes it with its
 * single button. After the base class lays out the window, the width is set to half the screen in
 * landscape and 80% in portrait, and the height wraps the content.
 */
package com.eltator.mobile.dialog;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.eltator.mobile.utils.UtilCom;

/**
 * 公告弹窗: 参数 title, content
 */
public class TwNoticeDialog extends BaseDialogFragment implements View.OnClickListener {
	private TextView tw_notice_title_tv, tw_notice_content_tv;
	private Button tw_notice_close_btn;

	@Override
	public String getLayoutId() {
		return "tw_notice_layout";
	}

	@Override
	public void initView(View view) {
		tw_notice_title_tv = (TextView) view.findViewById(UtilCom.getIdByName("id", "tw_notice_title_tv"));
		tw_notice_content_tv = (TextView) view.findViewById(UtilCom.getIdByName("id", "tw_notice_content_tv"));
		tw_notice_close_btn = (Button) view.findViewById(UtilCom.getIdByName("id", "tw_notice_close_btn"));
		tw_notice_close_btn.setOnClickListener(this);
		// Without arguments both texts keep whatever the layout defines; a missing key shows an
		// empty string.
		if (getArguments() != null) {
			tw_notice_title_tv.setText(getArguments().getString("title", ""));
			tw_notice_content_tv.setText(getArguments().getString("content", ""));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == tw_notice_close_btn) {
			dismiss();
		}
	}

	@Override
	protected void showTwLayout() {
		super.showTwLayout();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Landscape is detected as width greater than height: on 2400x1080 the window is 1200 px
		// wide, and on 1080x2400 it is 864 px. The cast drops any fraction.
		getDialog().getWindow().setLayout((int) (dm.widthPixels * (dm.widthPixels > dm.heightPixels ? 0.5 : 0.8)),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
