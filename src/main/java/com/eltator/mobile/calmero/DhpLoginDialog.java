/*
 * Dialog fragment offering three ways to log in: an underlined account link, a Facebook button and
 * a Google button. initView resolves every view by resource name through UtilCom, hides the
 * Facebook row for some app stores and routes all clicks to onClick. onClick passes each choice to
 * the control center or to the Facebook or Google login code and records a tracking event for the
 * two social logins. showTwLayout sizes the window, and the handler turns status codes into toasts
 * and a result code for the login process listener.
 */
package com.eltator.mobile.calmero;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.mobile.EltaTorCallBackListener;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwLoginControl;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.activity.LoginGooglePlay;
import com.eltator.mobile.dialog.BaseDialogFragment;
import com.eltator.mobile.haiwai.FaceBookControl;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.net.status.TwBaseInfo;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.UtilCom;

/**
 * 登录方式选择dialog(账号/Facebook/Google)
 */
public class DhpLoginDialog extends BaseDialogFragment implements View.OnClickListener {

	private static final String TAG = "DhpLoginDialog";

	private static DhpLoginDialog instance = null;

	public static DhpLoginDialog getInstance() {
		return instance;
	}

	private ImageView tw_fb_btn,tw_google_btn;
	private TextView tw_account_text;

	private LinearLayout ll_facebook;
    
	/**
	 * Each msg.what maps to a result: -99 shows a network toast and sends -3, -98 and -97 show a
	 * toast but keep -100, and -96 closes the dialogs and sends 0; any other code also sends -100.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int returnCode = -100;
			switch (msg.what) {
			case -99:
				String msg_err_net = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string","tw_network_error"));
				Toast.makeText(mContext, msg_err_net, Toast.LENGTH_SHORT).show();
				returnCode = -3;
				break;
			case -98:
				String msg_err = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string","tw_error_parameters"));
				Toast.makeText(mContext, msg_err, Toast.LENGTH_SHORT).show();
				break;
			case -97:
				String msg_input_error = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string","tw_input_form_error"));
				Toast.makeText(mContext, msg_input_error, Toast.LENGTH_SHORT).show();
				break;
			case -96:
				// 登录成功
				instance.dismiss();
				TwLoginControl.clearAllDialog();
				returnCode = 0;
				break;
			}

			// This runs for every message, so the handler set in TwLoginControl is cleared even
			// for unknown codes before the result reaches the listener.
			TwLoginControl.setmHandler(null);
			if (EltaTorCallBackListener.mOnLoginProcessListener != null) {
				EltaTorCallBackListener.mOnLoginProcessListener.sendEmptyMessage(returnCode);
			}
		}
	};

	/**
	 * <font color="#00691">检查登录输入</font>
	 * 
	 * @param strName 账号，至少3位
	 * @param strPassword 密码，至少6位
	 * @return 输入是否有效
	 */

	public boolean checkLoginInputText(String strName, String strPassword) {
		// A null account or one shorter than 3 characters fails: "ab" fails and "abc" passes. The
		// password is checked only after the account passes, so at most one toast is shown.
		if ((strName == null) || (strName.length() < 3)) {
			String account_check = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string","tw_acount_check"));
			Toast.makeText(mContext, account_check,Toast.LENGTH_SHORT).show();

			return false;
		}

		// A null password or one shorter than 6 characters fails.
		if ((strPassword == null) || (strPassword.length() < 6)) {
			String text = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string","tw_password_null"));
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();

			return false;
		}

		return true;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public String getLayoutId() {
		return "twdhp_login_member";
	}

	@Override
	public void initView(View rootView) {
		
		ll_facebook = (LinearLayout) rootView.findViewById(UtilCom.getIdByName("id", "ll_facebook"));
		
		if(ll_facebook != null){
			// Only the store values "huawei" and "onestore" hide the row. Any other value, null
			// included, shows it, because the equals calls are made on the string literals.
			if("huawei".equals(TwBaseInfo.gAppStore)||"onestore".equals(TwBaseInfo.gAppStore)){
				ll_facebook.setVisibility(View.GONE);
			}else{
				ll_facebook.setVisibility(View.VISIBLE);
			}
		}
		
		tw_fb_btn = (ImageView) rootView.findViewById(UtilCom.getIdByName("id", "tw_fb_btn"));
		tw_google_btn = (ImageView) rootView.findViewById(UtilCom.getIdByName("id", "tw_google_btn"));
		tw_account_text = (TextView) rootView.findViewById(UtilCom.getIdByName("id", "tw_account_text"));
		tw_account_text.setOnClickListener(this);
		tw_fb_btn.setOnClickListener(this);
		tw_google_btn.setOnClickListener(this);
		// Back presses and touches outside the dialog do not close it, so the user has to pick a
		// login method.
		setCancelable(false);
		tw_account_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		tw_account_text.getPaint().setAntiAlias(true); //抗锯齿 是否使用一些平滑处理
	}

	@Override
	public void onClick(View v) {
		// The account path opens the account dialog before dismissing this one. The social paths
		// remove this fragment by its tag before starting the third-party login.
		if (v == tw_account_text) {//普通账号登录
			TwControlCenter.getInstance().showDhpAccountLogin(mContext);
			dismiss();
		}else if (v == tw_fb_btn) {
			TwControlCenter.getInstance().removeFragment(mContext, "DhpLoginDialog");
			FaceBookControl.getInstance().loginFacebook(false);
			TwControlCenter.getInstance().eventTrack(UtilCom.getInfo().getActivity(), "sdk_button_fb");
		} else if (v == tw_google_btn) {
			// If the flag is false, only a toast is shown and the dialog stays open.
			if (LoginGooglePlay.googleserviceFlag) {
				Log.i(TAG , "onClick tw_google_btn");
				TwControlCenter.getInstance().removeFragment(mContext, "DhpLoginDialog");
				TwPlatform.getInstance().googlelogin(false);
				TwControlCenter.getInstance().eventTrack(UtilCom.getInfo().getActivity(), "sdk_button_gg");
			}else {
				ToastUtils.toastShow(mContext, "please install google service");
			}

		}else{
			Log.i(TAG , "onClick default");
		}
	}

	@Override
	protected void showTwLayout() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		/**
		 * 按屏幕较短边的95%重置Dialog宽高
		 */
		if (dm.widthPixels >= dm.heightPixels ) {
			//横屏
			int width = (int) (dm.heightPixels * 0.95); // 宽度
			int height = (int) (dm.heightPixels * 0.95);// 高度
			getDialog().getWindow().setLayout(width, height);
		} else {
			//竖屏
			int width = (int) (dm.widthPixels * 0.95); // 宽度
			int height = (int) (dm.widthPixels * 0.95);// 高度
			getDialog().getWindow().setLayout(width, height);
		}

		Window window = getDialog().getWindow();

		WindowManager.LayoutParams params = window.getAttributes();
		// The dim flag is set, but with dimAmount 0 nothing behind the dialog is darkened.
		params.dimAmount = 0.0f;// 不变暗

		params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(params);
	}
}
