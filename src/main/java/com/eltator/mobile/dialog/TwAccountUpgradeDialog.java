/*
 * Lets the current user turn their account into a named account with a password. initView binds
 * the fields and listeners, and onClick checks the input before sending doAccountUpgrade with the
 * uid held by TwUserInfo. On a 200 reply, the account and the server's pwd value are saved to
 * shared preferences, TwUserInfo switches to the new name and type "1", and the user center view
 * is refreshed. What happens next depends on the SDK subject. For TW_DHC_SUBJECT a fresh login
 * replaces the session in TwUserInfo before the login callback fires; otherwise the SDK logs out
 * and reopens the platform login with the new credentials.
 */
package com.eltator.mobile.dialog;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwHttpRequestCenter;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.haiwai.AppsFlyerControl;
import com.eltator.mobile.haiwai.FaceBookControl;
import com.eltator.mobile.haiwai.TwCallBack;
import com.eltator.mobile.net.model.LoginInfo;
import com.eltator.mobile.net.status.TwBaseInfo;
import com.eltator.mobile.net.status.TwUserInfo;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.DealTouchDelegate;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.mobile.utils.IsFastClickUtils;
import com.eltator.mobile.utils.UtilCom;

import org.json.JSONException;
import org.json.JSONObject;

public class TwAccountUpgradeDialog  extends  BaseDialogFragment implements View.OnClickListener  {
	private  String  TAG="TwAccountUpgradeDialog";

	private EditText mRegisterAccount, mRegisterPassword, mRegisterPassword2;
	private Button mRegisterButton;
	private CheckBox isAngreement;// 是否同意协议
	/**
	 * Text put into the account field when the view is built; it starts empty.
	 */
	private CharSequence mAccountText = "";

	/**
	 * The response callbacks read these fields rather than the text boxes, so a later click that
	 * overwrites them also changes what a pending callback stores and sends.
	 */
	protected String mAccount = "";
	protected String mPassword = "";
	
	private TextView hideformterm_tv, platformterm_tv;

	@Override
	public String getLayoutId() {
		return "tw_account_upgrade_dialog";
	}

	/**
	 * Views are found by resource name through UtilCom.getIdByName, so each name must exist in the
	 * layout or findViewById returns null and the calls that follow fail.
	 */
	@Override
	public void initView(View view) {

		mRegisterAccount = (EditText) view
				.findViewById(UtilCom.getIdByName("id", "tw_account_register_account"));
		mRegisterPassword = (EditText) view
				.findViewById(UtilCom.getIdByName("id", "tw_account_register_password"));
		mRegisterPassword2 = (EditText) view
				.findViewById(UtilCom.getIdByName("id", "tw_account_register_password2"));
		
		mRegisterAccount.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		mRegisterPassword.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		mRegisterPassword2.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		
		mRegisterButton = (Button) view.findViewById(UtilCom.getIdByName("id", "tw_confirm_btn"));
		mRegisterButton.setOnClickListener(this);
		mRegisterAccount.setText(mAccountText);
		
		// This is only an early hint when the field loses focus, and submit checks length again.
		// It counts untrimmed text while submit counts trimmed text, so "abcde " passes here but
		// fails on submit.
		mRegisterPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	         public void onFocusChange(View v, boolean hasFocus) {
	             if(!hasFocus){
	            	 if(mRegisterPassword.getText().toString().length() < 6){
	            		 String content = UtilCom.getInfo().getCtx().getString(UtilCom.getIdByName("string", "tw_pwd_length_tip"));
	            		 ToastUtils.toastShow(UtilCom.getInfo().getCtx(), content);
	            	 }
	             }
	         }
	    });
		
		mRegisterPassword2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	         public void onFocusChange(View v, boolean hasFocus) {
	             if(!hasFocus){
	            	 if(mRegisterPassword2.getText().toString().length() < 6){
	            		 String content = UtilCom.getInfo().getCtx().getString(UtilCom.getIdByName("string", "tw_pwd_length_tip"));
	            		 ToastUtils.toastShow(UtilCom.getInfo().getCtx(), content);
	            	 }
	             }
	         }
	    });

		isAngreement =  (CheckBox) view.findViewById(UtilCom.getIdByName("id", "tw_account_register_is_agree"));
		isAngreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});

		tw_sdk_back_iv = (ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_sdk_back_iv"));
		// Enlarges the back icon's touch area by 10 through DealTouchDelegate, because the icon
		// itself is small to hit.
		DealTouchDelegate.expandViewTouchDelegateCom(tw_sdk_back_iv, 10);
		tw_sdk_back_iv.setOnClickListener(this);
		
		hideformterm_tv = (TextView) view.findViewById(UtilCom.getIdByName("id", "hideformterm_tv"));
		platformterm_tv = (TextView) view.findViewById(UtilCom.getIdByName("id", "platformterm_tv"));
		
		// The two term links differ only in the argument passed to showBigTextCommon.
		hideformterm_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TwControlCenter.getInstance().showBigTextCommon("2");
			}
		});
		
		platformterm_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TwControlCenter.getInstance().showBigTextCommon("1");
			}
		});
	}
	
	
	ImageView tw_sdk_back_iv;

	/**
	 * Only the confirm button and the back icon are handled; clicks from any other view do
	 * nothing.
	 */
	@Override
	public void onClick(View view) {
		if (mRegisterButton == view) {
			// Drops a tap when IsFastClickUtils reports it inside its 2000 window, so repeated
			// taps don't send a second upgrade request.
			if (IsFastClickUtils.isFastClick(2000)) {
				Log.e(TAG, "多次点击，返回...................");
				return;
			}
			String toastStr = "";
			// Checks run in a fixed order and stop at the first failure with one toast: agreement
			// box, empty account, empty first password, empty second password, passwords that
			// differ after trim, then length under 6 after trim.
			if (!isAngreement.isChecked()) {
				toastStr = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_aggre_auth"));
				ToastUtils.toastShow(mContext,toastStr);
				return;
			}
			if (TextUtils.isEmpty(mRegisterAccount.getText().toString())) {
				toastStr = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_register_placehoder"));
				ToastUtils.toastShow(mContext,toastStr);
				return;
			}
			if (TextUtils.isEmpty(mRegisterPassword.getText().toString())) {
				toastStr = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_register_password"));
				ToastUtils.toastShow(mContext,toastStr);
				return;
			}
			if (TextUtils.isEmpty(mRegisterPassword2.getText().toString())) {
				toastStr = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_register_password"));
				ToastUtils.toastShow(mContext,toastStr);
				return;
			}
			// Both sides are trimmed before comparing, so "secret1" and "secret1 " count as equal.
			if (!mRegisterPassword2.getText().toString().trim().equals(mRegisterPassword.getText().toString().trim())) {
				ToastUtils.toastShow(mContext,UtilCom.getIdByName("string", "tw_register_pwd_dif"));
				return;
			}
			
			// Trimmed length is checked, so " 12345 " has 5 characters and is rejected.
			if (mRegisterPassword.getText().toString().trim().length() < 6 
					|| mRegisterPassword2.getText().toString().trim().length() < 6) {
				ToastUtils.toastShow(mContext,UtilCom.getIdByName("string", "tw_pwd_length_tip"));
				return;
			}

			mAccount = mRegisterAccount.getText().toString();
			mPassword = mRegisterPassword.getText().toString();
			
			TwControlCenter.getInstance().showDialog();
			
			// The upgrade applies to the logged-in user because the uid comes from TwUserInfo, not
			// from the form.
			TwHttpRequestCenter.getInstance().doAccountUpgrade(mAccount, mPassword, TwUserInfo.getInstance().getUid(), new HttpRequestCallBack() {
				@Override
				public void httpRequestCallBackListener(String responseInfo) {
					JSONObject jb;
					try {
						com.eltator.mobile.log.Log.i("TwRegisterDialog", responseInfo);
						// Empty replies, replies missing code or message, and JSON parse errors
						// end with no further action. The message is shown whatever the code is,
						// and only code 200 goes on.
						if (!TextUtils.isEmpty(responseInfo)) {
							jb = new JSONObject(responseInfo);
							if (!jb.isNull("code") && !jb.isNull("message")) {
								ToastUtils.toastShow(mContext, jb.getString("message"));
								if (jb.getInt("code") == 200) {
									// 保存服务器返回的密码摘要(pwd), 不保存明文密码
									String pwd = new JSONObject(jb.optString("data", "{}")).optString("pwd");
									ImageUtils.setSharePreferences(mContext, "eltator_account", mAccount); 
									ImageUtils.setSharePreferences(mContext, "eltator_password", pwd);
									
									// The visitor keys are rewritten only when the type is still
									// "2". This check must stay ahead of setType("1") below, or it
									// would never match.
									if (TwUserInfo.getInstance().getType().equals("2")) {
										ImageUtils.setSharePreferences(mContext, "eltator_visitor_account", mAccount); 
										ImageUtils.setSharePreferences(mContext, "eltator_visitor_password", pwd);
									}
									
									LoginInfo model =  new LoginInfo();
									model.setP(pwd);
									model.setU(mAccount);
									// Runs before setUserName, so it passes the old user name; the
									// stored login entry for that name gets the new account and
									// pwd.
									TwControlCenter.getInstance().updataLoginInfosAccountAndPwd(TwUserInfo.getInstance().getUserName(), model);
									
									TwUserInfo.getInstance().setUserName(mAccount);
									TwUserInfo.getInstance().setType("1");
									
									TwPlatform.getInstance().setLoginType(UtilCom.getInfo().getActivity(), "1");
									
									// Refreshes the user center only when its static
									// defaultInstance is set.
									if (TwUserCenterDialog.defaultInstance != null) {
										TwUserCenterDialog.defaultInstance.setAccountView();
									}
									
									if (TwPlatform.TW_DHC_SUBJECT.equals(TwPlatform.getInstance().getSdkSubject())) {
										// Logs in again with the plaintext password kept in
										// mPassword, not the stored pwd value.
										TwHttpRequestCenter.getInstance().doLogin(mAccount, mPassword, new HttpRequestCallBack() {
											
											@Override
											public void httpRequestCallBackListener(
													String result) {
												JSONObject jb;
												try {
													if (!TextUtils.isEmpty(result)) {
														jb = new JSONObject(result);
														if (!jb.isNull("code")) {
															// Here code is compared as a string, while the outer
															// reply uses getInt; Android's org.json getString
															// turns a numeric 200 into "200".
															if ("200".equals(jb.getString("code"))) {
																JSONObject dataMap;
																dataMap = new JSONObject(jb.getString("data"));
																
																TwUserInfo.getInstance().setUid(dataMap.getString("uid"));
																TwUserInfo.getInstance().setUserName(dataMap.getString("uname"));
																TwUserInfo.getInstance().setToken(dataMap.getString("sessionid"));
																TwUserInfo.getInstance().setType(dataMap.getString("type"));
																TwUserInfo.getInstance().setCreateAccount("0");
																TwBaseInfo.createAccount = "1";
																
																// Overwrites the preferences saved by the upgrade
																// step with the uname and pwd that login returns,
																// using the app context.
																ImageUtils.setSharePreferences(TwControlCenter.getInstance().mAppContext, "eltator_account", dataMap.getString("uname"));
															   	ImageUtils.setSharePreferences(TwControlCenter.getInstance().mAppContext, "eltator_password", dataMap.getString("pwd"));	
															   	
															   	TwControlCenter.getInstance().removeFragment(UtilCom.getInfo().getActivity(), "twUserCenterDialog");
																
																
																// The login callback fires only after the user
																// center and this dialog are closed. AppsFlyer
																// tracking and the follow-up calls to
																// TwControlCenter then run in that order.
																dismiss();
																
																TwCallBack.getInstance().getCallBackListener().onLoginResult(TwUserInfo.getInstance());
																
																AppsFlyerControl.getInstance().onTrackLoginEvent(UtilCom.getInfo().getActivity());
																TwControlCenter.getInstance().upAdjustInfo(2);
																TwControlCenter.getInstance().checkBindInfoForTw();
															} else {
																// A failed login leaves the upgrade already saved
																// and only shows the server message when one is
																// present.
																if (!jb.isNull("message")) {
																	ToastUtils.toastShow(mContext, jb.getString("message"));
																}
															}
														}
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
									} else {
										// Outside TW_DHC_SUBJECT the upgrade callback fires first.
										// Then Facebook and the SDK session are logged out, and
										// the platform login opens with the new account and
										// plaintext password.
										TwCallBack.getInstance().onAccountUpgradeResult();
										
										FaceBookControl.getInstance().facebookLogout();
										TwCallBack.getInstance().logout(UtilCom.getInfo().getActivity());
										TwControlCenter.getInstance().showPlatformLogin(UtilCom.getInfo().getActivity(), mAccount, mPassword);
										
										TwControlCenter.getInstance().removeFragment(UtilCom.getInfo().getActivity(), "twUserCenterDialog");
										
										dismiss();
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else if (view == tw_sdk_back_iv) {
			dismiss();
		}
	}
}
