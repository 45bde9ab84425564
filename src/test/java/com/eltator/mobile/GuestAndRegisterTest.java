/*
 * Checks the two login-chooser paths that create a new backend account and then open the game: the
 * guest button, and the register form. Each test points the SDK at a fresh BackendStub, starts the
 * app through AppSteps, and taps views by their resource names. It then reads the created account
 * back from the stub. It checks the account's type string and that its uname and uid appear as
 * query parameters in the last game URL.
 */
package com.eltator.mobile;

import com.eltator.mobile.dialog.TwRegisterDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Guest (fast register) login and registering an account from the login chooser. */
@RunWith(RobolectricTestRunner.class)
public class GuestAndRegisterTest {

    @Test
    public void guestButtonCreatesAGuestAccountAndOpensTheGame() {
        BackendStub backend = AppHarness.pointSdkAtBackend();
        AppHarness app = AppSteps.start();

        AppSteps.tap(app, "tw_visitor_btn");

        List<BackendStub.Account> accounts = backend.accounts();
        // The newest entry in the stub's account list is taken as the one the guest tap created.
        BackendStub.Account guest = accounts.get(accounts.size() - 1);
        assertEquals("2", guest.type);
        assertTrue(AppSteps.lastGameUrl().contains("&uname=" + guest.uname + "&uid=" + guest.uid + "&"));
        // No fragment is left on top once the game is open, so the login chooser has been
        // dismissed.
        assertNull(app.topFragment());
        assertTrue(AppHarness.texts(app.topView()).contains("Welcome, " + guest.uname));
    }

    @Test
    public void registerChecksTheFormAndTheBackendThenOpensTheGame() {
        BackendStub backend = AppHarness.pointSdkAtBackend();
        // An existing account named "taken" is seeded so that the second attempt below hits the
        // backend's duplicate check.
        backend.addAccount("taken", "secret1");
        AppHarness app = AppSteps.start();
        AppSteps.tap(app, "tw_account_register_account");
        assertTrue(app.topFragment() instanceof TwRegisterDialog);
        // The agree box is ticked once, before any confirm, and stays ticked for all three
        // attempts below.
        app.view("tw_account_register_is_agree").performClick();

        AppSteps.type(app, "tw_account_register_account", "bobby");
        AppSteps.type(app, "tw_account_register_password", "secret1");
        AppSteps.type(app, "tw_account_register_password2", "secret2");
        AppSteps.tap(app, "tw_confirm_btn");
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());

        // Only the account and the second password are retyped, so both password fields now hold
        // "secret1" and only the backend can reject this attempt.
        AppSteps.type(app, "tw_account_register_account", "taken");
        AppSteps.type(app, "tw_account_register_password2", "secret1");
        AppSteps.tap(app, "tw_confirm_btn");
        assertEquals("This account already exists", ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt opened the game.
        assertNull(AppSteps.lastGameUrl());

        // Both passwords already match from the previous attempt, so a free name is all this
        // attempt needs to succeed.
        AppSteps.type(app, "tw_account_register_account", "bobby");
        AppSteps.tap(app, "tw_confirm_btn");
        BackendStub.Account bobby = backend.account("bobby");
        assertEquals("1", bobby.type);
        assertTrue(AppSteps.lastGameUrl().contains("&uname=bobby&uid=" + bobby.uid + "&"));
        assertNull(app.topFragment());
    }
}
