/*
 * Shows the account-password login form and runs the login request. Account and password come from
 * the fields, from setAccountText and setPasswordText, or from the "account" and "pwd" arguments
 * when both are present. A valid click registers mHandler with TwLoginControl and sends doLogin.
 * On success the callback reports to TwLoginControl and removes both login dialogs. mHandler turns
 * result codes into toasts and a login state for the app's login-process listener, then clears the
 * login flags and the registration.
 */
package com.eltator.mobile.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.EltaTorCallBackListener;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwHttpRequestCenter;
import com.eltator.mobile.TwLoginControl;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.net.model.LoginInfo;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.UtilCom;

import java.util.List;

import org.json.JSONObject;

/**
 * 登录信息
 */
public class TwLoginPlatDialog extends BaseDialogFragment implements View.OnClickListener {
	private static final String TAG = "TwLoginPlatDialog";
	private static TwLoginPlatDialog instance;

	/**
	 * isInput records whether the password was changed since the view was built; isLogining is
	 * true from a login click until a response or handler message arrives.
	 */
	private boolean isInput = false;
	private boolean isLogining = false;
	private boolean isShow = false;

	private EditText mAccount;
	private EditText mPassword;
	private Button mLoginButton;
	private ImageView mLoginMore;
	private ImageView iv_closed;
	private ImageView mDeletePassword;
	private LinearLayout mLayout;
	private String mAccountText;
	private String mPasswordText;
	private ViewGroup.LayoutParams mLayoutParams;
	/**
	 * The list is static, so setList shares it across every instance of this dialog.
	 */
	private static List<LoginInfo> mLoginInfoList;
	private ListView mListView;
	/**
	 * Snapshot of the password field taken in initView, compared on login to set isInput.
	 */
	private String mCurrPassword = "";
	
	private ImageView tw_forgetpwd;//忘记密码
	private Button tw_account_register_account;//注册
	private CheckBox select_remember;
	
	private ImageView tw_fb_btn;//fb login
	private ImageView tw_google_btn;//google login
	private ImageView tw_visitor_btn;//visitor login

	private LinearLayout scrollToInput;

	/**
	 * Message codes map to a login state for the listener: -99 gives -3 (network error), -96 gives
	 * 0 and closes every login dialog, and -97, -98 and any other code leave -100.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String strTitle;
			int loginState = -100;
			switch (msg.what) {
			case -97:
				strTitle = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_input_form_error"));
				ToastUtils.toastShow(mContext, strTitle);
				break;

			case -99:
				strTitle = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_network_error"));
				ToastUtils.toastShow(mContext, strTitle);
				loginState = -3;
				break;

			case -96:
				// Relies on the static instance that initView assigns.
				instance.dismiss(); // 关闭登录界面
				TwLoginControl.clearAllDialog();
				loginState = 0;
				break;

			case -98:
				strTitle = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_error_parameters"));
				ToastUtils.toastShow(mContext, strTitle);
				break;

			default:
				break;
			}
			// Each message ends the attempt: the flag is reset and TwLoginControl stops pointing
			// at this handler.
			isLogining = false;
			TwLoginControl.setmHandler(null);
			if (EltaTorCallBackListener.mOnLoginProcessListener != null) {
				EltaTorCallBackListener.mOnLoginProcessListener.sendEmptyMessage(loginState);
			}
		}
	};

	/**
	 * The account needs at least 3 characters and the password at least 6; for example "ab" and
	 * "123456" fail on the account and show its toast.
	 */
	public boolean checkLoginInputText(String acount, String password) {
		if (acount == null || acount.length() < 3) {
			String strTitle = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_acount_check"));
			ToastUtils.toastShow(mContext, strTitle);
			return false;
		} else if (password == null || password.length() < 6) {
			String strTitle = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_password_null"));
			ToastUtils.toastShow(mContext, strTitle);
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * 获取单例
	 */
	public static TwLoginPlatDialog getInstance() {
		return instance;
	}

	@Override
	public String getLayoutId() {
		return "tw_login_member";
	}

	@Override
	public void initView(View view) {
		instance = this;
		mAccount = view.findViewById(UtilCom.getIdByName("id", "tw_account_login_account"));
		mPassword = view.findViewById(UtilCom.getIdByName("id", "tw_account_login_password"));
		mLoginButton = view.findViewById(UtilCom.getIdByName("id", "tw_account_login_log"));
		mLoginButton.setOnClickListener(this);
		mLoginMore = view.findViewById(UtilCom.getIdByName("id", "tw_account_login_more"));
		iv_closed = view.findViewById(UtilCom.getIdByName("id", "iv_closed"));
		if (iv_closed != null) {
			iv_closed.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		mLoginMore.setOnClickListener(this);
		mLayout = view.findViewById(UtilCom.getIdByName("id", "tw_account_layout"));

		mAccount.setText(mAccountText);
		mPassword.setText(mPasswordText);
		
		mDeletePassword = view.findViewById(UtilCom.getIdByName("id", "tw_login_del_password"));
		mDeletePassword.setOnClickListener(this);
		mCurrPassword = mPassword.getText().toString();
		
		tw_forgetpwd = view.findViewById(UtilCom.getIdByName("id", "tw_forgetpwd"));
		select_remember =  view.findViewById(UtilCom.getIdByName("id", "select_remember"));
		tw_account_register_account =  view.findViewById(UtilCom.getIdByName("id", "tw_account_register_account"));
		
		tw_fb_btn = view.findViewById(UtilCom.getIdByName("id", "tw_fb_btn"));
		tw_google_btn = view.findViewById(UtilCom.getIdByName("id", "tw_google_btn"));
		tw_visitor_btn = view.findViewById(UtilCom.getIdByName("id", "tw_visitor_btn"));

		tw_forgetpwd.setOnClickListener(this);
		tw_account_register_account.setOnClickListener(this);
		
		tw_fb_btn.setOnClickListener(this);
		tw_google_btn.setOnClickListener(this);
		tw_visitor_btn.setOnClickListener(this);
		
		scrollToInput =  view.findViewById(UtilCom.getIdByName("id", "tw_pwd_layout"));
		// Back press and outside taps cannot close the form; only the close button or a successful
		// login removes it.
		setCancelable(false);
		
		// getArguments() must return a Bundle. Prefill happens only when both "account" and "pwd"
		// are non-empty.
		Bundle bundle =getArguments();
		if(TextUtils.isEmpty(bundle.getString("account"))||TextUtils.isEmpty(bundle.getString("pwd"))){
			// 参数不全时不自动填充账号密码
		}else{
			this.setAccountText(bundle.getString("account"));
			this.setPasswordText(bundle.getString("pwd"));
		}

	}
	
	@Override
	public void onClick(View v) {
		if (v == mLoginButton) {
			isLogining = true;
			String acount = mAccount.getText().toString();
			String password = mPassword.getText().toString();
			// An unchanged password, such as one prefilled earlier, leaves isInput false; any edit
			// sets it true.
			if (mCurrPassword.equals(password)) {
				isInput = false;
			} else {
				isInput = true;
			}
			if (checkLoginInputText(acount, password)) {
				// The handler is registered before the request so TwLoginControl can post result
				// codes to it; handleMessage clears the registration.
				TwLoginControl.setmHandler(mHandler);
				TwControlCenter.getInstance().showDialog();
				TwHttpRequestCenter.getInstance().doLogin(acount, password, new HttpRequestCallBack() {
					@Override
					public void httpRequestCallBackListener(String result) {
						isLogining = false;
						try {
							if (!TextUtils.isEmpty(result)) {
								JSONObject jsonPlat = new JSONObject(result);
								if (!jsonPlat.isNull("code")) {
									String code = jsonPlat.getString("code");
									if ("200".equals(code)) {
										jsonPlat = new JSONObject(jsonPlat.getString("data"));
										LoginInfo loginInfo = new LoginInfo();
										loginInfo.setU(jsonPlat.getString("uname"));
										TwControlCenter.getInstance().updataLoginInfos(loginInfo);
										// The login type is always stored as "1", while
										// loginSuccess still gets the server's "type".
										TwPlatform.getInstance().setLoginType(UtilCom.getInfo().getActivity(), "1"); // 记录当前帐号是普通登录还是平台登录
										TwLoginControl.getInstance().loginSuccess(mContext, jsonPlat.getString("uid"), jsonPlat.getString("uname"),
												jsonPlat.getString("pwd"), jsonPlat.getString("sessionid"), jsonPlat.getString("type"));
										// Both this form and the first selection dialog are
										// removed by their tags after a successful login.
										TwControlCenter.getInstance().removeFragment(mContext, "TwLoginPlatDialog");
										TwControlCenter.getInstance().removeFragment(mContext, "twLoginDialog");
									} else {
										if (!jsonPlat.isNull("message")) {
											ToastUtils.toastShow(mContext, jsonPlat.getString("message"));
										}
									}
								}
							}
							
						} catch (Throwable e) {
							e.printStackTrace();
							
						}
					}
					
				});
				// The login button event is tracked once input passes validation, before any
				// response arrives.
				TwControlCenter.getInstance().eventTrack(UtilCom.getInfo().getActivity(), "sdk_button_login");
			} else {
				isLogining = false;
			}
		}  else if (v == mLoginMore) {
			// 更多账号按钮暂无操作
		} else if (v == mDeletePassword) {
			// 删除密码并隐藏删除密码按钮
			mPassword.setText("");
			// The delete button hides itself after clearing the password.
			mDeletePassword.setVisibility(View.GONE);
		} else if(v == tw_forgetpwd){
			Log.i(TAG, "onClick tw_forgetpwd");
			TwPlatform.getInstance().twEnterForgetPwdCenter(mContext);
		} else if(v == tw_account_register_account){
			Log.i(TAG, "onClick tw_account_register_account");
			TwControlCenter.getInstance().register(mContext);
			TwControlCenter.getInstance().eventTrack(UtilCom.getInfo().getActivity(), "sdk_button_reg");
		}else {
			Log.i(TAG, "onClick default");
		}
		
	}

	public void setIsInput(boolean isInput) {
		this.isInput = isInput;
	}

	/**
	 * A null value is ignored. The text is kept so initView can apply it if the views do not exist
	 * yet, and is written at once if they do.
	 */
	public void setAccountText(String accountText) {
		if(accountText == null) {
			return;
		}
		mAccountText = accountText;
		
		if (mAccount != null) {
			mAccount.setText(accountText);
		}
	}

	public void setPasswordText(String passwordText) {
		if(passwordText ==null) {
			return;
		}
		mPasswordText = passwordText;
		if (mPassword != null) {
			mPassword.setText(passwordText);
		}
	}

	public void setViewSize(ViewGroup.LayoutParams mLayoutParams) {
		this.mLayoutParams = mLayoutParams;
	}

	// 设置登录信息
	public static void setList(List<LoginInfo> infos) {
		// Replaces the shared list of saved logins for all instances.
		mLoginInfoList = infos;
	}
	
}
