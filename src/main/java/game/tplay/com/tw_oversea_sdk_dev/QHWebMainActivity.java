/*
 * Hosts a full-screen portrait game that runs as a web page inside an H5Webview, behind the
 * TwPlatform SDK's permission check, initialisation and login. onCreate sets up a disk cache for
 * web requests, builds the view, then calls initSDK. Once permissions are granted the SDK is
 * initialised, and its init callback leads through initLogin to the login screen. A successful
 * login turns the user info into a game URL and loads it, and the web view is placed in the llGame
 * container only when loading finishes. Lifecycle, activity-result, permission and configuration
 * events are forwarded to the SDK singletons, and both back-exit and onDestroy end the process.
 */
package game.tplay.com.tw_oversea_sdk_dev;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.and.mlbbmxqh.R;
import com.calmero.qianhongh5.utils.UrlUtils;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.custom.ExitDialog;
import com.eltator.mobile.haiwai.TwCallBack;
import com.eltator.mobile.net.model.TwPayParams;
import com.eltator.mobile.net.status.TwUserInfo;
import com.eltator.mobile.permission.PermissionApply;
import com.eltator.mobile.permission.PermissionCallBack;
import com.eltator.mobile.webview.H5Webview;
import com.eltator.mobile.webview.callback.WebViewLoadProcess;

import java.io.File;

import ren.yale.android.cachewebviewlib.CacheType;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class QHWebMainActivity extends Activity {

    /**
     * Full-screen container for the game; while no user is logged in it stays clickable so a tap
     * reruns initLogin, and it holds the web view only after a page has finished loading.
     */
    private LinearLayout llGame;
    /**
     * Created in initView rather than taken from the layout, so it is not on screen until
     * onLoadFinish adds it to llGame.
     */
    private H5Webview mWebView;

    /**
     * Routes web view requests through a shared caching interceptor that stores responses under
     * the app's external files directory, in gameCache.
     */
    private void initCache(){
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(this);
        // The size limit is 1024 * 1024 * 1000 = 1,048,576,000 bytes (1000 MiB), which still fits
        // in an int; connect and read timeouts are 20 seconds each.
        builder.setCachePath(new File(getExternalFilesDir(null), "gameCache"))
                .setCacheSize(1024 * 1024 * 1000)
                .setCacheType(CacheType.NORMAL)
                .setConnectTimeoutSecond(20)
                .setReadTimeoutSecond(20);

        // Registers the builder with the process-wide interceptor singleton, so this has to run
        // before the web loads that are meant to be cached.
        WebViewCacheInterceptorInst.getInstance().init(builder);
    }


    private void initSDK() {

        // Facebook setup runs first and does not depend on the permission outcome.
        TwPlatform.getInstance().twInitFacebook(this);

        PermissionApply.getInstance().initPermission();
        // Everything below runs only inside this callback and only when granted is true; a denial
        // leaves the SDK uninitialised and shows no login.
        PermissionApply.getInstance().checkStartMustPermission(this, new PermissionCallBack.PermissionCallBackListener() {
            @Override
            public void onPCBResult(boolean granted) {
                if (granted) {
                    TwPlatform.getInstance().twInitSDK(QHWebMainActivity.this, new TwCallBack.TwCallBackListener() {
                        @Override
                        public void onInitResult(boolean success) {
                            Log.i("eltator", "init b=" + success);
                            // Whatever the init result, initLogin follows: it opens the login
                            // screen if the platform reports isAPPinit, and otherwise starts
                            // initSDK again.
                            initLogin();
                        }

                        @Override
                        public void onLoginResult(TwUserInfo twUserInfo) {

                            // A null user counts as a failed login, so the container stays
                            // clickable and a tap can retry.
                            if (twUserInfo != null) {
                                String gameUrl = UrlUtils.getUrl(QHWebMainActivity.this, twUserInfo);
                                Log.i("eltator", "gameUrl : " + gameUrl);
                                // The page loads off screen and the view joins llGame when
                                // onLoadFinish fires; making llGame unclickable stops taps on the
                                // game area from reopening login.
                                mWebView.loadwebUrl(gameUrl);
                                llGame.setClickable(false);
                            } else {
                                llGame.setClickable(true);
                            }

                        }

                        @Override
                        public void onLogoutResult() {
                            // Logout reverses a login: the container becomes a retry target again,
                            // the page is blanked, the login screen is reopened with false where
                            // initLogin passes true, and the web view is detached until the next
                            // load finishes.
                            llGame.setClickable(true);
                            Log.i("eltator", "onLogoutResult success");
                            mWebView.loadBlank();
                            TwPlatform.getInstance().chooselogin(QHWebMainActivity.this, false);
                            llGame.removeAllViews();
                        }

                        // Any code other than the three handled ones shows no message.
                        @Override
                        public void onPayResult(int code) {
                            // SDK pay result codes: -63 success, -62 failure, -61 cancelled
                            if (code == -63) {
                                Toast.makeText(QHWebMainActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                            } else if (code == -62) {
                                Toast.makeText(QHWebMainActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            } else if (code == -61) {
                                Toast.makeText(QHWebMainActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onBindResult(String s) {

                        }

                        @Override
                        public void onSwitchAccount() {
                            Log.d("eltator", "onSwitchAccount");
                            // Switching accounts only reopens the login screen; the loaded page
                            // and the container's clickable state are left as they are.
                            TwPlatform.getInstance().chooselogin(QHWebMainActivity.this, false);
                        }

                        @Override
                        public void onAccountUpgrade(TwUserInfo twUserInfo) {

                            String uid = twUserInfo.getUid();
                            String token = twUserInfo.getToken();
                            Log.i("aaaaa", twUserInfo.getWhiteListFlag() + " uid=" + twUserInfo.getUid());

                        }

                    });
                }
            }
        });

    }

    /**
     * Builds a payment request with fixed server and role values, the given product id and three
     * extension strings, then hands it to twPay.
     */
    private void pay(String productId) {
        // The order id is the current time in milliseconds as a decimal string, so two calls
        // within the same millisecond produce the same id.
        String orderid = System.currentTimeMillis() + "";
        TwPayParams twPayParams = new TwPayParams();
        twPayParams.setServerId("1");
        twPayParams.setServerName("s1");
        twPayParams.setRoleId("8193");
        twPayParams.setRoleName("mata");
        twPayParams.setRoleLevel("1");
        twPayParams.setProductId(productId);

        twPayParams.setCpOrderId(orderid);

        //自定义参数
        twPayParams.setExt1("扩展参数1");
        twPayParams.setExt2("扩展参数2");
        twPayParams.setExt3("扩展参数3");
        TwPlatform.getInstance().twPay(this, twPayParams);
    }

    /**
     * Called on init completion and on taps of llGame: shows the login screen when the platform is
     * initialised, otherwise restarts the whole permission and init sequence.
     */
    private void initLogin() {
        if (TwPlatform.getInstance().isAPPinit) {
            TwPlatform.getInstance().chooselogin(this, true);
        } else {
            initSDK();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to the SDK after the framework's own handling.
        TwPlatform.getInstance().twOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The dialog comes from getInstance and its listener is set after show; confirming
        // dismisses it, finishes the activity and ends the process with System.exit(0).
        final ExitDialog exitDialog = ExitDialog.getInstance(this);
        exitDialog.show();
        exitDialog.setListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                QHWebMainActivity.this.finish();
                System.exit(0);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Resets the loading background on the web view before passing the new configuration to
        // the SDK.
        mWebView.setBackgroundResource(R.mipmap.loadingbg);
        TwPlatform.getInstance().twOnConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status and navigation bars and lays content out behind them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Reapplies the hiding flags whenever system bar visibility changes; from KitKat
                // (API 19) on IMMERSIVE_STICKY is used, below it LOW_PROFILE instead, since the
                // sticky mode was added in API 19.
                int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                getWindow().getDecorView().setSystemUiVisibility(flags);
            }
        });

        setContentView(R.layout.activity_main);

        // Order matters: the cache interceptor is configured before the web view exists, and
        // initView has to run before initSDK because the SDK callbacks use llGame and mWebView.
        initCache();
        // Set before initSDK, so the orientation is already in place when SDK init and login run.
        TwPlatform.getInstance().twSetScreenOrientation(TwPlatform.SCREEN_ORIENTATION_PORTRAIT);

        initView();

        initSDK();

    }

    private void initView() {
        // Shared params make the web view fill llGame each time it is attached.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llGame = (LinearLayout) findViewById(R.id.llGame);
        llGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initLogin();
            }
        });

        mWebView = new H5Webview(this);
        mWebView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        mWebView.setCallback(new WebViewLoadProcess() {
            @Override
            public void onLoadFinish() {
                // Clearing children first stops repeated load finishes from adding the same web
                // view twice; addView on a view that still has a parent would throw
                // IllegalStateException.
                if(llGame.getChildCount()>0)llGame.removeAllViews();
                mWebView.setLayoutParams(params);
                mWebView.setBackgroundResource(R.mipmap.loadingbg);
                llGame.addView(mWebView);

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is released after the framework's onDestroy, then the SDK, and finally the
        // process is ended with System.exit(0).
        mWebView.onDestroy();
        Log.i("MainActivity","onDestroy");
        TwPlatform.getInstance().twOnDestroy(this);
        System.exit(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are mirrored to the SDK after the framework calls.
        TwPlatform.getInstance().twOnPause(this);
        Log.d("eltator", "lifecycle onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the system's permission result to PermissionApply, which issued the request in
        // initSDK, before the framework's own handling.
        PermissionApply.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TwPlatform.getInstance().twOnResume(this);
        Log.d("eltator", "lifecycle onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("eltator", "lifecycle onStart");
    }
}
