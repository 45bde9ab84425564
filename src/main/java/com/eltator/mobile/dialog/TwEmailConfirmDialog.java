/*
 * Two-step email binding. The send button requests a code for the current user and the typed
 * address, and confirm submits the typed code. Both replies go through isSuccess, which toasts the
 * server message. A successful send starts a 60-second countdown on the send button, and a
 * successful bind notifies TwCallBack and closes. The countdown is torn down in onDestroyView.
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
import com.eltator.mobile.haiwai.TwCallBack;
import com.eltator.mobile.net.status.TwUserInfo;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.UtilCom;
import com.eltator.mobile.widget.CountDownTimerTextView;


/**
 * 绑定邮箱: 发送验证码到邮箱, 输入验证码完成绑定
 */
public class TwEmailConfirmDialog extends BaseDialogFragment implements View.OnClickListener {
	private ImageView tw_sdk_back_iv;
	private EditText tw_email_et, tw_code_et;
	private CountDownTimerTextView tw_send_code_tv;
	private Button tw_confirm_btn;

	@Override
	public String getLayoutId() {
		return "tw_bind_email";
	}

	@Override
	public void initView(View view) {
		tw_sdk_back_iv = (ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_sdk_back_iv"));
		tw_email_et = (EditText) view.findViewById(UtilCom.getIdByName("id", "tw_email_et"));
		tw_code_et = (EditText) view.findViewById(UtilCom.getIdByName("id", "tw_code_et"));
		tw_send_code_tv = (CountDownTimerTextView) view.findViewById(UtilCom.getIdByName("id", "tw_send_code_tv"));
		tw_confirm_btn = (Button) view.findViewById(UtilCom.getIdByName("id", "tw_confirm_btn"));
		tw_sdk_back_iv.setOnClickListener(this);
		tw_send_code_tv.setOnClickListener(this);
		tw_confirm_btn.setOnClickListener(this);
		// setText with a resource id shows the string tw_confirm_text as the send button's label.
		tw_send_code_tv.setText(UtilCom.getIdByName("string", "tw_confirm_text"));
	}

	@Override
	public void onClick(View view) {
		if (view == tw_sdk_back_iv) {
			dismiss();
		} else if (view == tw_send_code_tv) {
			String mail = tw_email_et.getText().toString().trim();
			// This only checks for an "@": "a@" passes and "name.mail" is rejected.
			if (!mail.contains("@")) {
				ToastUtils.toastShow(mContext, mContext.getString(UtilCom.getIdByName("string", "tw_email_error")));
				return;
			}
			TwControlCenter.getInstance().showDialog();
			// The address goes with the user name from TwUserInfo; the later bind call sends only
			// the code.
			TwHttpRequestCenter.getInstance().doBindEmailCode(TwUserInfo.getInstance().getUserName(), mail, new HttpRequestCallBack() {
				@Override
				public void httpRequestCallBackListener(String result) {
					if (isSuccess(result)) {
						// 60 * 1000 ms = 60 s of countdown, started only after the server accepted
						// the send.
						tw_send_code_tv.startTimer(60 * 1000);
					}
				}
			});
		} else if (view == tw_confirm_btn) {
			String code = tw_code_et.getText().toString().trim();
			// Only emptiness is checked; the format of the code is left to the server.
			if (TextUtils.isEmpty(code)) {
				ToastUtils.toastShow(mContext, mContext.getString(UtilCom.getIdByName("string", "tw_code_null")));
				return;
			}
			TwControlCenter.getInstance().showDialog();
			TwHttpRequestCenter.getInstance().doBindEmail(code, new HttpRequestCallBack() {
				@Override
				public void httpRequestCallBackListener(String result) {
					if (isSuccess(result)) {
						TwCallBack.getInstance().onAccountUpgradeResult();
						dismiss();
					}
				}
			});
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
