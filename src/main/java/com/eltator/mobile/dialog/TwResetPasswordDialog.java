/*
 * Sets a new password as the last step of password recovery; the request carries only the new
 * password. On a "200" reply, resetSuccess updates the stored credentials for the user name passed
 * in the arguments, fills the login dialog if it is open, and closes the earlier recovery dialogs
 * and this one. The dialog must be shown with an arguments bundle containing "uname".
 */
package com.eltator.mobile.dialog;

import android.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwHttpRequestCenter;
import com.eltator.mobile.calmero.QhLoginDialog;
import com.eltator.mobile.net.model.LoginInfo;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.UtilCom;

import org.json.JSONObject;

/**
 * 忘记密码最后一步: 设置新密码(服务器按验证码校验时的会话确定账号)
 */
public class TwResetPasswordDialog extends BaseDialogFragment implements View.OnClickListener {
	private ImageView tw_sdk_back_iv;
	private EditText tw_new_pwd_et, tw_new_pwd2_et;
	private Button tw_confirm_btn;

	@Override
	public String getLayoutId() {
		return "tw_reset_password";
	}

	@Override
	public void initView(View view) {
		tw_sdk_back_iv = (ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_sdk_back_iv"));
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
			final String newpwd = tw_new_pwd_et.getText().toString().trim();
			// Length is checked before the match, so a short password gets the length tip even
			// when the two fields differ.
			if (newpwd.length() < 6) {
				ToastUtils.toastShow(mContext, UtilCom.getIdByName("string", "tw_pwd_length_tip"));
				return;
			}
			if (!newpwd.equals(tw_new_pwd2_et.getText().toString().trim())) {
				ToastUtils.toastShow(mContext, UtilCom.getIdByName("string", "tw_register_pwd_dif"));
				return;
			}
			TwControlCenter.getInstance().showDialog();
			TwHttpRequestCenter.getInstance().doForgetPwMailReset(newpwd, new HttpRequestCallBack() {
				@Override
				public void httpRequestCallBackListener(String result) {
					try {
						if (!TextUtils.isEmpty(result)) {
							JSONObject jsonObject = new JSONObject(result);
							// The server message is shown on success and failure alike, before the
							// code is looked at.
							if (!jsonObject.isNull("message")) {
								ToastUtils.toastShow(mContext, jsonObject.getString("message"));
							}
							if (!jsonObject.isNull("code") && "200".equals(jsonObject.getString("code"))) {
								// newpwd is the trimmed value checked above, so leading or
								// trailing spaces typed by the player are never saved.
								resetSuccess(getArguments().getString("uname"), newpwd);
							}
						}
					} catch (Throwable e) {
						// A parse error is only printed, and the dialog stays open.
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 更新保存的账号密码, 把新密码填入登录框, 关闭找回密码的所有界面
	 */
	private void resetSuccess(String uname, String newpwd) {
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setU(uname);
		loginInfo.setP(newpwd);
		TwControlCenter.getInstance().updataLoginInfos(loginInfo);
		// The same record is passed to isVisitorAccountModify after the saved login list has been
		// updated.
		TwControlCenter.getInstance().isVisitorAccountModify(loginInfo);

		Fragment loginDialog = mContext.getFragmentManager().findFragmentByTag("twLoginDialog");
		// The login dialog is found by tag and filled only if it is a QhLoginDialog; any other
		// fragment under that tag, or none, is left alone, and the stored credentials are updated
		// either way.
		if (loginDialog instanceof QhLoginDialog) {
			((QhLoginDialog) loginDialog).setAccountText(uname);
			((QhLoginDialog) loginDialog).setPasswordText(newpwd);
		}
		// The three recovery dialogs are removed by tag before this one dismisses itself, so none
		// of the recovery steps stays on screen.
		TwControlCenter.getInstance().removeFragment(mContext, "forgetpwaccountDialog");
		TwControlCenter.getInstance().removeFragment(mContext, "forgetpwchooseDialog");
		TwControlCenter.getInstance().removeFragment(mContext, "forgetpwcodeDialog");
		dismiss();
	}
}
