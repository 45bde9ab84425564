/*
 * First step of password recovery. The user types an account name, the server is asked which email
 * and phone are bound to it, and when at least one is bound the flow moves on through
 * enterForgetPwChooseCenter. The reply is parsed inline rather than with isSuccess so that its
 * data object can be read.
 */
package com.eltator.mobile.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwHttpRequestCenter;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.UtilCom;

import org.json.JSONObject;

/**
 * 忘记密码第一步: 输入账号, 查询账号绑定的邮箱和手机
 */
public class TwForgetpwAccountDialog extends BaseDialogFragment implements View.OnClickListener {
	private EditText tw_forget_account_et;
	private Button tw_confirm_btn;
	private ImageView tw_sdk_back_iv;

	@Override
	public String getLayoutId() {
		return "tw_forgetpw_account";
	}

	@Override
	public void initView(View view) {
		tw_forget_account_et = (EditText) view.findViewById(UtilCom.getIdByName("id", "tw_forget_account_et"));
		tw_confirm_btn = (Button) view.findViewById(UtilCom.getIdByName("id", "tw_confirm_btn"));
		tw_sdk_back_iv = (ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_sdk_back_iv"));
		tw_confirm_btn.setOnClickListener(this);
		tw_sdk_back_iv.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == tw_sdk_back_iv) {
			dismiss();
		} else if (view == tw_confirm_btn) {
			final String uname = tw_forget_account_et.getText().toString().trim();
			// Names shorter than 3 characters after trimming, such as "ab", are rejected locally.
			if (uname.length() < 3) {
				ToastUtils.toastShow(mContext, mContext.getString(UtilCom.getIdByName("string", "tw_acount_check")));
				return;
			}
			TwControlCenter.getInstance().showDialog();
			TwHttpRequestCenter.getInstance().doForgetPwAccount(uname, new HttpRequestCallBack() {
				@Override
				public void httpRequestCallBackListener(String result) {
					try {
						if (!TextUtils.isEmpty(result)) {
							JSONObject jsonObject = new JSONObject(result);
							if (!jsonObject.isNull("code")) {
								if ("200".equals(jsonObject.getString("code"))) {
									// data is read as a string and parsed again, so it must hold a
									// JSON object; a missing data field throws, and the catch
									// below takes it.
									JSONObject data = new JSONObject(jsonObject.getString("data"));
									String email = data.optString("email");
									String mobile = data.optString("mobile");
									// optString turns missing fields into empty strings, so the
									// user is told nothing is bound only when both are absent or
									// empty.
									if (TextUtils.isEmpty(email) && TextUtils.isEmpty(mobile)) {
										ToastUtils.toastShow(mContext, mContext.getString(UtilCom.getIdByName("string", "tw_no_bind_info")));
									} else {
										TwControlCenter.getInstance().enterForgetPwChooseCenter(mContext, uname, email, mobile);
									}
								} else if (!jsonObject.isNull("message")) {
									// Unlike isSuccess, the server message is toasted only on
									// failure; a reply without code is silently ignored.
									ToastUtils.toastShow(mContext, jsonObject.getString("message"));
								}
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
