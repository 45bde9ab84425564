/*
 * Asks the player to accept or refuse an authorization and reports the choice as one of two
 * tracked events. The dialog is not cancelable, so it closes only through its two buttons, and
 * each button tracks its event before dismissing. Its window is half the screen wide in landscape
 * and 80% wide in portrait.
 */
package com.eltator.mobile.dialog;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.utils.SDKEventConstant;
import com.eltator.mobile.utils.UtilCom;

/**
 * 授权弹窗: 同意或拒绝游戏使用账号信息, 结果上报统计
 */
public class TwShouquanDialog extends BaseDialogFragment implements View.OnClickListener {
	private Button tw_shouquan_agree_btn, tw_shouquan_refuse_btn;

	@Override
	public String getLayoutId() {
		return "tw_shouquan_layout";
	}

	@Override
	public void initView(View view) {
		tw_shouquan_agree_btn = (Button) view.findViewById(UtilCom.getIdByName("id", "tw_shouquan_agree_btn"));
		tw_shouquan_refuse_btn = (Button) view.findViewById(UtilCom.getIdByName("id", "tw_shouquan_refuse_btn"));
		tw_shouquan_agree_btn.setOnClickListener(this);
		tw_shouquan_refuse_btn.setOnClickListener(this);
		// setCancelable(false) blocks the back key and outside taps, so there is no way to close
		// the dialog without tracking a result.
		setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		if (v == tw_shouquan_agree_btn) {
			TwControlCenter.getInstance().eventTrack(mContext, SDKEventConstant.SDK_AUTHORIZE_SUCCESS);
			dismiss();
		} else if (v == tw_shouquan_refuse_btn) {
			TwControlCenter.getInstance().eventTrack(mContext, SDKEventConstant.SDK_AUTHORIZE_FAIL);
			dismiss();
		}
	}

	@Override
	protected void showTwLayout() {
		super.showTwLayout();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Sizing matches the notice dialog: width greater than height picks 0.5, otherwise 0.8,
		// and the height wraps the content.
		getDialog().getWindow().setLayout((int) (dm.widthPixels * (dm.widthPixels > dm.heightPixels ? 0.5 : 0.8)),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
