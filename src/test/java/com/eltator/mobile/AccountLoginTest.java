/*
 * Robolectric tests that drive the login chooser through AppHarness and AppSteps against
 * BackendStub. The first tries a too-short account, a wrong password and a correct login. It
 * checks the toasts, that the short name sent no login request, the game URL loaded in the web
 * view, the welcome tip and the float ball. The second turns the init flag android_float off and
 * checks that no float ball appears. The third checks that the account history popup reopens after
 * focus moved to the password field.
 */
package com.eltator.mobile;

import android.widget.PopupWindow;

import com.eltator.mobile.calmero.QhLoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account login in the login chooser -> session -> the game URL in the H5 view, login tip and float ball. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    /**
     * Fills the account and password fields, found by resource name, and taps the login button.
     */
    private static void logIn(AppHarness app, String account, String password) {
        AppSteps.type(app, "tw_account_login_account", account);
        AppSteps.type(app, "tw_account_login_password", password);
        AppSteps.tap(app, "tw_account_login_log");
    }

    @Test
    public void accountLoginRefusesBadInputThenOpensTheGame() {
        // The SDK's URLs now point at the BackendStub, which is started once per JVM and shared by
        // all tests.
        BackendStub backend = AppHarness.pointSdkAtBackend();
        BackendStub.Account alice = backend.addAccount("alice", "secret1");
        AppHarness app = AppSteps.start();
        // Counts the requests already made during startup, so the check below sees only requests
        // caused by the login attempts.
        int sent = backend.requests().size();

        // The name "al" is one character short of the minimum, so the dialog refuses it without a
        // server call.
        logIn(app, "al", "secret1");
        assertEquals("The account must have at least 3 characters", ShadowToast.getTextOfLatestToast());
        // Skipping the first sent requests leaves only those made since the attempt, and none of
        // them may hit /user/auth/login.
        assertFalse(backend.requests().stream().skip(sent).anyMatch(r -> r.path.equals("/user/auth/login")));

        // The server rejects the password, so the login dialog must stay on top and no game URL
        // may be recorded.
        logIn(app, "alice", "wrong12");
        assertEquals("Incorrect account or password", ShadowToast.getTextOfLatestToast());
        assertTrue(app.topFragment() instanceof QhLoginDialog);
        assertNull(AppSteps.lastGameUrl());

        logIn(app, "alice", "secret1");
        String url = AppSteps.lastGameUrl();
        // The URL is built on H5_DOMAIN_URL, which pointSdkAtBackend sets to the base URL plus
        // "/h5/index/run?", with appid=39 as the first parameter.
        assertTrue(url, url.startsWith(backend.baseUrl() + "/h5/index/run?appid=39&"));
        // The "&" on both sides requires uname and uid to appear as adjacent middle parameters.
        assertTrue(url, url.contains("&uname=alice&uid=" + alice.uid + "&"));
        // The recorded game URL must be exactly the one the WebView last loaded.
        assertEquals(url, shadowOf(app.webView()).getLastLoadedUrl());
        // A null top fragment means the login dialog closed after success.
        assertNull(app.topFragment());
        assertTrue(AppHarness.texts(app.topView()).contains("Welcome, alice"));
        assertTrue(AppSteps.floatBallShown(app.activity));
    }

    @Test
    public void initsFloatSwitchOffKeepsTheFloatBallAway() {
        BackendStub backend = AppHarness.pointSdkAtBackend();
        backend.addAccount("dave", "secret1");
        // The init data lives in the shared backend, so this change would reach later tests if it
        // were not undone.
        backend.initData().put("android_float", "0");
        try {
            AppHarness app = AppSteps.start();
            logIn(app, "dave", "secret1");

            assertTrue(AppSteps.lastGameUrl().contains("&uname=dave&"));
            assertFalse(AppSteps.floatBallShown(app.activity));
        } finally {
            // Restores the float switch even when an assertion fails, so later tests see the float
            // ball again.
            backend.initData().put("android_float", "1");
        }
    }

    /** The account history opens from the arrow again after an input field took the focus and closed it. */
    @Test
    public void accountHistoryOpensAgainAfterAFieldTookTheFocus() {
        BackendStub backend = AppHarness.pointSdkAtBackend();
        backend.addAccount("erin", "secret1");
        AppHarness app = AppSteps.start();
        logIn(app, "erin", "secret1");
        // Calls the page bridge's switchUser as the game page would, which brings the login
        // chooser back. settle then runs the looper until requests go quiet.
        app.webJs().switchUser();
        AppHarness.settle();

        AppSteps.tap(app, "tw_account_login_more");
        // Robolectric records the latest popup window the application showed, which here is the
        // account history.
        PopupWindow history = shadowOf(app.activity.getApplication()).getLatestPopupWindow();
        assertTrue(history.isShowing());
        // Moving focus to the password field must dismiss the open history popup.
        app.view("tw_account_login_password").requestFocus();
        assertFalse(history.isShowing());
        AppSteps.tap(app, "tw_account_login_more");
        // The popup is fetched again because the second tap may show a new window.
        assertTrue(shadowOf(app.activity.getApplication()).getLatestPopupWindow().isShowing());
    }
}
