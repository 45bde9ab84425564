/*
 * Lists the payment channels from the "payChannelList" argument as one button each. Tapping a
 * channel stores its ids in TwCallBack's twPayParams and calls showGoogleRecharge. The back button
 * is the only way out: it sets TwPlatform.GETORDER_STATU to GETORDER_END and, when no channel was
 * tapped, reports -61 to the game's pay listener. isChoose links these two paths.
 */
package com.eltator.mobile.dialog;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.haiwai.TwCallBack;
import com.eltator.mobile.net.model.InitInfo;
import com.eltator.mobile.utils.IsFastClickUtils;
import com.eltator.mobile.utils.UtilCom;

import java.util.List;

/**
 * 选择支付方式: 列出init下发的支付渠道, 选中后下单; 支付成功时由dismissChooseRechargeCenter关闭
 */
public class TwChooseRechargeDialog extends BaseDialogFragment implements View.OnClickListener {
	private ImageView tw_sdk_back_iv;
	private LinearLayout tw_recharge_ll;
	private List<InitInfo.DataBean.ChannelDataBean> payChannelList;
	// 是否已选择过渠道(已下单)
	private boolean isChoose = false;

	@Override
	public String getLayoutId() {
		return "tw_choose_recharge_layout";
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initView(View view) {
		tw_sdk_back_iv = (ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_sdk_back_iv"));
		tw_sdk_back_iv.setOnClickListener(this);
		tw_recharge_ll = (LinearLayout) view.findViewById(UtilCom.getIdByName("id", "tw_recharge_ll"));
		// 只能通过关闭按钮退出, 关闭即取消支付
		setCancelable(false);

		if (getArguments() != null) {
			// Unchecked cast: the argument must be a serializable list of ChannelDataBean. With no
			// arguments or no list, no channel buttons are shown.
			payChannelList = (List<InitInfo.DataBean.ChannelDataBean>) getArguments().getSerializable("payChannelList");
		}
		if (payChannelList == null) {
			return;
		}
		for (InitInfo.DataBean.ChannelDataBean channel : payChannelList) {
			Button button = new Button(mContext);
			button.setText(channel.getName());
			// The channel is kept in the tag, so onClick can tell channel buttons from the back
			// button and get back the tapped channel.
			button.setTag(channel);
			button.setOnClickListener(this);
			tw_recharge_ll.addView(button, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == tw_sdk_back_iv) {
			// 关闭: 释放下单状态, 否则下次支付会被拒绝; 未选择渠道则通知游戏取消支付
			TwPlatform.GETORDER_STATU = TwPlatform.GETORDER_END;
			// Once a channel has been tapped, closing no longer reports -61; the listener may be
			// null, and then nothing is reported.
			if (!isChoose && TwCallBack.getInstance().getCallBackListener() != null) {
				TwCallBack.getInstance().getCallBackListener().onPayResult(-61);
			}
			dismiss();
		} else if (v.getTag() instanceof InitInfo.DataBean.ChannelDataBean && !IsFastClickUtils.isFastClick(1000)) {
			InitInfo.DataBean.ChannelDataBean channel = (InitInfo.DataBean.ChannelDataBean) v.getTag();
			// Set before ordering, so a later close counts as after a choice.
			isChoose = true;
			TwCallBack.getInstance().twPayParams.setChannel(channel.getId());
			TwCallBack.getInstance().twPayParams.setChannelParentId(channel.getPay_classify_id());
			TwCallBack.getInstance().showGoogleRecharge(mContext);
		}
	}

	@Override
	protected void showTwLayout() {
		super.showTwLayout();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Width is 50% of the screen in landscape and 80% in portrait, e.g. 1920×1080 gives 960 px
		// and 1080×1920 gives 864 px; height wraps the buttons.
		getDialog().getWindow().setLayout((int) (dm.widthPixels * (dm.widthPixels > dm.heightPixels ? 0.5 : 0.8)),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
