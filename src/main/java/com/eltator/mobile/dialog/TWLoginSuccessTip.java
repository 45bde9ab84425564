/*
 * Shows a welcome banner with the current user name over the activity's content view and removes
 * it after SHOW_TIME. All view work is posted to a main-thread Handler, so the constructor and
 * removeTip can be called from any thread. removeTip cancels the pending auto-removal, detaches
 * the view and drops the activity and view references.
 */
package com.eltator.mobile.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltator.mobile.net.status.TwUserInfo;
import com.eltator.mobile.utils.UtilCom;

/**
 * 登录成功提示: 在游戏页面顶部显示"欢迎, 用户名", 几秒后自动消失
 */
public class TWLoginSuccessTip {
    /**
     * Display time in milliseconds, that is 3 seconds.
     */
    private static final long SHOW_TIME = 3000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Activity mActivity;
    private View mTipView;

    public TWLoginSuccessTip(Activity activity) {
        mActivity = activity;
        if (activity == null) {
            return;
        }
        // The call is posted rather than run directly, so inflation and addView happen on the main
        // thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showTip();
            }
        });
    }

    private void showTip() {
        // Skips when the activity is finishing, so no banner is added to a closing window.
        if (mActivity.isFinishing()) {
            return;
        }
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        // The content view is passed as parent for layout params but not attached yet; addView
        // below attaches the banner.
        mTipView = LayoutInflater.from(mActivity).inflate(UtilCom.getIdByName(mActivity, "layout", "tw_login_success_tip"), content, false);
        TextView tipText = (TextView) mTipView.findViewById(UtilCom.getIdByName(mActivity, "id", "tw_login_tip_tv"));
        tipText.setText(mActivity.getString(UtilCom.getIdByName(mActivity, "string", "tw_login_welcome"),
                TwUserInfo.getInstance().getUserName()));
        content.addView(mTipView);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeTip();
            }
        }, SHOW_TIME);
    }

    /**
     * 移除提示(可在任意线程调用)
     */
    public void removeTip() {
        // This clears every pending callback on this handler, the auto-removal and a showTip that
        // has not run yet among them. Calling removeTip early therefore also stops the banner from
        // appearing.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTipView != null && mTipView.getParent() != null) {
                    ((ViewGroup) mTipView.getParent()).removeView(mTipView);
                }
                // Nothing posts showTip again after this, so the object is single-use once both
                // references are cleared.
                mTipView = null;
                mActivity = null;
            }
        });
    }
}
