// Stand-in for the TapTap login SDK's com.taptap.sdk.TapLoginHelper: startTapLogin answers the registered
// callback on the main thread for one local account.
// Test switch: nextResult (RESULT_SUCCESS by default, RESULT_CANCEL, RESULT_ERROR).
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TapLoginHelper {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_ERROR = 2;
    public static int nextResult = RESULT_SUCCESS;
    private static TapLoginResultCallback callback;
    private static Profile currentProfile;

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken accessToken);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    /**
     * Does nothing in this stub; the TapTap SDK sets up login with this id and config.
     */
    public static void init(Context context, String id, LoginSdkConfig config) {
    }

    public static void registerLoginCallback(TapLoginResultCallback resultCallback) {
        callback = resultCallback;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void startTapLogin(Activity activity, String... permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (nextResult == RESULT_CANCEL) {
                    callback.onLoginCancel();
                } else if (nextResult == RESULT_ERROR) {
                    callback.onLoginError(new AccountGlobalError("login failed"));
                } else {
                    currentProfile = new Profile();
                    callback.onLoginSuccess(new AccessToken());
                }
            }
        });
    }

    public static void logout() {
        currentProfile = null;
    }
}
