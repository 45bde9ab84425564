/*
 * Covers window and page behaviour: the notch and full-screen flags TwPlatform sets on focus
 * changes, a screen orientation set before init reaching the game activity and PayActivity, and
 * the game page cache. The cache test takes the game WebView's client and calls
 * shouldInterceptRequest directly. It counts the backend's /h5/index/run requests to show that a
 * second intercept is served from files under gameCache instead of the network.
 */
package com.eltator.mobile;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltator.mobile.activity.PayActivity;
import com.eltator.mobile.haiwai.TwCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notch / full screen, screen orientation, and the H5 page cache. */
@RunWith(RobolectricTestRunner.class)
public class ScreenAndCacheTest {

    @Before
    public void apart() {
        AppHarness.pause();
    }

    @Test
    public void notchFullScreenFollowsWindowFocusAndTheGamesOrientationIsApplied() {
        AppHarness app = new AppHarness().start();
        // Gaining focus sets FLAG_FULLSCREEN, lets content draw into the short-edge cutout and
        // sets isHaveLiuHai.
        TwPlatform.getInstance().onWindowFocusChanged(app.activity, true);
        WindowManager.LayoutParams lp = app.activity.getWindow().getAttributes();
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, lp.layoutInDisplayCutoutMode);
        assertTrue(TwPlatform.getInstance().isHaveLiuHai);
        // Losing focus switches the cutout mode to NEVER.
        TwPlatform.getInstance().onWindowFocusChanged(app.activity, false);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER, app.activity.getWindow().getAttributes().layoutInDisplayCutoutMode);

        // a game that asks for landscape before its init: its activity and the SDK's PayActivity take it
        TwPlatform.getInstance().twSetScreenOrientation(TwPlatform.SCREEN_ORIENTATION_LANDSCAPE);
        // A plain Activity stands in for a game's own activity.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        TwPlatform.getInstance().twInitSDK(game, TwCallBack.getInstance().getCallBackListener());
        AppHarness.settle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        // PayActivity, built after init, also takes landscape, so the orientation stays in effect
        // inside the SDK past init.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                Robolectric.buildActivity(PayActivity.class).setup().get().getRequestedOrientation());
    }

    static String body(WebResourceResponse r) throws Exception {
        // Reads the response stream to its end, so each response can be read only once.
        return new String(r.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Counts over the whole request list, which the backend shares with earlier tests, so callers
     * compare against a count taken before.
     */
    static int gamePageRequests() {
        int n = 0;
        for (BackendStub.Request r : AppHarness.backend.requests()) if (r.path.equals("/h5/index/run")) n++;
        return n;
    }

    @Test
    public void gamePageIsFetchedOnceThenServedFromTheCache() throws Exception {
        AppHarness app = new AppHarness().start().loginAccount("cacheuser", "secret1");
        // The game WebView is a private field of the activity, read by reflection.
        Field f = app.activity.getClass().getDeclaredField("mWebView");
        f.setAccessible(true);
        WebView game = (WebView) f.get(app.activity);
        String url = shadowOf(game).getLastLoadedUrl();
        WebViewClient client = shadowOf(game).getWebViewClient();
        int before = gamePageRequests();

        // The first intercept of the game URL fetches the page from the backend once and returns
        // it as text/html.
        WebResourceResponse first = client.shouldInterceptRequest(game, url);
        assertEquals("text/html", first.getMimeType());
        String page = body(first);
        assertTrue(page, page.contains("Player cacheuser"));
        assertEquals(before + 1, gamePageRequests());
        // The fetched page is written to files under gameCache in the external files directory.
        File[] stored = new File(app.activity.getExternalFilesDir(null), "gameCache").listFiles();
        assertTrue(stored != null && stored.length > 0);

        WebResourceResponse again = client.shouldInterceptRequest(game, url);
        assertEquals(page, body(again));
        // The second intercept returns the same body with no new backend request.
        assertEquals(before + 1, gamePageRequests());
    }
}
