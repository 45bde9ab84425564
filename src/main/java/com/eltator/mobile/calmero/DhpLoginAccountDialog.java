/*
 * Dialog for signing in with an account name and password. initView fills the fields from the last
 * stored login. A tap on the login button checks the input, registers mHandler with TwLoginControl
 * and sends the login request. A code "200" response saves the credentials, reports success to
 * TwLoginControl and removes this fragment. mHandler turns the status codes it receives into a
 * return code for EltaTorCallBackListener.mOnLoginProcessListener and then unregisters itself. The
 * other buttons open password recovery or registration, or go back to login-method selection.
 */
package com.eltator.mobile.calmero;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.eltator.mobile.EltaTorCallBackListener;
import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwHttpRequestCenter;
import com.eltator.mobile.TwLoginControl;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.dialog.BaseDialogFragment;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.net.model.LoginInfo;
import com.eltator.mobile.utils.UtilCom;

import org.json.JSONObject;

/**
 * 普通账号登录dialog(由DhpLoginDialog进入)
 */
public class DhpLoginAccountDialog extends BaseDialogFragment implements View.OnClickListener {

	private static final String TAG = "DhpLoginAccountDialog";

	private EditText mAccount;
	private EditText mPassword;
	private Button mLoginButton;
	private Button tw_account_register_account;
	private ImageView tw_forgetpwd;
	private ImageView tw_sdk_back_iv;

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that builds the dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes other than -99 and -96, including -98, -97 and any unknown value, report -100.
			int returnCode = -100;
			switch (msg.what) {
			case -99:
				Toast.makeText(mContext, mContext.getString(UtilCom.getIdByName("string", "tw_network_error")), Toast.LENGTH_SHORT).show();
				returnCode = -3;
				break;
			case -98:
				Toast.makeText(mContext, mContext.getString(UtilCom.getIdByName("string", "tw_error_parameters")), Toast.LENGTH_SHORT).show();
				break;
			case -97:
				Toast.makeText(mContext, mContext.getString(UtilCom.getIdByName("string", "tw_input_form_error")), Toast.LENGTH_SHORT).show();
				break;
			case -96:
				// 登录成功
				dismiss();
				TwLoginControl.clearAllDialog();
				returnCode = 0;
				break;
			}
			// The handler is unregistered after any message, so one message ends the current login
			// attempt.
			TwLoginControl.setmHandler(null);
			// The process listener hears every outcome, including parameter and input errors
			// reported as -100.
			if (EltaTorCallBackListener.mOnLoginProcessListener != null) {
				EltaTorCallBackListener.mOnLoginProcessListener.sendEmptyMessage(returnCode);
			}
		}
	};

	/**
	 * 检查登录输入: 账号至少3位, 密码至少6位
	 */
	public boolean checkLoginInputText(String strName, String strPassword) {
		// Lengths count characters: "ab" is rejected, "abc" passes; a password needs at least six
		// characters.
		if ((strName == null) || (strName.length() < 3)) {
			Toast.makeText(mContext, mContext.getString(UtilCom.getIdByName("string", "tw_acount_check")), Toast.LENGTH_SHORT).show();
			return false;
		}
		if ((strPassword == null) || (strPassword.length() < 6)) {
			Toast.makeText(mContext, mContext.getString(UtilCom.getIdByName("string", "tw_password_null")), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	public String getLayoutId() {
		return "twdhp_login_account";
	}

	@Override
	public void initView(View rootView) {
		mAccount = (EditText) rootView.findViewById(UtilCom.getIdByName("id", "tw_account_login_account"));
		mPassword = (EditText) rootView.findViewById(UtilCom.getIdByName("id", "tw_account_login_password"));
		mLoginButton = (Button) rootView.findViewById(UtilCom.getIdByName("id", "tw_account_login_log"));
		tw_account_register_account = (Button) rootView.findViewById(UtilCom.getIdByName("id", "tw_account_register_account"));
		tw_forgetpwd = (ImageView) rootView.findViewById(UtilCom.getIdByName("id", "tw_forgetpwd"));
		tw_sdk_back_iv = (ImageView) rootView.findViewById(UtilCom.getIdByName("id", "tw_sdk_back_iv"));
		mLoginButton.setOnClickListener(this);
		tw_account_register_account.setOnClickListener(this);
		tw_forgetpwd.setOnClickListener(this);
		tw_sdk_back_iv.setOnClickListener(this);
		// The dialog cannot be closed with the back key; the back icon is the way out.
		setCancelable(false);

		// Prefills the account and password saved for the most recent login.
		LoginInfo lastLoginInfo = TwLoginControl.getLastLoginInfo(mContext, TwControlCenter.getInstance().getLoginInfos());
		mAccount.setText(lastLoginInfo.getU());
		mPassword.setText(lastLoginInfo.getP());
	}

	@Override
	public void onClick(View v) {
		if (v == mLoginButton) {
			final String account = mAccount.getText().toString();
			final String password = mPassword.getText().toString();
			if (!checkLoginInputText(account, password)) {
				return;
			}
			// Registered before the request so that status messages sent during this login reach
			// mHandler.
			TwLoginControl.setmHandler(mHandler);
			TwControlCenter.getInstance().showDialog();
			TwHttpRequestCenter.getInstance().doLogin(account, password, new HttpRequestCallBack() {
				@Override
				public void httpRequestCallBackListener(String result) {
					try {
						// An empty response, or one without a code field, changes nothing and
						// shows no message.
						if (!TextUtils.isEmpty(result)) {
							JSONObject jsonObject = new JSONObject(result);
							if (!jsonObject.isNull("code")) {
								// getString turns a numeric 200 into "200" too, so both a string
								// and a number code match.
								if ("200".equals(jsonObject.getString("code"))) {
									// getString on a nested object returns its JSON text, which is
									// parsed again here, so data may be either an object or a JSON
									// string.
									JSONObject data = new JSONObject(jsonObject.getString("data"));
									LoginInfo loginInfo = new LoginInfo();
									loginInfo.setU(data.getString("uname"));
									// Stores the password the user typed; the server's pwd field
									// goes only to loginSuccess.
									loginInfo.setP(password);
									TwControlCenter.getInstance().updataLoginInfos(loginInfo);
									TwPlatform.getInstance().setLoginType(UtilCom.getInfo().getActivity(), "1");
									TwLoginControl.getInstance().loginSuccess(mContext, data.getString("uid"), data.getString("uname"),
											data.getString("pwd"), data.getString("sessionid"), data.getString("type"));
									TwControlCenter.getInstance().removeFragment(mContext, "DhpLoginAccountDialog");
								} else if (!jsonObject.isNull("message")) {
									Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
								}
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});
			// Logged for every tap that passes input checks, before the server answers.
			TwControlCenter.getInstance().eventTrack(UtilCom.getInfo().getActivity(), "sdk_button_login");
		} else if (v == tw_forgetpwd) {
			Log.i(TAG, "onClick tw_forgetpwd");
			TwPlatform.getInstance().twEnterForgetPwdCenter(mContext);
		} else if (v == tw_account_register_account) {
			Log.i(TAG, "onClick tw_account_register_account");
			TwControlCenter.getInstance().register(mContext);
			TwControlCenter.getInstance().eventTrack(UtilCom.getInfo().getActivity(), "sdk_button_reg");
		} else if (v == tw_sdk_back_iv) {
			// 返回登录方式选择
			TwControlCenter.getInstance().showDhpLogin(mContext);
			// The method-selection screen is shown before this dialog closes.
			dismiss();
		}
	}
}
