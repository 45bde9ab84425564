/*
 * Second step of password recovery. It shows one button per bound contact from the "uname",
 * "email" and "mobile" arguments, and the tapped button opens the code step with the user name,
 * the contact type and its address.
 */
package com.eltator.mobile.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.utils.UtilCom;

/**
 * 忘记密码第二步: 选择用邮箱还是手机接收验证码, 未绑定的方式不显示
 */
public class TwForgetpwchooseDialog extends BaseDialogFragment implements View.OnClickListener {
	private Button tw_choose_email_btn, tw_choose_phone_btn;
	private ImageView tw_sdk_back_iv;
	private String uname, email, mobile;

	@Override
	public String getLayoutId() {
		return "tw_forgetpw_choose";
	}

	@Override
	public void initView(View view) {
		// Arguments are required: without a bundle the first getString fails.
		Bundle bundle = getArguments();
		uname = bundle.getString("uname");
		email = bundle.getString("email");
		mobile = bundle.getString("mobile");

		tw_sdk_back_iv = (ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_sdk_back_iv"));
		tw_choose_email_btn = (Button) view.findViewById(UtilCom.getIdByName("id", "tw_choose_email_btn"));
		tw_choose_phone_btn = (Button) view.findViewById(UtilCom.getIdByName("id", "tw_choose_phone_btn"));
		tw_sdk_back_iv.setOnClickListener(this);
		tw_choose_email_btn.setOnClickListener(this);
		tw_choose_phone_btn.setOnClickListener(this);
		tw_choose_email_btn.setText(mContext.getString(UtilCom.getIdByName("string", "tw_choose_email"), email));
		tw_choose_phone_btn.setText(mContext.getString(UtilCom.getIdByName("string", "tw_choose_phone"), mobile));
		// A null or empty contact hides its button, so only bound contacts can be chosen; the text
		// is still formatted first.
		tw_choose_email_btn.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);
		tw_choose_phone_btn.setVisibility(TextUtils.isEmpty(mobile) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		if (view == tw_sdk_back_iv) {
			dismiss();
		} else if (view == tw_choose_email_btn) {
			enterCode("email", email);
		} else if (view == tw_choose_phone_btn) {
			enterCode("mobile", mobile);
		}
	}

	/**
	 * 进入验证码界面, type为email或mobile, account为接收验证码的邮箱/手机
	 */
	private void enterCode(String type, String account) {
		// TwForgetpwcodeDialog reads these three keys; there, type "mobile" takes the phone path
		// and any other value the email path.
		Bundle bundle = new Bundle();
		bundle.putString("uname", uname);
		bundle.putString("type", type);
		bundle.putString("account", account);
		TwControlCenter.getInstance().enterForgetPwcodeCenter(mContext, bundle);
	}
}
