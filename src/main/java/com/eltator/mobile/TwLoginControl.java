/*
 * Handles the local side of a completed login: it stores the user in shared singletons and
 * preferences, then starts the floating button and fires login callbacks and tracking. It also
 * reads back the last account and keeps one static login dialog that clearAllDialog can dismiss.
 * The control object is created lazily on the first getInstance call.
 */
package com.eltator.mobile;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.eltator.mobile.dialog.TwLoginDialog;
import com.eltator.mobile.floatView.TwFloatView;
import com.eltator.mobile.haiwai.AppsFlyerControl;
import com.eltator.mobile.haiwai.TwCallBack;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.net.context.ApplicationContext;
import com.eltator.mobile.net.model.LoginInfo;
import com.eltator.mobile.net.status.TwBaseInfo;
import com.eltator.mobile.net.status.TwUserInfo;
import com.eltator.mobile.utils.ImageUtils;

import java.util.List;

public class TwLoginControl {

    private static final String TAG = "eltator";
    private static TwLoginControl mLoginControl;
    //登录对话框
    private static TwLoginDialog mLoginDialog;
    private static Handler mHandler;

    public static void setmHandler(Handler handler) {
        mHandler = handler;
    }

    public static Handler getmHandler() {
        return mHandler;
    }

    private TwLoginControl() {
    }

    public static TwLoginControl getInstance() {
        mLoginControl = mLoginControl == null ? new TwLoginControl() : mLoginControl;
        return mLoginControl;
    }

    /**
     * 关闭所有的dialog
     */
    public static void clearAllDialog() {
        // The reference is cleared after dismissing, so a second call does nothing.
        if (mLoginDialog != null) {
            mLoginDialog.dismiss();
            mLoginDialog = null;
        }
    }

    /**
     * Prefers the name and password saved by loginSuccess. With no saved name it returns the
     * history list's own last entry, and with neither source it returns an empty LoginInfo.
     */
    public static LoginInfo getLastLoginInfo(Context context, List<LoginInfo> historyAccounts) {
        LoginInfo lastLoginInfo = new LoginInfo();
        String name = ImageUtils.getStringKeyForValue(context, "eltator_account");
        String password = ImageUtils.getStringKeyForValue(context, "eltator_password");
        if (!TextUtils.isEmpty(name)) {
            lastLoginInfo.setU(name);
            lastLoginInfo.setP(password);
        } else if (historyAccounts != null && historyAccounts.size() > 0) {
            lastLoginInfo = historyAccounts.get(historyAccounts.size() - 1);
            Log.i(TAG, "u:" + lastLoginInfo.getU() + ", ");
        }
        return lastLoginInfo;
    }

    private void startFloatViewService(final Activity context) {
        // The floating view is always started on the activity's UI thread, whatever thread calls
        // this.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //创建悬浮按钮
                TwFloatView.getInstance().startFloatView(context);
            }
        });
    }

    public void init(Context context) {
        // Any Throwable while setting the device id is swallowed, so init never throws.
        try {
            ApplicationContext.shareContext().setUdid(context);
        } catch (Throwable e) {
        }
    }

    /**
     * The context is cast to Activity when the floating button is started, so a non-activity
     * context fails there unless the SDK subject equals TW_DHC_SUBJECT.
     */
    public void loginSuccess(Context context, String uid, String name, String password, String token, String type) {
        TwUserInfo.getInstance().setUid(uid);
        TwUserInfo.getInstance().setUserName(name);
        TwUserInfo.getInstance().setToken(token);
        TwUserInfo.getInstance().setType(type);
        TwUserInfo.getInstance().setCreateAccount("1");
        TwBaseInfo.createAccount = "1";

        // getLastLoginInfo reads back these saved values. The auto-login flag is copied from the
        // temporary checkbox state at this moment.
        ImageUtils.setSharePreferences(context, "eltator_account", name);
        ImageUtils.setSharePreferences(context, "eltator_password", password);
        //设置是否自动登录状态
        ImageUtils.setSharePreferences(context, "eltator_is_auto_login",
                ImageUtils.getStringKeyForBoolValue(context, "eltator_checkbox_stute_temp").booleanValue());

        if (!TwPlatform.TW_DHC_SUBJECT.equals(TwPlatform.getInstance().getSdkSubject())) {
            //创建悬浮窗按钮
            startFloatViewService((Activity) context);
        }
        // The callback and tracking run only after the user state has been stored.
        TwCallBack.getInstance().onLoginResult();
        AppsFlyerControl.getInstance().onTrackLoginEvent(context);
    }
}
