/*
 * Shows an update prompt sized to half the screen width in landscape and 80% in portrait. Its
 * title and content come from InitInfo data when present. The one button passes the update URL to
 * checkUpdata, closes the dialog and then ends the process.
 */
package com.eltator.mobile.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.net.model.InitInfo;
import com.eltator.mobile.utils.AppInfoUtils;

/**
 * 更新提示Dialog
 */
public class TwAppUpdateDialog extends  BaseDialogFragment  implements android.view.View.OnClickListener {
	private Button tw_app_update_btn;
	private TextView tw_tv_title,tw_tv_content;
	private Context mContext;

	/**
	 * Relies on mContext, which onAttach sets; before attachment the lookup gets a null context.
	 */
	private int getId(String resourceName) {
		return AppInfoUtils.getStaticId(mContext, resourceName, "id");
	}

	public String getLayoutId() {
		return "tw_app_update";
	}

	public void initView(View layout) {

		tw_app_update_btn = (Button) layout
				.findViewById(getId("tw_app_update_btn"));
		tw_app_update_btn.setOnClickListener(this);
		tw_tv_title = (TextView) layout.findViewById(getId("tw_tv_title"));
		// The layout's own text stays when InitInfo data is missing or the title is empty; the
		// content below follows the same rule.
		if (tw_tv_title != null && InitInfo.getInstance().data != null && !TextUtils.isEmpty(InitInfo.getInstance().data.getUpdate_title())) {
			tw_tv_title.setText(InitInfo.getInstance().data.getUpdate_title());
		}
		tw_tv_content = (TextView) layout.findViewById(getId("tw_tv_content"));
		if (tw_tv_content != null && InitInfo.getInstance().data != null && !TextUtils.isEmpty(InitInfo.getInstance().data.getUpdate_content())) {
			tw_tv_content.setText(InitInfo.getInstance().data.getUpdate_content());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onClick(View v) {
		if (v == tw_app_update_btn) {
			// Requires InitInfo data to be non-null here, unlike initView, which checks it.
			TwControlCenter.getInstance().checkUpdata(getActivity(), InitInfo.getInstance().data.getUpdate_url());// 提示更新
			dismiss();
			// Both killProcess and System.exit follow dismiss, so nothing after this line in the
			// app runs.
			android.os.Process.killProcess(android.os.Process.myPid());// 结束当前进程
			System.exit(0); // 常规java、c#的标准退出法，返回值为0代表正常退出
		}
	}
	
    @Override
    public void onStart() {
        super.onStart();

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Wider than tall counts as landscape. A 1920x1080 screen gives a width of 960, and a
        // 1080x1920 screen gives 864; the height always wraps content.
        if (dm.widthPixels > dm.heightPixels) {
            getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
