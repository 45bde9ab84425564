/*
 * Checks the float ball and the menu it opens on the game screen after a login under Robolectric.
 * The ball is found as the last visible child of the activity's decor view, a tap is sent to it as
 * a raw down/up touch pair, and the menu is read as the latest PopupWindow, whose items are
 * clicked by resource id. Tests assert which SDK dialog lands on top, what the community web page
 * loads, the unread-reply dot on the ball and in the menu, and how backend init data
 * (p_other_float, fb_share_url) and submitted role data decide which menu items show and work.
 */
package com.eltator.mobile;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.eltator.mobile.activity.PayActivity;
import com.eltator.mobile.net.model.TwUserExtraData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The float ball and its menu. */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {

    /**
     * Waits out a user's pause before each test, so a test's first taps do not follow the previous
     * test's last ones straight away.
     */
    @Before
    public void apart() {
        AppHarness.pause();
    }

    /** The float ball on the game screen, or null. */
    static ViewGroup ball(AppHarness app) {
        ViewGroup decor = (ViewGroup) app.activity.getWindow().getDecorView();
        // The ball is taken to be the last child added to the decor view; with only one child (the
        // content) or a hidden last child there is no ball and null is returned.
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return decor.getChildCount() > 1 && last.getVisibility() == View.VISIBLE ? (ViewGroup) last : null;
    }

    /** Taps the ball and returns the menu it opens. */
    static View openMenu(AppHarness app) {
        View ball = ball(app);
        long t = SystemClock.uptimeMillis();
        // A down and an up at (5, 5) 80 ms apart make a tap; the ball is driven by touch events
        // rather than performClick.
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 5, 5, 0));
        AppHarness.settle();
        // The menu is a PopupWindow, so it is found through the application's shadow rather than
        // in the activity's view tree.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu.getContentView();
    }

    static View item(AppHarness app, View menu, String id) {
        return menu.findViewById(app.activity.getResources().getIdentifier(id, "id", app.activity.getPackageName()));
    }

    static void choose(AppHarness app, View menu, String id) {
        item(app, menu, id).performClick();
        AppHarness.settle();
    }

    static void choose(AppHarness app, String id) {
        choose(app, openMenu(app), id);
    }

    static String top(AppHarness app) {
        return app.topFragment().getClass().getSimpleName();
    }

    @Test
    public void menuOpensUserCenterServiceCommunityAndSwitchesAccount() {
        AppHarness app = new AppHarness().start();
        app.loginAccount("floatuser", "secret1");
        choose(app, "rel_user");
        assertEquals("TwUserCenterDialog", top(app));
        assertTrue(AppHarness.texts(app.topView()).toString(), AppHarness.texts(app.topView()).toString().contains("floatuser"));
        choose(app, "rel_customer");
        assertEquals("TwKFChooseDialog", top(app));
        choose(app, "rel_community");
        assertEquals("TwWebDialog", top(app));
        android.webkit.WebView page = app.view("tw_web_view");
        // The community item loads the backend's /page/community in the SDK's web dialog.
        assertEquals(AppHarness.backend.baseUrl() + "/page/community", shadowOf(page).getLastLoadedUrl());
        // a web link stays in the page; an app link is handed to the system
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, AppHarness.backend.baseUrl() + "/page/next"));
        // A market: link returns true and is started as an activity with the same data, while a
        // page on the backend returns false and stays in the web view.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=com.example.wallet"));
        assertEquals("market://details?id=com.example.wallet", shadowOf(app.activity).getNextStartedActivity().getDataString());
        // Waits a user's pause so the switch tap is not swallowed after the taps just before it.
        AppHarness.pause();
        choose(app, "rel_switch");
        assertEquals("QhLoginDialog", top(app));
        // Switching account brings back the login dialog and takes the ball off the screen.
        assertNull(ball(app));
    }

    @Test
    public void unreadReplyShowsTheDotUntilCustomerServiceIsOpened() throws Exception {
        AppHarness.pointSdkAtBackend();
        // Files an issue over plain HTTP before the app starts, so the staff reply is already
        // unread when dotuser logs in; reading the response makes the request complete.
        HttpURLConnection c = (HttpURLConnection) new URL(AppHarness.backend.baseUrl() + "/client/issue/add").openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write("uname=dotuser&type_id=1&describe=Lost+my+gold".getBytes());
        }
        c.getInputStream().readAllBytes();
        List<BackendStub.Issue> issues = AppHarness.backend.issues();
        AppHarness.backend.staffReply(issues.get(issues.size() - 1).issueId, "We sent the gold back.");

        AppHarness app = new AppHarness().start();
        app.loginAccount("dotuser", "secret1");
        // Child 1 of the ball is the unread dot.
        assertEquals(View.VISIBLE, ball(app).getChildAt(1).getVisibility());
        View menu = openMenu(app);
        assertEquals(View.VISIBLE, item(app, menu, "tv_unread").getVisibility());
        choose(app, menu, "rel_customer");
        assertEquals("TwKFChooseDialog", top(app));
        menu = openMenu(app);
        // Opening customer service clears the dot in the menu, and after the menu closes the
        // ball's dot is gone too.
        assertEquals(View.GONE, item(app, menu, "tv_unread").getVisibility());
        choose(app, menu, "float_img"); // closes the menu
        assertEquals(View.GONE, ball(app).getChildAt(1).getVisibility());
    }

    @Test
    public void otherPayNeedsARoleAndCommunityNeedsAShareLink() {
        AppHarness.pointSdkAtBackend();
        // p_other_float 1 shows the other-pay item and an empty fb_share_url hides the community
        // item.
        AppHarness.backend.initData().put("p_other_float", 1);
        AppHarness.backend.initData().put("fb_share_url", "");
        try {
            AppHarness app = new AppHarness().start();
            app.loginAccount("payfloat", "secret1");
            View menu = openMenu(app);
            assertEquals(View.GONE, item(app, menu, "rel_community").getVisibility());
            choose(app, menu, "rel_p_orther");
            // Without submitted role data the other-pay item only shows a toast and starts
            // nothing.
            assertEquals("you can pay after entering the game", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app.activity).getNextStartedActivity());
            // Once game_enter role data is submitted, the same item starts PayActivity.
            TwPlatform.getInstance().twSubmitExtendData(new TwUserExtraData("game_enter", 1, "s1", "r9", "Payer", 5, 0));
            choose(app, menu, "rel_p_orther");
            assertEquals(PayActivity.class.getName(), shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // AppHarness.backend is static and shared across tests, so the init data is put back
            // even when an assertion fails.
            AppHarness.backend.initData().put("p_other_float", 0);
            AppHarness.backend.initData().put("fb_share_url", AppHarness.backend.baseUrl() + "/page/share");
        }
    }
}
