/*
 * Walks the forgot-password flow through the SDK dialogs against BackendStub: account, then the
 * bound e-mail, then a code that the backend mails, then the new password, ending on the login
 * dialog. The code is read back from the backend with lastCode, a wrong code is tried before the
 * right one, and the new password must then log in. A second test covers an account with no e-mail
 * or phone bound.
 */
package com.eltator.mobile;

import com.eltator.mobile.calmero.QhLoginDialog;
import com.eltator.mobile.dialog.TwForgetpwAccountDialog;
import com.eltator.mobile.dialog.TwForgetpwcodeDialog;
import com.eltator.mobile.dialog.TwResetPasswordDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Forgot password (account -> e-mail -> code -> new password), then logging in with the new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Test
    public void forgotPasswordResetsItByEmailCodeAndTheNewOneLogsIn() {
        BackendStub backend = AppHarness.pointSdkAtBackend();
        // addAccount returns the account record, whose e-mail is set so the recovery has a contact
        // to offer.
        backend.addAccount("carol", "oldpass1").email = "carol@example.com";
        AppHarness app = AppSteps.start();

        AppSteps.tap(app, "tw_forgetpwd");
        assertTrue(app.topFragment() instanceof TwForgetpwAccountDialog);
        AppSteps.type(app, "tw_forget_account_et", "carol");
        AppSteps.tap(app, "tw_confirm_btn");
        // With only an e-mail bound, the choice screen shows just the e-mail option, naming the
        // address.
        assertEquals(List.of("[Send code to e-mail carol@example.com]"), AppHarness.texts(app.topView()));
        AppSteps.tap(app, "tw_choose_email_btn");
        assertTrue(app.topFragment() instanceof TwForgetpwcodeDialog);
        AppSteps.tap(app, "tw_send_code_tv");
        assertEquals("The verification code has been sent to carol@example.com", ShadowToast.getTextOfLatestToast());
        // lastCode returns the code the backend sent to that address, as the player would read it
        // in the mail.
        String code = backend.lastCode("carol@example.com");

        // A leading "0" makes a code that differs from the sent one, so the check must fail and
        // leave the code screen on top.
        AppSteps.type(app, "tw_code_et", "0" + code);
        AppSteps.tap(app, "tw_confirm_btn");
        assertEquals("Incorrect verification code", ShadowToast.getTextOfLatestToast());
        assertTrue(app.topFragment() instanceof TwForgetpwcodeDialog);

        AppSteps.type(app, "tw_code_et", code);
        AppSteps.tap(app, "tw_confirm_btn");
        assertTrue(app.topFragment() instanceof TwResetPasswordDialog);
        AppSteps.type(app, "tw_new_pwd_et", "newpass1");
        AppSteps.type(app, "tw_new_pwd2_et", "newpass1");
        AppSteps.tap(app, "tw_confirm_btn");
        assertEquals("Password reset successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(app.topFragment() instanceof QhLoginDialog);
        // The login dialog comes back filled with the account and the new password as its first
        // two texts, so one tap logs in.
        assertEquals(List.of("[carol]", "[newpass1]"), AppHarness.texts(app.topView()).subList(0, 2));

        AppSteps.tap(app, "tw_account_login_log");
        assertTrue(AppSteps.lastGameUrl().contains("&uname=carol&"));
    }

    @Test
    public void anAccountWithNothingBoundCannotBeRecovered() {
        BackendStub backend = AppHarness.pointSdkAtBackend();
        backend.addAccount("erin", "oldpass1");
        AppHarness app = AppSteps.start();

        AppSteps.tap(app, "tw_forgetpwd");
        AppSteps.type(app, "tw_forget_account_et", "erin");
        AppSteps.tap(app, "tw_confirm_btn");

        // With nothing bound the flow stops on the account screen with this toast.
        assertEquals("No e-mail or phone is bound to this account", ShadowToast.getTextOfLatestToast());
        assertTrue(app.topFragment() instanceof TwForgetpwAccountDialog);
    }
}
