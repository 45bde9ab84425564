/*
 * Robolectric tests drive the SDK's user-center dialog through its views against the in-memory
 * backend that AppHarness holds. They cover upgrading a guest, changing a password, binding e-mail
 * and phone with a sent code, and the rules for binding Google and Facebook identities. The
 * helpers find views by resource-id name: type sets text, and tap clicks and then settles so
 * queued work has finished before the next assertion. userCenter opens the dialog and checks its
 * layout before each scenario. Results are read from the latest toast and from the backend's
 * account records, and taps on buttons that drop quick repeats come after AppHarness.pause.
 */
package com.eltator.mobile;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user center. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * Pausing before every test keeps a test's first tap from landing inside the repeat-tap window
     * left by the previous test's last tap.
     */
    @Before
    public void apart() {
        AppHarness.pause();
    }

    /**
     * Sets the text directly rather than sending key events, so any text watcher sees one change.
     * The id is a resource-entry name that app.view resolves.
     */
    static void type(AppHarness app, String id, String text) {
        ((TextView) app.view(id)).setText(text);
    }

    static void tap(AppHarness app, String id) {
        // Settling after the click lets the request the click starts, and any dialog change,
        // finish before the caller asserts.
        app.view(id).performClick();
        AppHarness.settle();
    }

    static AppHarness userCenter(AppHarness app) {
        // Opens the dialog from the platform singleton and settles. It then asserts that the top
        // fragment is the user-center dialog, compared by simple class name.
        TwPlatform.getInstance().showUserCenter(app.activity);
        AppHarness.settle();
        assertEquals("TwUserCenterDialog", app.topFragment().getClass().getSimpleName());
        TextView label = app.view("tw_uc_email_btn"); // a full-width button, its label on one line
        android.view.View column = (android.view.View) label.getParent();
        // The button must span the content width: for example, a 720 px dialog with 24 px padding
        // on each side of the column gives 672 px.
        assertEquals(app.topFragment().getView().getWidth() - column.getPaddingLeft() - column.getPaddingRight(), label.getWidth());
        assertEquals(1, label.getLineCount());
        // Returns the same harness so a call can be chained.
        return app;
    }

    /** Hands the sign-in screen the SDK started back to the host activity, as Android does. */
    static void signInReturns(AppHarness app) {
        // Takes the activity that was started for a result and returns RESULT_OK, with its own
        // intent as the data. If nothing was started, started is null and this fails with a
        // NullPointerException.
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK, started.intent);
        AppHarness.settle();
    }

    @Test
    public void guestUpgradesToAnAccount() {
        AppHarness app = new AppHarness().start();
        AppHarness.pause(); // the guest button, like the chooser, ignores taps within 2 s
        // Logs in as a new guest from the start screen.
        tap(app, "tw_visitor_btn");
        // The guest name is kept before the upgrade so the test can check later that the name no
        // longer resolves on the backend.
        String guest = com.eltator.mobile.net.status.TwUserInfo.getInstance().getUserName();
        userCenter(app);
        tap(app, "tw_uc_upgrade_btn");
        type(app, "tw_account_register_account", "upgraded1");
        type(app, "tw_account_register_password", "newpass1");
        type(app, "tw_account_register_password2", "newpass1");
        ((CheckBox) app.view("tw_account_register_is_agree")).setChecked(true);
        AppHarness.pause(); // the confirm button ignores taps within 2 s of the last one
        tap(app, "tw_confirm_btn");
        assertEquals("Account upgraded successfully", ShadowToast.getTextOfLatestToast());
        // An upgrade renames the guest account in place, so the old name finds no account and the
        // new one has type "1".
        assertNull(AppHarness.backend.account(guest));
        assertEquals("1", AppHarness.backend.account("upgraded1").type);
        // what is kept for the next login is the backend's digest, not the typed password
        assertEquals(md5("newpass1"), com.eltator.mobile.utils.ImageUtils.getStringKeyForValue(app.activity, "eltator_password"));
        // After the upgrade the SDK returns to its login dialog.
        assertEquals("TwLoginPlatDialog", app.topFragment().getClass().getSimpleName());
    }

    @Test
    public void changePasswordNeedsTheOldOne() {
        AppHarness app = new AppHarness().start().loginAccount("pwduser", "secret1");
        userCenter(app);
        tap(app, "tw_uc_changepwd_btn");
        // The new-password fields keep their text after the failed attempt, so only the old
        // password is typed again before the second confirm.
        type(app, "tw_old_pwd_et", "wrongpw");
        type(app, "tw_new_pwd_et", "secret2");
        type(app, "tw_new_pwd2_et", "secret2");
        tap(app, "tw_confirm_btn");
        assertEquals("The old password is incorrect", ShadowToast.getTextOfLatestToast());
        type(app, "tw_old_pwd_et", "secret1");
        tap(app, "tw_confirm_btn");
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        // The backend keeps the md5 hex of the new password.
        assertEquals(md5("secret2"), AppHarness.backend.account("pwduser").pwd);
    }

    @Test
    public void emailAndPhoneAreBoundWithTheCodeSent() {
        AppHarness app = new AppHarness().start().loginAccount("binduser", "secret1");
        userCenter(app);
        tap(app, "tw_uc_email_btn");
        type(app, "tw_email_et", "bind@example.com");
        tap(app, "tw_send_code_tv");
        // Types a code that cannot match the one sent: 111111 when the sent code is 000000,
        // otherwise 000000.
        type(app, "tw_code_et", "000000".equals(AppHarness.backend.lastCode("bind@example.com")) ? "111111" : "000000");
        tap(app, "tw_confirm_btn");
        assertEquals("Incorrect verification code", ShadowToast.getTextOfLatestToast());
        // After a wrong code the backend still holds the code it sent, so typing that code now
        // binds the address.
        type(app, "tw_code_et", AppHarness.backend.lastCode("bind@example.com"));
        tap(app, "tw_confirm_btn");
        assertEquals("bind@example.com", AppHarness.backend.account("binduser").email);

        // The phone is bound in the same dialog session, and the country typed beside it is stored
        // with the number.
        tap(app, "tw_uc_mobile_btn");
        type(app, "tw_country_et", "86");
        type(app, "tw_phone_et", "13800138000");
        tap(app, "tw_send_code_tv");
        type(app, "tw_code_et", AppHarness.backend.lastCode("13800138000"));
        tap(app, "tw_confirm_btn");
        assertEquals("13800138000", AppHarness.backend.account("binduser").phone);
        assertEquals("86", AppHarness.backend.account("binduser").country);
    }

    @Test
    public void googleIsBoundToOneAccountOnly() {
        AppHarness app = new AppHarness().start().loginAccount("socialuser", "secret1");
        userCenter(app);
        tap(app, "tw_uc_google_btn");
        signInReturns(app);
        // "4" is the ext key under which the backend keeps a Google identity.
        assertTrue(AppHarness.backend.account("socialuser").ext.containsKey("4"));
        // The pause lets the switch-account call pass the repeat-tap check after the earlier taps.
        AppHarness.pause();
        TwPlatform.getInstance().switchAccount(app.activity);
        AppHarness.settle();
        app.loginAccount("otheruser", "secret1");
        userCenter(app);
        tap(app, "tw_uc_google_btn");
        // The same Google sign-in result is handed back for a second account, and the backend is
        // expected to refuse it.
        signInReturns(app);
        assertEquals("This third-party account is already bound to another account", ShadowToast.getTextOfLatestToast());
        // The refused bind leaves otheruser with no third-party identities.
        assertTrue(AppHarness.backend.account("otheruser").ext.isEmpty());
    }

    @Test
    public void facebookAccountCannotBindAgainNorChangePassword() {
        AppHarness app = new AppHarness().start();
        // Signing in with Facebook from the start screen creates an account whose name is "fb"
        // followed by its uid.
        tap(app, "tw_fb_btn");
        signInReturns(app);
        String name = com.eltator.mobile.net.status.TwUserInfo.getInstance().getUserName();
        assertEquals("fb" + com.eltator.mobile.net.status.TwUserInfo.getInstance().getUid(), name);
        // Counting requests before opening the dialog lets the last assertion prove that the two
        // binding taps send nothing.
        int sent = AppHarness.backend.requests().size();
        userCenter(app);
        // A Facebook account has no password to change, so that button is hidden.
        assertEquals(android.view.View.GONE, app.view("tw_uc_changepwd_btn").getVisibility());
        tap(app, "tw_uc_fb_btn");
        // The toast says that this account is already bound to Facebook, and the Google button
        // shows the same toast.
        assertEquals("该账号已绑定facebook", ShadowToast.getTextOfLatestToast());
        tap(app, "tw_uc_google_btn");
        assertEquals("该账号已绑定facebook", ShadowToast.getTextOfLatestToast());
        // No sign-in screen was started for a result.
        assertNull(shadowOf(app.activity).getNextStartedActivityForResult());
        assertEquals(sent, AppHarness.backend.requests().size());
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            // Each byte becomes two lowercase hex digits, so a byte of 10 gives "0a" and the
            // result is always 32 characters.
            for (byte x : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            // Checked exceptions from the digest or the charset lookup are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
