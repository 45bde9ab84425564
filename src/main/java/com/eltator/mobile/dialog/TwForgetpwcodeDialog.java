/*
 * Third step of password recovery. It reads uname, type and account from its arguments, shows
 * which address the code goes to, and lets the user request a code and then check it. Requests are
 * built with HttpParamsCommon and sent to a phone or email URL chosen by type, and replies go
 * through isSuccess. A successful check passes the arguments plus the entered code to
 * enterResetPasswordCenter.
 */
package com.eltator.mobile.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.mobile.HttpParamsCommon;
import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwHttpRequestCenter;
import com.eltator.mobile.net.service.BaseService;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.UtilCom;
import com.eltator.mobile.widget.CountDownTimerTextView;


/**
 * 忘记密码第三步: 发送验证码到邮箱/手机并校验
 */
public class TwForgetpwcodeDialog extends BaseDialogFragment implements View.OnClickListener {
	private ImageView tw_sdk_back_iv;
	private TextView tw_code_target_tv;
	private EditText tw_code_et;
	private CountDownTimerTextView tw_send_code_tv;
	private Button tw_confirm_btn;
	private String uname, type, account;

	@Override
	public String getLayoutId() {
		return "tw_forgetpw_code";
	}

	@Override
	public void initView(View view) {
		// Arguments are required: without a bundle the first getString fails.
		Bundle bundle = getArguments();
		uname = bundle.getString("uname");
		type = bundle.getString("type");
		account = bundle.getString("account");

		tw_sdk_back_iv = (ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_sdk_back_iv"));
		tw_code_target_tv = (TextView) view.findViewById(UtilCom.getIdByName("id", "tw_code_target_tv"));
		tw_code_et = (EditText) view.findViewById(UtilCom.getIdByName("id", "tw_code_et"));
		tw_send_code_tv = (CountDownTimerTextView) view.findViewById(UtilCom.getIdByName("id", "tw_send_code_tv"));
		tw_confirm_btn = (Button) view.findViewById(UtilCom.getIdByName("id", "tw_confirm_btn"));
		tw_sdk_back_iv.setOnClickListener(this);
		tw_send_code_tv.setOnClickListener(this);
		tw_confirm_btn.setOnClickListener(this);
		// The target line is formatted with the account passed from the choose step.
		tw_code_target_tv.setText(mContext.getString(UtilCom.getIdByName("string", "tw_code_target"), account));
		tw_send_code_tv.setText(UtilCom.getIdByName("string", "tw_confirm_text"));
	}

	@Override
	public void onClick(View view) {
		if (view == tw_sdk_back_iv) {
			dismiss();
		} else if (view == tw_send_code_tv) {
			TwControlCenter.getInstance().showDialog();
			// Shared by both send branches; only a successful reply starts the 60-second
			// countdown.
			HttpRequestCallBack callBack = new HttpRequestCallBack() {
				@Override
				public void httpRequestCallBackListener(String result) {
					if (isSuccess(result)) {
						tw_send_code_tv.startTimer(60 * 1000);
					}
				}
			};
			HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
			// The common params are created first, then uname and the target address are added on
			// top.
			httpParamsCommon.createCommonParams();
			httpParamsCommon.addParam("uname", uname);
			// Type "mobile" sends the account as phone; every other type, null included, sends it
			// as mail.
			if ("mobile".equals(type)) {
				httpParamsCommon.addParam("phone", account);
				TwHttpRequestCenter.getInstance().doRequestCommon(httpParamsCommon, BaseService.RESET_PHONE_CODE_URL, callBack);
			} else {
				httpParamsCommon.addParam("mail", account);
				TwHttpRequestCenter.getInstance().doRequestCommon(httpParamsCommon, BaseService.RESET_EMAIL_CODE_URL, callBack);
			}
		} else if (view == tw_confirm_btn) {
			final String code = tw_code_et.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				ToastUtils.toastShow(mContext, mContext.getString(UtilCom.getIdByName("string", "tw_code_null")));
				return;
			}
			TwControlCenter.getInstance().showDialog();
			HttpRequestCallBack callBack = new HttpRequestCallBack() {
				@Override
				public void httpRequestCallBackListener(String result) {
					if (isSuccess(result)) {
						// Copies the original arguments (uname, type, account) and adds code, so
						// the reset step gets all four keys.
						Bundle bundle = new Bundle(getArguments());
						bundle.putString("code", code);
						TwControlCenter.getInstance().enterResetPasswordCenter(mContext, bundle);
					}
				}
			};
			HttpParamsCommon httpParamsCommon = new HttpParamsCommon();
			httpParamsCommon.createCommonParams();
			httpParamsCommon.addParam("uname", uname);
			httpParamsCommon.addParam("code", code);
			// The check sends only uname and code; the chosen URL, not a parameter, tells phone
			// from email.
			TwHttpRequestCenter.getInstance().doRequestCommon(httpParamsCommon, "mobile".equals(type) ? BaseService.RESET_CHECK_PHONE_CODE_URL : BaseService.RESET_CHECK_EMAIL_CODE, callBack);
		}
	}

	@Override
	public void onDestroyView() {
		// Paired with startTimer above; this runs on every view teardown, whether or not a
		// countdown was started.
		tw_send_code_tv.destoryTimer();
		super.onDestroyView();
	}
}
