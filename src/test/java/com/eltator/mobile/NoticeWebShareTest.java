/*
 * Drives text and web views through the SDK singletons and inspects the results with Robolectric
 * shadows. One test opens a notice dialog and the two policy links on the register form. The other
 * triggers a Facebook share and a game request. The tap helper clicks a view by resource name and
 * then settles. The loaded helper reads the URL a named WebView last loaded.
 */
package com.eltator.mobile;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.eltator.mobile.haiwai.FaceBookGameRequestDialog;
import com.eltator.mobile.net.service.BaseService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notices and policy text; Facebook share link and game request. */
@RunWith(RobolectricTestRunner.class)
public class NoticeWebShareTest {

    @Before
    public void apart() {
        // Runs before every test in this class.
        AppHarness.pause();
    }

    static void tap(AppHarness app, String id) {
        // Each click is followed by settle so its effects are in place before the next lookup or
        // assert.
        app.view(id).performClick();
        AppHarness.settle();
    }

    static String loaded(AppHarness app, String webId) {
        // The cast fails with ClassCastException if the named view is not a WebView.
        return shadowOf((WebView) app.view(webId)).getLastLoadedUrl();
    }

    @Test
    public void noticeAndPolicyTextsAreShown() {
        AppHarness app = new AppHarness().start();
        TwControlCenter.getInstance().showNotice(app.activity, "Maintenance", "Servers restart at 10:00.");
        AppHarness.settle();
        assertEquals("Maintenance", ((TextView) app.view("tw_notice_title_tv")).getText().toString());
        assertEquals("Servers restart at 10:00.", ((TextView) app.view("tw_notice_content_tv")).getText().toString());
        // The notice is closed so the register button below can be reached.
        tap(app, "tw_notice_close_btn");

        tap(app, "tw_account_register_account");
        tap(app, "platformterm_tv");
        assertEquals(BaseService.USER_PROTOCOL_URL, loaded(app, "tw_bigtext_wv"));
        // Back returns from the web text view to the register form, so the second policy link can
        // be tapped.
        tap(app, "tw_sdk_back_iv");
        tap(app, "hideformterm_tv");
        assertEquals(BaseService.SERVICE_POLICY_URL, loaded(app, "tw_bigtext_wv"));
    }

    @Test
    public void facebookShareLinkAndGameRequestGoThroughTheirSdk() {
        AppHarness app = new AppHarness().start().loginAccount("shareuser", "secret1");
        TwPlatform.getInstance().twFBsharelink(app.activity, "https://game.example/event", "Join me", "summer");
        // The share goes out as a chooser intent whose EXTRA_INTENT holds the actual ACTION_SEND.
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Join me\nhttps://game.example/event #summer", send.getStringExtra(Intent.EXTRA_TEXT));

        FaceBookGameRequestDialog.getInstance().onClickRequestButton();
        ShadowActivity.IntentForResult request = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals("Come play this level with me", request.intent.getStringExtra("message"));
        // The request screen's answer is fed back as RESULT_OK with an empty Intent as data.
        shadowOf(app.activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        AppHarness.settle();
        boolean sent = false;
        // One matching log line is enough: the flag is OR-ed over every entry under the tag,
        // looking for an empty recipient list.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("FaceBookGameRequestDialog")) sent |= l.msg.contains("to.tostring=[]");
        assertTrue(sent);
    }
}
