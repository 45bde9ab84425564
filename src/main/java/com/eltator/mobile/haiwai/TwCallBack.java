/*
 * Keeps one shared TwCallBack that holds the host's listener and activity, passes SDK events
 * (init, login, bind, logout, account upgrade, account switch) on to that listener, and runs the
 * payment flow. doPay chooses a channel from TwBaseInfo.payChannelList, then showGoogleRecharge
 * checks store services, requests an order id over HTTP and sends the order to GooglePlay,
 * HuaweiApiControl, OnestoreApiControl or PayActivity, depending on the channel parent id. Fields
 * set by setEltatorCallback and doPay are read later inside those asynchronous callbacks, so both
 * calls must come before a purchase. Every failure in the pay path sets TwPlatform.CTRL_TYPE to 6
 * and reports -62 to the listener.
 */
package com.eltator.mobile.haiwai;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwHttpRequestCenter;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.activity.LoginGooglePlay;
import com.eltator.mobile.activity.PayActivity;
import com.eltator.mobile.billing.GooglePlay;
import com.eltator.mobile.floatView.TwFloatView;
import com.eltator.mobile.huawei.HuaweiApiControl;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.net.model.InitInfo;
import com.eltator.mobile.net.model.TwPayParams;
import com.eltator.mobile.net.status.TwBaseInfo;
import com.eltator.mobile.net.status.TwUserInfo;
import com.eltator.mobile.onestore.OnestoreApiControl;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.UtilCom;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TwCallBack {

	/**
	 * Created lazily on the first getInstance call, with no locking.
	 */
	private static TwCallBack mInstance;
	/**
	 * Stays null until setEltatorCallback receives a non-null listener, so every relay below
	 * checks it before calling.
	 */
	private TwCallBackListener mCallBack;
	private AsyncTask<String, Integer, String> payTypeAsyncTask;
	private final String GOOGLE_PAY = "3";
	/**
	 * Set by setEltatorCallback and used for payment dispatch and the chooser, instead of the
	 * activity passed to those methods.
	 */
	private Activity mActivity;
	/**
	 * Overwritten, along with order, by each successful order response.
	 */
	String pkey = "";
	String order = "";

	/**
	 * Set by doPay and read later inside showGoogleRecharge's HTTP callback, so a second doPay
	 * before the response arrives replaces the params that the first order will use.
	 */
	public TwPayParams twPayParams;

	private TwCallBack() {

	}

	public static TwCallBack getInstance() {
		if (mInstance == null)
			mInstance = new TwCallBack();
		return mInstance;
	}


	/**
	 * Returns true at once when the store is "huawei". Otherwise it shows a tip and returns false
	 * if LoginGooglePlay.googleserviceFlag is unset or Play services report anything other than
	 * SUCCESS.
	 */
	public boolean checkPlayServices() {
		if ("huawei".equals(TwBaseInfo.gAppStore)) {
			return true;
		}
		if (!LoginGooglePlay.googleserviceFlag) {
			// Ends the order-fetch state, which only this failure branch does.
			TwPlatform.GETORDER_STATU = TwPlatform.GETORDER_END;
			String msg =  UtilCom.getInfo().getActivity().getString(
					UtilCom.getIdByName("string", "tw_google_fail_tip"));
			String strTip = UtilCom.getInfo().getActivity().getString(
					UtilCom.getIdByName("string", "tw_tip_dis"));
			UtilCom.showMessage(strTip, msg);
			return false;
		}

		// mActivity comes from setEltatorCallback, so that must have been called before any Google
		// payment reaches this point.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity) != ConnectionResult.SUCCESS) {
			String msg =  UtilCom.getInfo().getActivity().getString(
					UtilCom.getIdByName("string", "tw_google_fail_tip"));
			String strTip = UtilCom.getInfo().getActivity().getString(
					UtilCom.getIdByName("string", "tw_tip_dis"));
			UtilCom.showMessage(strTip, msg);
			return false;
		}
		return true;
	}

	/**
	 * A throw at any step is printed and swallowed, so the later steps are skipped. User fields
	 * and the float view are cleared only when a listener is registered.
	 */
	public void clearLoginStatus(Activity mActivity) {
		try {
			LoginGooglePlay.signOut();
			GooglePlayControl.getInstance().loginCount = 0;
			TwControlCenter.getInstance().removeLoginSuccessTip();
			if (mCallBack != null) {
				TwUserInfo.getInstance().setThirdUid(null);
				TwUserInfo.getInstance().setToken(null);
				TwUserInfo.getInstance().setUid(null);
				TwUserInfo.getInstance().setUserName(null);
				if (TwFloatView.getInstance() != null) {
					TwFloatView.getInstance().onDestroyFloatView();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when the channel list is null or empty. Example: a list with one entry, id "8"
	 * and pay_classify_id "6", copies both into the params and goes through the "6"/"8" branch of
	 * showGoogleRecharge. Two or more entries open the chooser instead.
	 */
	public void doPay(Activity mActivity,TwPayParams twPayParams){
		this.twPayParams = twPayParams;
		List<InitInfo.DataBean.ChannelDataBean> payChannelList = TwBaseInfo.payChannelList;
		if (payChannelList != null && payChannelList.size() > 0) {
			if (payChannelList.size() == 1) {
				//只有一种支付
				twPayParams.setChannel(payChannelList.get(0).getId());
				twPayParams.setChannelParentId(payChannelList.get(0).getPay_classify_id());
				showGoogleRecharge(mActivity);
			} else {
				//有多种支付
				TwControlCenter.getInstance().enterChooseRechargeCenter(this.mActivity,payChannelList);
			}
		}
	}

	public TwCallBackListener getCallBackListener() {
		if (mCallBack != null) {
			return mCallBack;
		}
		return null;
	}

	/**
	 * The orderID extra is added only for a non-empty order, so PayActivity can open without one.
	 */
	public void jumpPayActivity(Activity mActivity, String order) {
		TwPlatform.GETORDER_STATU = TwPlatform.GETORDER_END;
		Intent intent = new Intent(mActivity, PayActivity.class);
		if (!TextUtils.isEmpty(order)) {
			intent.putExtra("orderID", order);
		}
		mActivity.startActivity(intent);
	}

	/**
	 * Login state is cleared before the listener hears onLogoutResult, so the listener sees the
	 * user fields already null.
	 */
	public void logout(Activity mActivity) {
		clearLoginStatus(mActivity);
		if (mCallBack != null) {
			mCallBack.onLogoutResult();
		}
	}

	public void onAccountUpgradeResult() {
		if (mCallBack != null) {
			mCallBack.onAccountUpgrade(TwUserInfo.getInstance());
		}
	}

	public void onBindResult(String s) {
		if (mCallBack != null) {
			mCallBack.onBindResult(s);
		} else {
			Log.d("eltator", "onLoginResult fail callback is null");
		}
	}

	public void onInitResult(boolean success) {
		if (mCallBack != null) {
			mCallBack.onInitResult(success);
			String res = success ? "onInitResult success" : "onInitResult fail";
			Log.d("eltator", res);
		} else {
			Log.d("eltator", "onInitResult fail  +- is  null");
		}
	}

	/**
	 * Login tip, upAdjustInfo(2) and bind check run only after the listener is notified, and are
	 * skipped entirely when no listener is set.
	 */
	public void onLoginResult() {
		if (mCallBack != null) {
			Log.d("eltator", "onLoginResult success");
			mCallBack.onLoginResult(TwUserInfo.getInstance());
			TwControlCenter.getInstance().showLoginSuccessTip();
			TwControlCenter.getInstance().upAdjustInfo(2);
			TwControlCenter.getInstance().checkBindInfoForTw();
		} else {
			Log.d("eltator", "onLoginResult fail callback is null");
		}
	}

	/**
	 * Posts to the activity's main looper so the float view teardown and the listener run on the
	 * UI thread. A null activity logs and returns without notifying anyone.
	 */
	public void onSwitchAccountResult(Activity activity) {
		if(activity==null){
			Log.i("TwCallBack","onSwitchAccountResult activity null");
			return;
		}
		Handler handler = new Handler(activity.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (TwFloatView.getInstance() != null) {
					TwFloatView.getInstance().onDestroyFloatView();
				}
				if (mCallBack != null) {
					// Facebook logout happens only when a listener is registered.
					FaceBookControl.getInstance().facebookLogout();
					mCallBack.onSwitchAccount();
				}
			}
		});
	}

	/**
	 * The activity is always replaced, but a null listener keeps the previously registered one.
	 */
	public void setEltatorCallback(Activity mActivity, TwCallBackListener twCallBackListener) {
		this.mActivity = mActivity;
		if (twCallBackListener != null) {
			this.mCallBack = twCallBackListener;
		}
	}

	/**
	 * Runs on the given activity's UI thread, while the purchase call itself uses the stored
	 * mActivity.
	 */
	public void showGoogleRecharge(final Activity mActivity) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (checkPlayServices()) {
					TwHttpRequestCenter.getInstance().doGetOrderId(twPayParams,new HttpRequestCallBack() {
						@Override
						public void httpRequestCallBackListener(String s) {
							try {
								// The response holds an int "code", with 200 meaning success, and
								// "data" is read as a string that is parsed again as JSON. A
								// missing orderID or pkey becomes "".
								JSONObject object = new JSONObject(s);
								if (object.getInt("code") == 200) {
									JSONObject data = new JSONObject(object.getString("data"));
									order = data.optString("orderID");
									pkey = data.optString("pkey");

									Log.i("eltator", "order : " + order);
									Log.i("eltator", "pkey : " + pkey);

									// Pay state is marked as begun before any channel is invoked.
									TwPlatform.PAY_STUTE = TwPlatform.PAY_BEGIN;

									// Parent id "3", and any id not listed, goes to GooglePlay.
									// For example, "7" takes the default branch.
									switch (twPayParams.getChannelParentId()){
										//支付渠道选择
										case "3":
										default: {
											TwPlatform.CTRL_TYPE = TwPlatform.CTRL_PAY;
											GooglePlay.getInstance().buyInApp(TwCallBack.this.mActivity, order, twPayParams);
											break;
										}
										case "5": {
											// Records the alternate control type so later result
											// handling knows which flow is active.
											TwPlatform.CTRL_TYPE = TwPlatform.CTRL_HUAWEI_PAY;
											HuaweiApiControl.getInstance().invokeQueryIsReady(TwCallBack.this.mActivity,
													twPayParams.getProductId(), order);
											break;
										}

										// Only channel "8" on store "onestore" starts a purchase
										// here. Any other combination under "6" ends without a
										// store call.
										case "6": {
											switch (twPayParams.getChannel()) {
												case "8": {
													if ("onestore".equals(TwBaseInfo.gAppStore)) {
														OnestoreApiControl.getInstance().buyProduct(
																twPayParams.getProductId(), order);
													}
													break;
												}
											}
											break;
										}
										case "4": {
											jumpPayActivity(TwCallBack.this.mActivity, order);
											break;
										}
									}
								} else {
									// A non-200 code reports -62 and toasts the server's
									// "message".
									TwPlatform.CTRL_TYPE = 6;
									if (getCallBackListener() != null) {
										getCallBackListener().onPayResult(-62);
									}
									ToastUtils.toastShow(TwCallBack.this.mActivity, object.optString("message"));
								}
							} catch (JSONException e) {
								// Unparsable JSON reports -62 like a non-200 code, but without a
								// toast.
								TwPlatform.CTRL_TYPE = 6;
								if (getCallBackListener() != null) {
									getCallBackListener().onPayResult(-62);
								}
								e.printStackTrace();
							}
						}
					}); //下单
				} else {
					// A failed services check sends no HTTP request and reports -62 at once.
					TwPlatform.CTRL_TYPE = 6;
					if (getCallBackListener() != null) {
						getCallBackListener().onPayResult(-62);
					}
				}
			}
		});

	}


	public void eltatorLogin(Activity mActivity) {
		TwControlCenter.getInstance().login(mActivity);
	}


	/**
	 * Implemented by the host app, which registers it with setEltatorCallback. Within this class,
	 * onPayResult is only ever called with -62.
	 */
	public interface TwCallBackListener {
		/**
		 * 登录回调
		 *
		 * @param accountbundle
		 */
		void onLoginResult(TwUserInfo accountbundle);

		/**
		 * 绑定回调
		 *
		 * @param s
		 */
		void onBindResult(String s);

		/**
		 * 登出回调
		 */
		void onLogoutResult();

		/**
		 * 邮箱或手机绑定结果回调
		 *
		 * @param accountbundle
		 */
		void onAccountUpgrade(TwUserInfo accountbundle);

		/**
		 * 切换账号
		 */
		void onSwitchAccount();

		/**
		 * 初始化回调
		 *
		 * @param success
		 */
		void onInitResult(boolean success);

		/**
		 * @param code 支付回调
		 */
		void onPayResult(int code);
	}


}
