/*
 * Shows the player's account and sends each button to its account, binding, support, gift or
 * switch flow. initView stores the shown dialog in defaultInstance. setAccountView reads
 * TwUserInfo to fill the account line and decide which buttons are visible, and it can be called
 * again from outside to refresh the view. onDestroyView clears the static reference only if it
 * still points to this dialog.
 */
package com.eltator.mobile.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.net.status.TwBaseInfo;
import com.eltator.mobile.net.status.TwUserInfo;
import com.eltator.mobile.utils.UtilCom;

/**
 * 用户中心: 账号信息, 游客升级, 修改密码, 绑定邮箱/手机/Google/Facebook, 客服, 礼包, 切换账号
 */
public class TwUserCenterDialog extends BaseDialogFragment implements View.OnClickListener {
	/**
	 * 显示中的用户中心, 游客升级成功后用来刷新账号信息
	 */
	public static TwUserCenterDialog defaultInstance;

	private ImageView tw_sdk_back_iv;
	private TextView tw_uc_account_tv;
	private Button tw_uc_upgrade_btn, tw_uc_changepwd_btn, tw_uc_email_btn, tw_uc_mobile_btn,
			tw_uc_google_btn, tw_uc_fb_btn, tw_uc_kefu_btn, tw_uc_gift_btn, tw_uc_switch_btn;

	@Override
	public String getLayoutId() {
		return "tw_user_center";
	}

	@Override
	public void initView(View view) {
		defaultInstance = this;
		tw_sdk_back_iv = (ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_sdk_back_iv"));
		tw_uc_account_tv = (TextView) view.findViewById(UtilCom.getIdByName("id", "tw_uc_account_tv"));
		// Each button is found and given this dialog as its click listener; the back image is
		// wired separately below.
		tw_uc_upgrade_btn = findButton(view, "tw_uc_upgrade_btn");
		tw_uc_changepwd_btn = findButton(view, "tw_uc_changepwd_btn");
		tw_uc_email_btn = findButton(view, "tw_uc_email_btn");
		tw_uc_mobile_btn = findButton(view, "tw_uc_mobile_btn");
		tw_uc_google_btn = findButton(view, "tw_uc_google_btn");
		tw_uc_fb_btn = findButton(view, "tw_uc_fb_btn");
		tw_uc_kefu_btn = findButton(view, "tw_uc_kefu_btn");
		tw_uc_gift_btn = findButton(view, "tw_uc_gift_btn");
		tw_uc_switch_btn = findButton(view, "tw_uc_switch_btn");
		tw_sdk_back_iv.setOnClickListener(this);
		// For these two store values the Facebook binding button is hidden. Apart from that and
		// the two buttons set in setAccountView, every button stays as the layout defines it.
		if ("huawei".equals(TwBaseInfo.gAppStore) || "onestore".equals(TwBaseInfo.gAppStore)) {
			tw_uc_fb_btn.setVisibility(View.GONE);
		}
		setAccountView();
	}

	/**
	 * Returns the button so the caller can keep it in a field for the identity checks in onClick.
	 */
	private Button findButton(View view, String name) {
		Button button = (Button) view.findViewById(UtilCom.getIdByName("id", name));
		button.setOnClickListener(this);
		return button;
	}

	/**
	 * 刷新账号信息: 游客账号(type 2)才显示升级入口, 第三方账号没有密码可改
	 */
	public void setAccountView() {
		// initView must have run first, because the views used here are only assigned there.
		String userName = TwUserInfo.getInstance().getUserName();
		String uid = TwUserInfo.getInstance().getUid();
		// The account string resource is a format string filled with the user name, then the uid.
		tw_uc_account_tv.setText(mContext.getString(UtilCom.getIdByName("string", "tw_uc_account"), userName, uid));
		tw_uc_upgrade_btn.setVisibility("2".equals(TwUserInfo.getInstance().getType()) ? View.VISIBLE : View.GONE);
		// A third-party account is recognised by a user name equal to the prefix plus the uid.
		// With uid "123", the name "google123" or "fb123" hides the password button, but
		// "player123" does not.
		boolean isThird = ("google" + uid).equals(userName) || ("fb" + uid).equals(userName);
		tw_uc_changepwd_btn.setVisibility(isThird ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		if (view == tw_sdk_back_iv) {
			dismiss();
		} else if (view == tw_uc_upgrade_btn) {
			TwPlatform.getInstance().showPlatAccount(mContext);
		} else if (view == tw_uc_changepwd_btn) {
			TwControlCenter.getInstance().enterChangePsdCenter(mContext);
		} else if (view == tw_uc_email_btn) {
			TwControlCenter.getInstance().enterBindEmailCenter(mContext);
		} else if (view == tw_uc_mobile_btn) {
			TwControlCenter.getInstance().enterBindMobileCenter(mContext);
		} else if (view == tw_uc_google_btn) {
			TwPlatform.getInstance().bindGoogle(mContext);
		} else if (view == tw_uc_fb_btn) {
			TwPlatform.getInstance().bindFaceBook(mContext);
		} else if (view == tw_uc_kefu_btn) {
			TwPlatform.getInstance().showCustomerService(mContext);
		} else if (view == tw_uc_gift_btn) {
			TwControlCenter.getInstance().showGiftCenter();
		} else if (view == tw_uc_switch_btn) {
			// The dialog is dismissed before the switch starts, so the user center is gone while
			// the switch flow runs.
			dismiss();
			TwPlatform.getInstance().switchAccount(mContext);
		}
	}

	@Override
	public void onDestroyView() {
		// This check keeps a newer user center, already stored in defaultInstance, from being
		// cleared when an older one is destroyed.
		if (defaultInstance == this) {
			defaultInstance = null;
		}
		super.onDestroyView();
	}
}
