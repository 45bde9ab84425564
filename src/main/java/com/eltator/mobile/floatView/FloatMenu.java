/*
 * Builds and shows the popup menu that opens from the floating ball, with rows for user center,
 * community, customer service, payment and account switching. The constructor inflates the layout
 * by resource name, binds the rows, hides the community and pay rows when their feature is off,
 * and sets this object as the click listener. Clicks run on the host's main looper, and most rows
 * close the menu and bring the ball back through TwFloatView. TwFloatView's static hasUnread flag
 * is shared with the red dot here. Once removeFloatMenuView has run, the instance cannot be shown
 * again.
 */
package com.eltator.mobile.floatView;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.activity.PayActivity;
import com.eltator.mobile.haiwai.TwCallBack;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.net.model.InitInfo;
import com.eltator.mobile.net.status.TwBaseInfo;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.TwSPUtils;
import com.eltator.mobile.utils.UtilCom;

import java.lang.reflect.Field;

public class FloatMenu extends PopupWindow implements View.OnClickListener {

	/**
	 * Host activity. When it is null, onClick replaces it with UtilCom's current activity, and all
	 * click work is posted to its main looper.
	 */
	private Activity content = null;

	private String TAG = "FloatMenu";
	private RelativeLayout rel_float_com = null;
	private LinearLayout rel_user = null;
	private LinearLayout rel_community = null;
	private RelativeLayout rel_customer = null;
	private LinearLayout rel_switch = null;
	private LinearLayout rel_p_orther = null;

	private ImageView float_img,float_user, float_community, float_customer, float_gift, float_switch;
	/**
	 * Inflated menu content. removeFloatMenuView sets it to null, after which showFloatmenu and
	 * hideFloatMenuView do nothing for this instance.
	 */
	public View floatMenuV = null;

	public int floatType = 0;

	public FloatMenu(Activity context, int floatType) {
		content = context;
		this.floatType = floatType;
		initFloatMenu();
	}

	/**
	 * Uses reflection to set PopupWindow's private mLayoutInScreen flag so the popup can be laid
	 * out over the status bar. This is skipped below API 21, and a missing or inaccessible field
	 * is only logged, leaving the default layout.
	 */
	public static void fitPopupWindowOverStatusBar(PopupWindow popupWindow, boolean needFullScreen) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		try {
			Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
			mLayoutInScreen.setAccessible(true);
			mLayoutInScreen.set(popupWindow, needFullScreen);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private void initFloatMenu() {
		floatMenuV = LayoutInflater.from(content).inflate(UtilCom.getIdByName("layout", "floatmenu"), null);
		if (floatMenuV == null)
			Log.i(TAG, "initFloatMenu floatMenuV null");
		rel_p_orther = (LinearLayout) floatMenuV.findViewById(UtilCom.getIdByName("id", "rel_p_orther"));
		rel_float_com = ((RelativeLayout) floatMenuV.findViewById(UtilCom.getIdByName("id", "rel_float_com")));
		rel_user = (LinearLayout) floatMenuV.findViewById(UtilCom.getIdByName("id", "rel_user"));
		rel_community = (LinearLayout) floatMenuV.findViewById(UtilCom.getIdByName("id", "rel_community"));
		rel_customer = (RelativeLayout) floatMenuV.findViewById(UtilCom.getIdByName("id", "rel_customer"));
		rel_switch = (LinearLayout) floatMenuV.findViewById(UtilCom.getIdByName("id", "rel_switch"));

		tvUnread = (TextView) floatMenuV.findViewById(UtilCom.getIdByName("id", "tv_unread"));
		// The red dot starts from the shared static TwFloatView.hasUnread flag, so a menu created
		// after a message arrives shows the dot at once.
		tvUnread.setVisibility(TwFloatView.hasUnread ? View.VISIBLE : View.GONE);


		float_img = (ImageView) floatMenuV.findViewById(UtilCom.getIdByName("id", "float_img"));
		float_user = (ImageView) floatMenuV.findViewById(UtilCom.getIdByName("id", "float_user"));
		float_community = (ImageView) floatMenuV.findViewById(UtilCom.getIdByName("id", "float_community"));
		float_customer = (ImageView) floatMenuV.findViewById(UtilCom.getIdByName("id", "float_customer"));
		float_gift = (ImageView) floatMenuV.findViewById(UtilCom.getIdByName("id", "float_gift"));
		float_switch = (ImageView) floatMenuV.findViewById(UtilCom.getIdByName("id", "float_switch"));

		float_img.setOnClickListener(this);
		rel_user.setOnClickListener(this);
		rel_community.setOnClickListener(this);
		rel_customer.setOnClickListener(this);
        rel_switch.setOnClickListener(this);
		// The community row is hidden by default and shown only when init data has a non-empty
		// share url; its click opens getFb_url, which is a different field.
		rel_community.setVisibility(View.GONE);
		if (InitInfo.getInstance().data != null && !TextUtils.isEmpty(InitInfo.getInstance().data.getFb_share_url())) {
			rel_community.setVisibility(View.VISIBLE);
		}

		// This is the only row checked for null, so a layout without the rel_p_orther id still
		// builds. The row is shown only when TwBaseInfo.p_other_float equals 1.
		if (rel_p_orther != null) {
            rel_p_orther.setOnClickListener(this);
            if (TwBaseInfo.p_other_float == 1) {
                rel_p_orther.setVisibility(View.VISIBLE);
            } else {
                rel_p_orther.setVisibility(View.GONE);
            }
        }

		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setContentView(floatMenuV);
		// Runs after the content view is set, so the popup can extend over the status bar.
		fitPopupWindowOverStatusBar(this, true);
	}

	// 点击
	@Override
	public void onClick(final View view) {
		try {
			// Falls back to UtilCom's current activity when no host was given; if neither exists,
			// the click is dropped.
			if (content == null) {
				Log.i(TAG, "onClick content null");
				if (UtilCom.getInfo().getActivity() == null) {
					Log.i(TAG, "onClick getActivity() null");
					return;
				} else {
					content = UtilCom.getInfo().getActivity();
				}
			}
			// Each branch runs in a later main-looper message, after this click callback has
			// returned.
			Handler handler = new Handler(content.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (view == float_img) {
						showFloatView();
					} else if (view == rel_user) {
						TwControlCenter.getInstance().showUserCenter(content);
						// Every row except pay and switch closes the menu and restores the ball
						// through showFloatView.
						showFloatView();
					} else if (view == rel_community) {
						TwControlCenter.getInstance().showWebCommon(InitInfo.getInstance().data.getFb_url());
						showFloatView();
					} else if (view == rel_customer) {
						TwPlatform.getInstance().showCustomerService(content);
						showFloatView();
						// Opening customer service clears the shared unread flag and hides the red
						// dot.
						TwFloatView.hasUnread = false;
						tvUnread.setVisibility(View.GONE);
					} else if (view == rel_p_orther) {
						// Payment needs a non-empty roleId saved through TwSPUtils. Without it, a
						// toast is shown and PayActivity is not started.
						if (TextUtils.isEmpty(TwSPUtils.get(UtilCom.getInfo().getActivity(), "roleId", "").toString())) {
							ToastUtils.toastShow(UtilCom.getInfo().getActivity(), "you can pay after entering the game");
							return;
						}
						Intent intent = new Intent(UtilCom.getInfo().getActivity(),PayActivity.class);
						UtilCom.getInfo().getActivity().startActivity(intent);
					} else if (view == rel_switch) {
						// Account switching is handed to TwCallBack with the host activity, and
						// the menu is left as it is.
						TwCallBack.getInstance().onSwitchAccountResult(content);
					}
				}
			});
		} catch (Throwable t) {

		}
	}

	// 显示弹框
	public void showFloatmenu(final int x, final int y) {
		// The menu is shown only while the view exists and the host is not finishing. x and y are
		// offsets from the window's top-left corner, because of Gravity.TOP|LEFT.
		if (floatMenuV != null && !content.isFinishing()) {
			content.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					FloatMenu.this.showAtLocation(floatMenuV, Gravity.TOP | Gravity.LEFT, x, y);
				}
			});
		}
	}

	/**
	 * Dismisses and discards this menu, then shows the floating ball again and calls
	 * changeNormal(false) on it.
	 */
	private void showFloatView() {
		removeFloatMenuView();
		// 悬浮球
		TwFloatView.getInstance().showPop();
        TwFloatView.getInstance().changeNormal(false);
	}

	/**
	 * Unlike removeFloatMenuView, this keeps floatMenuV, so the same menu can be shown again.
	 */
	public void hideFloatMenuView() {
		if (floatMenuV != null) {
			this.dismiss();
		}
	}

	// 移除
	public void removeFloatMenuView() {
		// Clearing floatMenuV stops showFloatmenu from showing this instance again; any error
		// while dismissing is swallowed.
		try {
			if (floatMenuV != null) {
				floatMenuV = null;
			}
			if (this.isShowing())
				this.dismiss();
		} catch (Throwable e) {
		}
	}

	// 未读消息红点
	private TextView tvUnread;

	/**
	 * Relies on tvUnread being bound by initFloatMenu during construction. It does not change
	 * TwFloatView.hasUnread.
	 */
	public void setRedPointVisible(boolean show) {
		tvUnread.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
