/*
 * Shows the web page given by the "url" argument in a JavaScript-enabled WebView that fills 90% by
 * 85% of the screen. http and https links load in the view itself. Other schemes are handed to the
 * system only when the "type" argument is "pay", and are dropped otherwise. The WebView is
 * destroyed along with the dialog's view.
 */
package com.eltator.mobile.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.eltator.mobile.log.Log;
import com.eltator.mobile.utils.UtilCom;

/**
 * 通用网页弹窗(社区等), 参数 url 与 type
 */
public class TwWebDialog extends BaseDialogFragment implements View.OnClickListener {
	private String TAG = "TwWebDialog";
	private ImageView tw_sdk_back_iv;
	private WebView tw_web_view;
	private String url = "";
	private String type = "";

	@Override
	public String getLayoutId() {
		return "tw_web_layout";
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initView(View view) {
		// Missing arguments leave both fields at their empty defaults.
		if (getArguments() != null) {
			url = getArguments().getString("url", "");
			type = getArguments().getString("type", "");
		}
		tw_sdk_back_iv = (ImageView) view.findViewById(UtilCom.getIdByName("id", "tw_sdk_back_iv"));
		tw_sdk_back_iv.setOnClickListener(this);
		tw_web_view = (WebView) view.findViewById(UtilCom.getIdByName("id", "tw_web_view"));
		tw_web_view.getSettings().setJavaScriptEnabled(true);
		tw_web_view.getSettings().setDomStorageEnabled(true);
		tw_web_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http:") || url.startsWith("https:")) {
					// Returning false lets the WebView load the page itself.
					return false;
				}
				// 支付页面的第三方app链接(intent://等)交给系统打开
				if ("pay".equals(type)) {
					try {
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						// Clearing the component and selector makes the system pick the target
						// from the intent's action and data rather than from a class named in the
						// link. BROWSABLE limits the match to activities that accept browser
						// links.
						intent.setComponent(null);
						intent.setSelector(null);
						startActivity(intent);
					} catch (Exception e) {
						// A link that cannot be parsed, or that no app can handle, is only logged.
						Log.i(TAG, "open url fail: " + e.getMessage());
					}
				}
				// true is returned for every non-http link, so the WebView never tries to load
				// such a scheme, even when nothing was launched.
				return true;
			}
		});
		tw_web_view.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		if (v == tw_sdk_back_iv) {
			dismiss();
		}
	}

	@Override
	public void onDestroyView() {
		if (tw_web_view != null) {
			tw_web_view.destroy();
		}
		super.onDestroyView();
	}

	@Override
	protected void showTwLayout() {
		super.showTwLayout();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// On 1080x2400 the window is 972 by 2040 px; the casts drop any fraction.
		getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.9), (int) (dm.heightPixels * 0.85));
	}
}
