package com.eltator.mobile;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Auto-login with a saved account: after a login with "Remember password", the next start logs in by itself, without the
 * chooser. One case only: the SDK auto-logs in at most twice per process (TwPlatform.iAutoLogincount).
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    @Test
    public void nextStartLogsInWithTheSavedAccount() {
        BackendStub backend = AppHarness.pointSdkAtBackend();
        backend.addAccount("frank", "secret1");
        AppHarness first = AppSteps.start();
        // Ticks "Remember password" first. Without a saved account, the next start shows the
        // chooser again.
        first.view("select_remember").performClick();
        AppSteps.type(first, "tw_account_login_account", "frank");
        AppSteps.type(first, "tw_account_login_password", "secret1");
        AppSteps.tap(first, "tw_account_login_log");
        assertEquals(1, AppSteps.gameUrls().size());

        // AppSteps.start waits out the 2 s guards, so this second chooser is not swallowed and can
        // auto-login.
        AppHarness next = AppSteps.start();

        // No fragment on top means the chooser never appeared.
        assertNull(next.topFragment());
        assertEquals(2, AppSteps.gameUrls().size());
        String url = AppSteps.lastGameUrl();
        assertTrue(url, url.contains("&uname=frank&"));
        assertEquals(url, shadowOf(next.webView()).getLastLoadedUrl());
        // One login is the typed one and one is automatic; a third would mean the auto-login ran
        // twice.
        assertEquals(2, backend.requests().stream().filter(r -> r.path.equals("/user/auth/login")).count());

        // a wait dialog set while another shows takes its place (TwPlatform.showDialog, as userAutologin sets one)
        TwPlatform.getInstance().showDialog(next.activity);
        Dialog waiting = ShadowDialog.getLatestDialog();
        TwPlatform.getInstance().showDialog(next.activity);
        assertFalse(waiting.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
