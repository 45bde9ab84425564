/*
 * Shows one of two documents as a titled web page, picked by the "type" argument, with a back
 * button that dismisses. The WebView is destroyed with the view, and the window is sized to 90% of
 * the screen width and 80% of its height.
 */
package com.eltator.mobile.dialog;

import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.mobile.net.service.BaseService;
import com.eltator.mobile.utils.UtilCom;

/**
 * 协议弹窗: type "1" 用户协议, "2" 服务政策
 */
public class TwBigTextDialog extends BaseDialogFragment implements View.OnClickListener {
	private ImageView tw_sdk_back_iv;
	private TextView tw_bigtext_title_tv;
	private WebView tw_bigtext_wv;

	@Override
	public String getLayoutId() {
		return "tw_bigtext_layout";
	}

	@Override
	public void initView(View view) {
		// Missing arguments or a missing type fall back to "1"; any value other than "2" shows the
		// user protocol.
		String type = getArguments() == null ? "1" : getArguments().getString("type", "1");
		tw_sdk_back_iv = (ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_sdk_back_iv"));
		tw_sdk_back_iv.setOnClickListener(this);
		tw_bigtext_title_tv = (TextView) view.findViewById(UtilCom.getIdByName("id", "tw_bigtext_title_tv"));
		tw_bigtext_wv = (WebView) view.findViewById(UtilCom.getIdByName("id", "tw_bigtext_wv"));
		// With a plain WebViewClient set, links open inside this WebView instead of being handed
		// to an outside browser.
		tw_bigtext_wv.setWebViewClient(new WebViewClient());
		if ("2".equals(type)) {
			tw_bigtext_title_tv.setText(UtilCom.getIdByName("string", "tw_service_policy"));
			tw_bigtext_wv.loadUrl(BaseService.SERVICE_POLICY_URL);
		} else {
			tw_bigtext_title_tv.setText(UtilCom.getIdByName("string", "tw_user_protocol"));
			tw_bigtext_wv.loadUrl(BaseService.USER_PROTOCOL_URL);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == tw_sdk_back_iv) {
			dismiss();
		}
	}

	@Override
	public void onDestroyView() {
		if (tw_bigtext_wv != null) {
			// The WebView is destroyed before the view hierarchy is released, so its page does not
			// outlive the dialog.
			tw_bigtext_wv.destroy();
		}
		super.onDestroyView();
	}

	@Override
	protected void showTwLayout() {
		super.showTwLayout();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// For example, a 1080×1920 screen gives a 972×1536 px window.
		getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.9), (int) (dm.heightPixels * 0.8));
	}
}
