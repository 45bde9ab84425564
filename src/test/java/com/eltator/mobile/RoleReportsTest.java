package com.eltator.mobile;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.eltator.mobile.net.model.TwUserExtraData;
import com.eltator.mobile.utils.TwSPUtils;
import com.eltator.mobile.webview.js.WebJs;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Role data and event reports reach the backend's logs, the saved role and the analytics stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RoleReportsTest {

    static int mark; // the logs of this test start here (methods share the backend)

    /**
     * Matches on either the request path or the event_name parameter, so the same helper finds
     * path-only logs like "/t-referrer" and named events like "game_enter".
     */
    static List<BackendStub.Request> logs(String event) {
        List<BackendStub.Request> all = AppHarness.backend.logs(), out = new ArrayList<>();
        // subList throws if mark exceeds the current log count, which holds because logs are only
        // appended between apart and this call.
        for (BackendStub.Request r : all.subList(mark, all.size())) {
            if (event.equals(r.path) || event.equals(r.params.get("event_name"))) out.add(r);
        }
        return out;
    }

    @Before
    public void apart() {
        AppHarness.pause();
        // Before the first test has started the harness there is no backend, so the mark is 0.
        mark = AppHarness.backend == null ? 0 : AppHarness.backend.logs().size();
    }

    /** The bridge object the game page calls (window.h5And). */
    static WebJs bridge(AppHarness app) throws Exception {
        // Reads the activity's private mWebView field, so renaming that field breaks every test
        // that uses the bridge.
        java.lang.reflect.Field f = app.activity.getClass().getDeclaredField("mWebView");
        f.setAccessible(true);
        // Null if no interface was registered under "h5And", and the cast then yields null too.
        return (WebJs) shadowOf((WebView) f.get(app.activity)).getJavascriptInterface("h5And");
    }

    @Test
    public void gameReportsRoleAndEventsThroughSdkAndPage() throws Exception {
        AppHarness app = new AppHarness().start();
        app.loginAccount("roleuser", "secret1");
        // The asserts below tie these arguments to logged parameters: 3 becomes serverID, "r77"
        // becomes roleID and 12 becomes roleLevel.
        TwPlatform.getInstance().twSubmitExtendData(new TwUserExtraData("game_enter", 3, "s3", "r77", "Hero", 12, 0));
        WebJs js = bridge(app);
        js.reportRoleInfo("{\"event_name\":\"game_level_up\",\"serverId\":3,\"serverName\":\"s3\",\"roleId\":\"r77\",\"roleName\":\"Hero\",\"roleLevel\":13}");
        js.reportSdkData("{\"event_name\":\"game_create_role\",\"serverId\":4,\"serverName\":\"s4\",\"roleId\":\"r78\",\"roleName\":\"Mage\",\"roleLevel\":1}");
        js.reportAFInfo("{\"afType\":\"af_tutorial\",\"afMap\":{\"step\":\"2\"}}");
        js.reportFirebase("{\"type\":\"fb_buy\",\"map\":{\"value\":\"4.5\",\"item\":\"sword\"}}");
        AppHarness.settle();

        BackendStub.Request enter = logs("game_enter").get(0);
        // Reports submitted through the SDK are tagged with event_platform "game".
        assertEquals("game", enter.params.get("event_platform"));
        assertEquals("3", enter.params.get("serverID"));
        assertEquals("r77", enter.params.get("roleID"));
        assertEquals("12", enter.params.get("roleLevel"));
        assertEquals("13", logs("game_level_up").get(0).params.get("roleLevel"));
        assertEquals("r78", logs("game_create_role").get(0).params.get("roleID"));
        // The saved role and server are those of the reportSdkData call (r78 on server 4), not the
        // earlier r77 reports.
        assertEquals("r78", TwSPUtils.get(app.activity, "roleId", ""));
        assertEquals(4, TwSPUtils.get(app.activity, "serverId", 0));
        assertEquals("Mage", FirebaseAnalytics.userProperties.get("rolename"));
        assertTrue(AppsFlyerLib.events.toString(), AppsFlyerLib.events.contains("af_tutorial {step=2}"));
        assertEquals("appsflyer", logs("af_tutorial").get(0).params.get("event_platform"));
        assertEquals("2", logs("af_tutorial").get(0).params.get("step"));
        String fb = FirebaseAnalytics.events.toString();
        // The map's order is not fixed, so each entry is checked on its own rather than as one
        // string.
        assertTrue(fb, fb.contains("fb_buy {") && fb.contains("value=4.5") && fb.contains("item=sword"));
        assertEquals("sword", logs("fb_buy").get(0).params.get("item"));
        BackendStub.Request af = logs("/log/push/appsflyer").get(0); // the AppsFlyer data log after the login
        assertEquals("2", af.params.get("track_type"));
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(app.activity), af.params.get("adid"));
    }

    @Test
    public void roleDataAfterSwitchingAccountIsKeptButNeitherSavedNorSent() throws Exception {
        AppHarness app = new AppHarness().start();
        app.loginAccount("roleuser2", "secret1");
        TwPlatform.getInstance().twSubmitExtendData(new TwUserExtraData("game_enter", 5, "s5", "r1", "Old", 3, 0));
        AppHarness.pause();
        // switchUser returns to the login chooser, so the role submitted next arrives with no
        // account logged in.
        bridge(app).switchUser();
        AppHarness.settle();
        TwUserExtraData role = new TwUserExtraData("game_level_up", 6, "s6", "r2", "New", 4, 0);
        TwPlatform.getInstance().twSubmitExtendData(role);
        AppHarness.settle();
        assertEquals("QhLoginDialog", app.topFragment().getClass().getSimpleName());
        // The level-up after switching is neither logged to the backend nor saved; the saved role
        // stays r1 from before the switch.
        assertTrue(logs("game_level_up").isEmpty());
        assertEquals("r1", TwSPUtils.get(app.activity, "roleId", ""));
        // The SDK still holds the last submitted role object itself.
        assertEquals(role, TwPlatform.getInstance().mExtraData);
    }

    @Test
    public void eventIsMarkedSentOnceTheBackendAcceptsIt() throws Exception {
        AppHarness app = new AppHarness().start();
        app.loginAccount("trackuser", "secret1");
        AppHarness.pause();
        bridge(app).switchUser();
        AppHarness.settle();
        // Logging in the same account a second time makes a second sdk_button_login event.
        app.loginAccount("trackuser", "secret1");
        List<BackendStub.Request> clicks = logs("sdk_button_login");
        assertEquals(2, clicks.size());
        // The "first" flag is 1 only on the first sent event and 0 after the backend has accepted
        // it once.
        assertEquals("1", clicks.get(0).params.get("first"));
        assertEquals("0", clicks.get(1).params.get("first"));
    }

    @Test
    public void installReferrerFromPlayStoreIsLoggedOnce() {
        // A fake Play Store package with its referrer service is registered so the SDK can bind to
        // it.
        ComponentName store = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = store.getPackageName();
        info.versionCode = 80837300;
        pm.installPackage(info);
        pm.addServiceIfNotPresent(store);
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(store);
        pm.addIntentFilterForService(store, new IntentFilter(bind.getAction()));
        // Binding this intent connects to the in-process stub below instead of a real service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, store,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle in) {
                        Bundle b = new Bundle();
                        b.putString("install_referrer", "utm_source=ads&utm_medium=banner");
                        b.putLong("install_begin_timestamp_seconds", 1700000000L);
                        return b;
                    }
                });
        AppHarness app = new AppHarness().start();
        TwPlatform.getInstance().waitGaidInitSDK(app.activity); // a later start of the SDK
        AppHarness.settle();
        List<BackendStub.Request> sent = logs("/t-referrer");
        // Exactly one referrer log after both starts, the harness start and the explicit
        // waitGaidInitSDK.
        assertEquals(1, sent.size());
        assertEquals("utm_source=ads&utm_medium=banner", sent.get(0).params.get("install_referrer"));
        // The long timestamp arrives at the backend as its decimal string.
        assertEquals("1700000000", sent.get(0).params.get("install_begin_timestamp_seconds"));
    }
}
