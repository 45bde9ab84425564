/*
 * Change-password dialog for the user held in TwUserInfo. It checks the three fields locally and
 * sends the old and new password through TwHttpRequestCenter. On a "200" reply it saves the new
 * password into the stored preferences and login records, notifies the optional game listener and
 * closes. The reply is parsed inline in the same way as isSuccess, with the new password captured
 * from the click.
 */
package com.eltator.mobile.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.eltator.mobile.EltaTorCallBackListener;
import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwHttpRequestCenter;
import com.eltator.mobile.net.model.LoginInfo;
import com.eltator.mobile.net.status.TwUserInfo;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.mobile.utils.UtilCom;

import org.json.JSONObject;

/**
 * 修改当前账号的密码
 */
public class TwChangePsdDia extends BaseDialogFragment implements View.OnClickListener {
	private ImageView tw_sdk_back_iv;
	private EditText tw_old_pwd_et, tw_new_pwd_et, tw_new_pwd2_et;
	private Button tw_confirm_btn;

	@Override
	public String getLayoutId() {
		return "tw_change_psd";
	}

	@Override
	public void initView(View view) {
		tw_sdk_back_iv = (ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_sdk_back_iv"));
		tw_old_pwd_et = (EditText) view.findViewById(UtilCom.getIdByName("id", "tw_old_pwd_et"));
		tw_new_pwd_et = (EditText) view.findViewById(UtilCom.getIdByName("id", "tw_new_pwd_et"));
		tw_new_pwd2_et = (EditText) view.findViewById(UtilCom.getIdByName("id", "tw_new_pwd2_et"));
		tw_confirm_btn = (Button) view.findViewById(UtilCom.getIdByName("id", "tw_confirm_btn"));
		tw_sdk_back_iv.setOnClickListener(this);
		tw_confirm_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == tw_sdk_back_iv) {
			dismiss();
		} else if (view == tw_confirm_btn) {
			// Both passwords are trimmed, so leading or trailing spaces never count toward the
			// checks or the values sent.
			String pwd = tw_old_pwd_et.getText().toString().trim();
			final String newpwd = tw_new_pwd_et.getText().toString().trim();
			if (TextUtils.isEmpty(pwd)) {
				ToastUtils.toastShow(mContext, mContext.getString(UtilCom.getIdByName("string", "tw_password_null")));
				return;
			}
			// Only the new password is length-checked: at least 6 characters after trimming, so
			// "abc12" is rejected. The old one only has to be non-empty.
			if (newpwd.length() < 6) {
				ToastUtils.toastShow(mContext, UtilCom.getIdByName("string", "tw_pwd_length_tip"));
				return;
			}
			// The confirmation must equal the new password after the same trim.
			if (!newpwd.equals(tw_new_pwd2_et.getText().toString().trim())) {
				ToastUtils.toastShow(mContext, UtilCom.getIdByName("string", "tw_register_pwd_dif"));
				return;
			}
			final String uname = TwUserInfo.getInstance().getUserName();
			TwControlCenter.getInstance().showDialog();
			TwHttpRequestCenter.getInstance().doChangePsdPwd(uname, pwd, newpwd, new HttpRequestCallBack() {
				@Override
				public void httpRequestCallBackListener(String result) {
					try {
						if (!TextUtils.isEmpty(result)) {
							JSONObject jsonObject = new JSONObject(result);
							if (!jsonObject.isNull("message")) {
								ToastUtils.toastShow(mContext, jsonObject.getString("message"));
							}
							// A reply without code "200" leaves the dialog open for another try;
							// any message has already been toasted.
							if (!jsonObject.isNull("code") && "200".equals(jsonObject.getString("code"))) {
								// The stored password, the saved login record and the
								// visitor-account check all get the new password before the
								// listener is told and the dialog closes.
								ImageUtils.setSharePreferences(mContext, "eltator_password", newpwd);
								LoginInfo loginInfo = new LoginInfo();
								loginInfo.setU(uname);
								loginInfo.setP(newpwd);
								TwControlCenter.getInstance().updataLoginInfos(loginInfo);
								TwControlCenter.getInstance().isVisitorAccountModify(loginInfo);
								// The game-side listener is optional; it receives message 0 only
								// on success.
								if (EltaTorCallBackListener.mChangePasswordListener != null) {
									EltaTorCallBackListener.mChangePasswordListener.sendEmptyMessage(0);
								}
								dismiss();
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
