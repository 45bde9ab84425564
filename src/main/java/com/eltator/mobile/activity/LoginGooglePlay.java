/*
 * Wraps Google Sign-In through shared static state, so every caller works with the same client and
 * availability flag. Constructing an instance records the activity, builds a sign-in client that
 * requests the user's email, and then checks whether Google Play services are usable on the
 * device. getInstent lazily creates that instance. login launches the sign-in screen with request
 * code RC_SIGN_IN, or shows a toast when services are unavailable. signOut ends the session
 * through the same client.
 */
package com.eltator.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.eltator.mobile.statistics.util.ToastUtils;
import com.eltator.mobile.utils.UtilCom;

public class LoginGooglePlay {
    /**
     * Static client shared by all instances; each init call replaces it, and both login and
     * signOut use it.
     */
    private static GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that login passes to startActivityForResult; the activity result for sign-in
     * must be matched against this value.
     */
    public static final int RC_SIGN_IN = 9001;
    private static GoogleApiClient mgoogleApiClient;
    /**
     * Activity used to build the client, check for services and launch the sign-in screen; the
     * constructor sets it and getInstent reuses it.
     */
    public static Activity mActivity;
    public static LoginGooglePlay instent;
    private GoogleApiAvailability googleApiAvailability;
    /**
     * Starts true and is only ever set to false, by initgoogleAvailability; once false it stays
     * false, so login shows a toast and signOut does nothing.
     */
    public static boolean googleserviceFlag = true;
    private String TAG = "LoginGooglePlay";

    /**
     * init must run before the availability check, because it sets instent and the client.
     */
    public LoginGooglePlay(Activity activity) {
        mActivity = activity;
        init();
        initgoogleAvailability();
    }

    //初始化操作，获取 自身对象
    public static LoginGooglePlay getInstent() {
        // Not synchronized; the first call creates the instance, using the remembered activity or,
        // if none was stored yet, the SDK's current activity.
        if (instent == null) {
            if (mActivity != null) {
                instent = new LoginGooglePlay(mActivity);
            } else {
                instent = new LoginGooglePlay(UtilCom.getInfo().getActivity());
            }
        }
        return instent;
    }

    //登录接口
    public static void signIn() {
    }

    //注销接口
    public static void signOut() {
        Log.v("LoginGooglePlay", "signOut0");
        // Does nothing when services were found unavailable or no client was built yet, so calling
        // it before any instance exists is a no-op.
        if (googleserviceFlag) {
            if (mGoogleSignInClient != null) {
                try {
                    // The listener is tied to the current activity's lifecycle; any throwable from
                    // starting sign-out is swallowed and only logged.
                    mGoogleSignInClient.signOut().addOnCompleteListener(UtilCom.getInfo().getActivity(),
                            new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    Log.v("LoginGooglePlay", "signOut");
                                }
                            });
                } catch (Throwable throwable) {
                    Log.v("LoginGooglePlay", "signOut error");
                }
            }
        }
    }

    public void init() {
        Log.v(TAG, "init");
        // Registers this object as the shared instance even when it is built directly rather than
        // through getInstent.
        instent = this;
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);

    }

    /**
     * 检测手机是否有可用的 Google Play 服务，没有则关闭 Google 登录
     */
    public void initgoogleAvailability() {
        googleApiAvailability = GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS, including ones a services update could resolve, disables
        // Google login for the rest of the process.
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(mActivity);
        Log.d("resultCode: ", resultCode + "---");
        if (resultCode != ConnectionResult.SUCCESS) {
            googleserviceFlag = false;

        }
    }


    public void login() {
        if (googleserviceFlag) {
            // The chosen account arrives later in the activity's result callback under RC_SIGN_IN.
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            // The message resource is looked up by name at runtime, so tw_google_no_server must
            // exist in the host app's strings.
            String msg = mActivity.getString(UtilCom.getIdByName("string", "tw_google_no_server"));
            ToastUtils.toastShow(mActivity, msg);
        }
    }
}
