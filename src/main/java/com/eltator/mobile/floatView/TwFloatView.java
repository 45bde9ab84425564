/*
 * A floating ball drawn into the current Activity's DecorView: a FrameLayout holding the ball
 * image and a red unread dot. startFloatView builds it and restores the saved side. changeNormal
 * snaps it to that side and, after 3 seconds fully shown, moves it half off the edge at half
 * opacity through mHandler. FloatTouchListener drags the ball, picks the nearer side on release
 * and saves it; a plain tap opens FloatMenu, which hides the ball until showPop is called.
 * hasUnread is static, so the dot state outlives each rebuild.
 */
package com.eltator.mobile.floatView;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.eltator.mobile.HttpRequestCallBack;
import com.eltator.mobile.TwHttpRequestCenter;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.net.service.BaseService;
import com.eltator.mobile.utils.Constants;
import com.eltator.mobile.utils.TwSPUtils;
import com.eltator.mobile.utils.UtilCom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮球: 登录后加到游戏Activity的DecorView上(无需悬浮窗权限), 可拖动并靠边, 点击打开FloatMenu
 */
public class TwFloatView {

	private static TwFloatView mInstance;
	// 是否有未读客服消息(红点), FloatMenu 共用
	public static boolean hasUnread = false;

	private Activity mActivity;
	private FrameLayout mFloatLayout;
	private ImageView mRedDot;
	private FloatMenu mFloatMenu;
	// 靠边状态: 0 左, 1 右
	private int floatType = 0;
	/**
	 * Ball edge in pixels: 48 dp times density, e.g. density 3 gives 144 px.
	 */
	private int ballSize;
	/**
	 * Bound to the main looper, so the hide timer and the re-posted destroy run on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	// 停留3秒后半隐藏到边上
	private Runnable mSmallRunnable = new Runnable() {
		@Override
		public void run() {
			changeNormal(true);
		}
	};

	private TwFloatView() {
	}

	public static TwFloatView getInstance() {
		if (mInstance == null)
			mInstance = new TwFloatView();
		return mInstance;
	}

	/**
	 * 创建悬浮球, init 的悬浮球开关(android_float)关闭时不显示
	 */
	public void startFloatView(Activity activity) {
		// Does nothing when the platform switch is off or the Activity is null or finishing.
		if (!TwPlatform.getInstance().isOpenFloatView || activity == null || activity.isFinishing()) {
			return;
		}
		// Any earlier ball and menu are removed first, so a repeated call replaces the old ball
		// instead of adding a second.
		onDestroyFloatView();
		mActivity = activity;
		float density = activity.getResources().getDisplayMetrics().density;
		ballSize = (int) (48 * density);
		mFloatLayout = new FrameLayout(activity);
		ImageView floatBall = new ImageView(activity);
		floatBall.setImageResource(UtilCom.getIdByName("drawable", "tw_float_ball"));
		mFloatLayout.addView(floatBall, new FrameLayout.LayoutParams(ballSize, ballSize));
		mRedDot = new ImageView(activity);
		mRedDot.setImageResource(UtilCom.getIdByName("drawable", "tw_float_red_dot"));
		// The dot is 12 dp square, pinned to the top-right corner over the ball.
		mFloatLayout.addView(mRedDot, new FrameLayout.LayoutParams((int) (12 * density), (int) (12 * density),
				Gravity.TOP | Gravity.RIGHT));
		mRedDot.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
		mFloatLayout.setOnTouchListener(new FloatTouchListener());
		((ViewGroup) activity.getWindow().getDecorView()).addView(mFloatLayout,
				new FrameLayout.LayoutParams(ballSize, ballSize));

		// The saved side comes back as an Object and is parsed through toString. The default 0
		// puts the ball on the left the first time.
		floatType = Integer.parseInt(TwSPUtils.get(activity, Constants.ELTATOR_LAST_POP_STUTE, 0).toString());
		// The vertical start is one third of the screen height, e.g. 2400 px gives y 800.
		mFloatLayout.setY(activity.getResources().getDisplayMetrics().heightPixels / 3);
		changeNormal(false);
		getUnread();
	}

	private int parentWidth() {
		View decor = mActivity.getWindow().getDecorView();
		// Falls back to the screen width while the DecorView has not been laid out yet and reports
		// width 0.
		return decor.getWidth() > 0 ? decor.getWidth() : mActivity.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * @param isSmall true 半隐藏靠边, false 完整显示(3秒后再半隐藏)
	 */
	public void changeNormal(boolean isSmall) {
		if (mFloatLayout == null) {
			return;
		}
		mHandler.removeCallbacks(mSmallRunnable);
		// The left edge is x 0. The right edge is parent width minus ball size, e.g. 1080 - 144 =
		// 936.
		int x = floatType == 0 ? 0 : parentWidth() - ballSize;
		if (isSmall) {
			// Half-hidden shifts the ball half its size past the edge: with a 144 px ball, left
			// gives -72 and right gives 936 + 72 = 1008.
			mFloatLayout.setX(floatType == 0 ? x - ballSize / 2 : x + ballSize / 2);
			mFloatLayout.setAlpha(0.5f);
		} else {
			mFloatLayout.setX(x);
			mFloatLayout.setAlpha(1f);
			// Every full show restarts the 3000 ms timer that calls changeNormal(true).
			mHandler.postDelayed(mSmallRunnable, 3000);
		}
	}

	/**
	 * 菜单关闭后重新显示悬浮球
	 */
	public void showPop() {
		// Does nothing when no ball exists. The dot is refreshed from hasUnread, since the unread
		// reply may have arrived while the menu was open.
		if (mFloatLayout != null) {
			mFloatLayout.setVisibility(View.VISIBLE);
			mRedDot.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
		}
	}

	private void showFloatMenu() {
		// The hide timer stops and the ball is hidden while the menu is open. Any previous menu
		// view is removed before a new one is built for the current side.
		mHandler.removeCallbacks(mSmallRunnable);
		mFloatLayout.setVisibility(View.GONE);
		if (mFloatMenu != null) {
			mFloatMenu.removeFloatMenuView();
		}
		mFloatMenu = new FloatMenu(mActivity, floatType);
		mFloatMenu.setRedPointVisible(hasUnread);
		int x = 0;
		if (floatType == 1) {
			// On the right side the menu is measured unconstrained, so its own width can be
			// subtracted and its right edge meets the parent's. On the left it starts at x 0.
			// Either way it opens at the ball's current y.
			mFloatMenu.floatMenuV.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			x = parentWidth() - mFloatMenu.floatMenuV.getMeasuredWidth();
		}
		mFloatMenu.showFloatmenu(x, (int) mFloatLayout.getY());
	}

	/**
	 * 请求未读客服消息数: {code:200, data:{unread_num}}
	 */
	private void getUnread() {
		// Called on each startFloatView. A 200 reply sets the static hasUnread and updates
		// whichever of the dot and menu currently exist. A reply without a data object throws
		// JSONException, which is printed.
		TwHttpRequestCenter.getInstance().unreadMessage(BaseService.UNREAD_MESSAGE, new HttpRequestCallBack() {
			@Override
			public void httpRequestCallBackListener(String result) {
				try {
					JSONObject jb = new JSONObject(result);
					if (jb.optInt("code") == 200) {
						hasUnread = jb.getJSONObject("data").optInt("unread_num") > 0;
						if (mFloatLayout != null) {
							mRedDot.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
						}
						if (mFloatMenu != null) {
							mFloatMenu.setRedPointVisible(hasUnread);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 移除悬浮球和菜单, 未创建时也可调用
	 */
	public void onDestroyFloatView() {
		// Re-posts itself to the main thread when called from another thread, because the views
		// may only be touched on the UI thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onDestroyFloatView();
				}
			});
			return;
		}
		mHandler.removeCallbacks(mSmallRunnable);
		if (mFloatMenu != null) {
			mFloatMenu.removeFloatMenuView();
			mFloatMenu = null;
		}
		if (mFloatLayout != null && mFloatLayout.getParent() != null) {
			((ViewGroup) mFloatLayout.getParent()).removeView(mFloatLayout);
		}
		// References are dropped even when the layout had no parent, so later changeNormal and
		// showPop calls return early.
		mFloatLayout = null;
		mActivity = null;
	}

	/**
	 * 拖动悬浮球, 松开后靠到较近的一边; 未拖动则视为点击
	 */
	class FloatTouchListener implements View.OnTouchListener {
		private float downX, downY, startX, startY;
		private boolean isMove;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A touch first shows the ball fully, then cancels the timer that changeNormal
					// just scheduled, so the ball cannot shrink mid-drag.
					changeNormal(false);
					mHandler.removeCallbacks(mSmallRunnable);
					downX = event.getRawX();
					downY = event.getRawY();
					startX = v.getX();
					startY = v.getY();
					isMove = false;
					break;
				case MotionEvent.ACTION_MOVE:
					float dx = event.getRawX() - downX;
					float dy = event.getRawY() - downY;
					// Movement counts as a drag only after it exceeds the system touch slop on
					// either axis. From then on the flag stays set for the rest of the gesture.
					int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
					if (Math.abs(dx) > slop || Math.abs(dy) > slop) {
						isMove = true;
					}
					if (isMove) {
						View parent = (View) v.getParent();
						// X is not clamped; y is held between 0 and parent height minus ball
						// height.
						v.setX(startX + dx);
						v.setY(Math.max(0, Math.min(startY + dy, parent.getHeight() - v.getHeight())));
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// A cancelled gesture is handled like the end of a drag and never opens the
					// menu.
					if (isMove || event.getAction() == MotionEvent.ACTION_CANCEL) {
						// The side is chosen by the ball's centre against the parent's middle.
						// With width 1080 and a 144 px ball, x 400 gives centre 472 < 540, so
						// left; x 500 gives 572, so right.
						floatType = v.getX() + v.getWidth() / 2 < parentWidth() / 2 ? 0 : 1;
						// The side is saved under ELTATOR_LAST_POP_STUTE so the next
						// startFloatView restores it.
						TwSPUtils.put(mActivity, Constants.ELTATOR_LAST_POP_STUTE, floatType);
						changeNormal(false);
					} else {
						showFloatMenu();
					}
					break;
			}
			// Every event is consumed, so touches on the ball never reach the game underneath.
			return true;
		}
	}
}
