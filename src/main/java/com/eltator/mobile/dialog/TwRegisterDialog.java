/*
 * Registers an account with a user name and password and then logs the new account in directly.
 * onClick runs local checks in a fixed order and then posts the registration. The callback parses
 * the JSON reply, and when code is "200" it saves the credentials, hands the session to
 * TwLoginControl, fires registration analytics and the optional register listener, then removes
 * the login dialogs underneath before dismissing itself. Any other reply shows the server message,
 * if there is one, and leaves the dialog open.
 */
package com.eltator.mobile.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.mobile.EltaTorCallBackListener;
import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwHttpRequestCenter;
import com.eltator.mobile.TwLoginControl;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.haiwai.AppsFlyerControl;
import com.eltator.mobile.haiwai.FirebaseControl;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.net.model.LoginInfo;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.IsFastClickUtils;
import com.eltator.mobile.utils.SDKEventConstant;
import com.eltator.mobile.utils.UtilCom;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 注册账号, 成功后直接登录
 */
public class TwRegisterDialog extends BaseDialogFragment implements View.OnClickListener {
	private static final String TAG = "TwRegisterDialog";

	private EditText mRegisterAccount, mRegisterPassword, mRegisterPassword2;
	private Button mRegisterButton;
	private CheckBox isAngreement;// 是否同意协议
	private ImageView tw_sdk_back_iv;
	private TextView hideformterm_tv, platformterm_tv;

	@Override
	public String getLayoutId() {
		// 与游客升级共用同一布局
		return "tw_account_upgrade_dialog";
	}

	@Override
	public void initView(View view) {
		mRegisterAccount = (EditText) view.findViewById(UtilCom.getIdByName("id", "tw_account_register_account"));
		mRegisterPassword = (EditText) view.findViewById(UtilCom.getIdByName("id", "tw_account_register_password"));
		mRegisterPassword2 = (EditText) view.findViewById(UtilCom.getIdByName("id", "tw_account_register_password2"));
		mRegisterButton = (Button) view.findViewById(UtilCom.getIdByName("id", "tw_confirm_btn"));
		mRegisterButton.setText(UtilCom.getIdByName("string", "tw_register_btn"));
		mRegisterButton.setOnClickListener(this);
		isAngreement = (CheckBox) view.findViewById(UtilCom.getIdByName("id", "tw_account_register_is_agree"));
		tw_sdk_back_iv = (ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_sdk_back_iv"));
		tw_sdk_back_iv.setOnClickListener(this);
		hideformterm_tv = (TextView) view.findViewById(UtilCom.getIdByName("id", "hideformterm_tv"));
		platformterm_tv = (TextView) view.findViewById(UtilCom.getIdByName("id", "platformterm_tv"));
		hideformterm_tv.setOnClickListener(this);
		platformterm_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == tw_sdk_back_iv) {
			dismiss();
		} else if (view == hideformterm_tv) {
			// Both term links open the same text view; they differ only in the argument passed.
			TwControlCenter.getInstance().showBigTextCommon("2");
		} else if (view == platformterm_tv) {
			TwControlCenter.getInstance().showBigTextCommon("1");
		} else if (view == mRegisterButton) {
			// A second tap within 2000 ms is ignored, so a double tap does not post two
			// registrations.
			if (IsFastClickUtils.isFastClick(2000)) {
				return;
			}
			final String account = mRegisterAccount.getText().toString().trim();
			final String password = mRegisterPassword.getText().toString().trim();
			// Checks run in this order and stop at the first failure: agreement box, account of at
			// least 3 characters, non-empty password, matching confirmation, password of at least
			// 6 characters. For example, "ab" with any password fails on the account length before
			// the passwords are looked at.
			if (!isAngreement.isChecked()) {
				ToastUtils.toastShow(mContext, mContext.getString(UtilCom.getIdByName("string", "tw_aggre_auth")));
				return;
			}
			if (account.length() < 3) {
				ToastUtils.toastShow(mContext, mContext.getString(UtilCom.getIdByName("string", "tw_acount_check")));
				return;
			}
			// An empty password is caught here, so the later checks only see a non-empty first
			// password.
			if (TextUtils.isEmpty(password)) {
				ToastUtils.toastShow(mContext, mContext.getString(UtilCom.getIdByName("string", "tw_register_password")));
				return;
			}
			if (!password.equals(mRegisterPassword2.getText().toString().trim())) {
				ToastUtils.toastShow(mContext, UtilCom.getIdByName("string", "tw_register_pwd_dif"));
				return;
			}
			if (password.length() < 6) {
				ToastUtils.toastShow(mContext, UtilCom.getIdByName("string", "tw_pwd_length_tip"));
				return;
			}
			// The submit event is tracked once all local checks pass, before the server replies.
			TwControlCenter.getInstance().eventTrack(UtilCom.getInfo().getActivity(), SDKEventConstant.SDK_SUBMIT_REG);
			TwControlCenter.getInstance().showDialog();
			// 第三个参数作为type上送: 1 = 明文密码
			TwHttpRequestCenter.getInstance().doRegister(account, password, "1", new HttpRequestCallBack() {
				@Override
				public void httpRequestCallBackListener(String result) {
					Log.i(TAG, result);
					try {
						if (!TextUtils.isEmpty(result)) {
							JSONObject jsonObject = new JSONObject(result);
							// An empty reply, a reply with no code, or one that fails to parse
							// does nothing visible.
							if (!jsonObject.isNull("code")) {
								if ("200".equals(jsonObject.getString("code"))) {
									// data is read as a string and parsed again, which works
									// whether the server sends it as a nested object or as a JSON
									// string.
									JSONObject data = new JSONObject(jsonObject.getString("data"));
									String uname = data.getString("uname");
									LoginInfo loginInfo = new LoginInfo();
									// The saved login uses the user name returned by the server
									// with the password the player typed.
									loginInfo.setU(uname);
									loginInfo.setP(password);
									TwControlCenter.getInstance().updataLoginInfos(loginInfo);
									TwPlatform.getInstance().setLoginType(UtilCom.getInfo().getActivity(), "1");
									// The server's pwd and type are used when present; otherwise
									// the typed password and type "1" are used. uid and sessionid
									// are required: if either is missing, getString throws, the
									// catch below takes it, and nothing after this point runs.
									TwLoginControl.getInstance().loginSuccess(mContext, data.getString("uid"), uname,
											data.optString("pwd", password), data.getString("sessionid"), data.optString("type", "1"));

									HashMap params = new HashMap<>();
									params.put("registration_method", "account");
									FirebaseControl.getInstance().registerEvnet(params);
									AppsFlyerControl.getInstance().onTrackRegEvent(mContext);
									// The register listener is optional; message 0 carries no
									// data.
									if (EltaTorCallBackListener.mRegisterListener != null) {
										EltaTorCallBackListener.mRegisterListener.sendEmptyMessage(0);
									}

									// The login dialogs that led here are removed by their tags,
									// so none of them stays on screen after a successful
									// registration.
									TwControlCenter.getInstance().removeFragment(mContext, "twLoginDialog");
									TwControlCenter.getInstance().removeFragment(mContext, "TwLoginPlatDialog");
									TwControlCenter.getInstance().removeFragment(mContext, "DhpLoginAccountDialog");
									dismiss();
								} else if (!jsonObject.isNull("message")) {
									ToastUtils.toastShow(mContext, jsonObject.getString("message"));
								}
							}
						}
					} catch (Throwable e) {
						// Any exception in the callback is only printed; the dialog stays open and
						// no toast is shown.
						e.printStackTrace();
					}
				}
			});
		}
	}
}
