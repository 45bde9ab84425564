package com.eltator.mobile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.eltator.mobile.net.service.BaseService;
import com.eltator.mobile.webview.js.WebJs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import backend.BackendStub;
import game.tplay.com.tw_oversea_sdk_dev.QHWebMainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would under Robolectric: the backend stand-in on a loopback port (or the one that the
 * system property {@value #BACKEND_PROPERTY} names), the SDK pointed at it, the permissions granted, then the host
 * activity created and the main looper run until the requests settle.
 */
public class AppHarness {
    public static final String BACKEND_PROPERTY = "eltator.backend";
    public static BackendStub backend;

    public ActivityController<QHWebMainActivity> controller;
    public QHWebMainActivity activity;

    /** Starts the backend stand-in (once per JVM) and points the SDK's URLs at it. */
    public static BackendStub pointSdkAtBackend() {
        // The system property makes the stub start only once per JVM; later calls reuse its URL.
        String base = System.getProperty(BACKEND_PROPERTY);
        if (base == null) {
            backend = BackendStub.start();
            base = backend.baseUrl();
            System.setProperty(BACKEND_PROPERTY, base);
        }
        BaseService.COMMON_URL = base;
        BaseService.SDK_NEW_LOG = base + "/t-sdk";
        BaseService.GOOGLE_INSTALL_LOG = base + "/t-referrer";
        BaseService.initApi();
        BaseService.H5_DOMAIN_URL = base + "/h5/index/run?";
        return backend;
    }

    public AppHarness start() {
        // Turns off Robolectric log output.
        ShadowLog.stream = null;
        // Reset first so that a tap right after start is not taken as a double tap from an earlier
        // test.
        resetTapGuards();
        pointSdkAtBackend();
        // Granted up front so that no permission prompt stops startup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        controller = Robolectric.buildActivity(QHWebMainActivity.class).setup();
        activity = controller.get();
        settle();
        return this;
    }

    /** Clears the app's static double-tap stamps as a new process would: the methods of one class share statics. */
    public static void resetTapGuards() {
        ReflectionHelpers.setStaticField(com.eltator.mobile.statistics.util.Util.class, "mLastClickTime", 0L);
        ReflectionHelpers.setStaticField(com.eltator.mobile.utils.IsFastClickUtils.class, "lastClickTime", 0L);
    }

    /** Runs the main looper until no request has answered for a while (at most 20 s). */
    public static void settle() {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 6 && System.currentTimeMillis() < end) {
            // Checked before idle, so a round counts as busy only if tasks were waiting.
            boolean ran = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            // Any work resets the count. Six quiet rounds of 50 ms, about 300 ms, end the loop,
            // and 20000 ms is the limit.
            quiet = ran ? 0 : quiet + 1;
            try {
                // A real-time sleep gives background threads time to post their results to the
                // looper.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A user's pause between taps: longer than the SDK's 2 s double-tap guards (real time), then settles. */
    public static void pause() {
        try {
            // 2100 ms, just over the 2 s guard.
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            return;
        }
        settle();
    }

    /** The app's H5Webview (it joins the screen only once a page has finished loading). */
    public WebView webView() {
        try {
            // The field name must match the activity's field; a rename throws
            // IllegalStateException here.
            java.lang.reflect.Field f = QHWebMainActivity.class.getDeclaredField("mWebView");
            f.setAccessible(true);
            return (WebView) f.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The H5 bridge the game page calls: the WebJs the app's H5Webview registered under "h5And". */
    public WebJs webJs() {
        return (WebJs) shadowOf(webView()).getJavascriptInterface("h5And");
    }

    /** The topmost shown dialog fragment of the activity, or null. */
    public DialogFragment topFragment() {
        DialogFragment top = null;
        // The last matching fragment in the manager's list is taken as the top one.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded() && !f.isRemoving()) {
                top = (DialogFragment) f;
            }
        }
        return top;
    }

    /** The root view of what is on top: the latest plain dialog, else the top dialog fragment's view. */
    public View topView() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog owned by the top fragment is not taken as a plain dialog; the fragment's view
        // is used instead.
        if (d != null && d.isShowing() && !(topFragment() != null && topFragment().getDialog() == d)) {
            return d.getWindow().getDecorView();
        }
        return topFragment() != null ? topFragment().getView() : activity.getWindow().getDecorView();
    }

    /** The visible texts (and button labels) under a view. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Hidden views and everything under them are skipped.
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            // Empty text falls back to the hint in parentheses. Clickable views are wrapped in
            // brackets, e.g. "[OK]".
            String s = t != null && t.length() > 0 ? t.toString() : (h != null ? "(" + h + ")" : "");
            if (!s.isEmpty()) out.add((v.isClickable() ? "[" + s + "]" : s));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Finds a view of the top screen by its resource name. */
    public <T extends View> T view(String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View root = topView();
        return root == null ? null : (T) root.findViewById(id);
    }

    /** Logs in on QhLoginDialog as a user would, with an account added to the backend stand-in when missing. */
    public AppHarness loginAccount(String uname, String pwd) {
        // backend is only set when this JVM started the stub itself.
        if (backend.account(uname) == null) backend.addAccount(uname, pwd);
        ((TextView) view("tw_account_login_account")).setText(uname);
        ((TextView) view("tw_account_login_password")).setText(pwd);
        view("tw_account_login_log").performClick();
        settle();
        resetTapGuards(); // the player then takes a moment: the SDK's 1 s and 2 s tap guards have run out
        return this;
    }
}
