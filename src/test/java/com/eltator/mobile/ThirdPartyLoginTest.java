package com.eltator.mobile;

import android.app.Activity;

import com.eltator.mobile.haiwai.TwCallBack;
import com.eltator.mobile.net.status.TwBaseInfo;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Third-party login: Google and Facebook sign-in through their stand-ins and the backend's ext-login; Huawei sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    /** Taps a sign-in button and hands the sign-in screen's answer back as its activity result. */
    private static IntentForResult signIn(AppHarness app, String button, int resultCode) {
        AppSteps.tap(app, button);
        IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        // The started intent itself is passed back as the result data.
        shadowOf(app.activity).receiveResult(started.intent, resultCode, started.intent);
        AppHarness.settle();
        return started;
    }

    private static BackendStub.Account newest(BackendStub backend) {
        List<BackendStub.Account> all = backend.accounts();
        // Null when the backend has no accounts; otherwise the last one added.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void googleSignInLogsInThroughTheBackend() {
        BackendStub backend = AppHarness.pointSdkAtBackend();
        AppHarness app = AppSteps.start();

        // Google sign-in is started with request code 9001.
        assertEquals(9001, signIn(app, "tw_google_btn", Activity.RESULT_OK).requestCode);

        BackendStub.Account google = newest(backend);
        // A Google login creates an account of type "4" whose ext map has a "4" entry.
        assertEquals("4", google.type);
        assertTrue(google.ext.containsKey("4"));
        assertTrue(AppSteps.lastGameUrl().contains("&uname=" + google.uname + "&uid=" + google.uid + "&"));
        assertTrue(AppSteps.floatBallShown(app.activity));
    }

    @Test
    public void failedGoogleSignInTellsTheUserAndLogsNobodyIn() {
        AppHarness app = AppSteps.start();
        GoogleSignIn.nextStatusCode = 12500;
        try {
            signIn(app, "tw_google_btn", Activity.RESULT_OK);
        } finally {
            GoogleSignIn.nextStatusCode = 0;
        }

        // The failing status code is shown to the user in the toast.
        assertEquals("Login failed, code=12500", ShadowToast.getTextOfLatestToast());
        assertNull(AppSteps.lastGameUrl());
    }

    @Test
    public void facebookSignInLogsInThroughTheBackend() {
        BackendStub backend = AppHarness.pointSdkAtBackend();
        AppHarness app = AppSteps.start();

        // Facebook sign-in is started with request code 64206.
        assertEquals(64206, signIn(app, "tw_fb_btn", Activity.RESULT_OK).requestCode);

        BackendStub.Account facebook = newest(backend);
        assertEquals("3", facebook.type);
        // A Facebook account has type "3" but its ext entry is keyed "2".
        assertTrue(facebook.ext.containsKey("2"));
        assertTrue(AppSteps.lastGameUrl().contains("&uname=" + facebook.uname + "&uid=" + facebook.uid + "&"));
    }

    /** A Graph request that brings no business token ends the Facebook login as failed for the game. */
    @Test
    public void facebookGraphFailureReportsAFailedLogin() {
        AppHarness app = AppSteps.start();
        List<Object> results = new ArrayList<>();
        TwCallBack.TwCallBackListener game = TwCallBack.getInstance().getCallBackListener();
        // The proxy records the first argument of every onLoginResult and forwards every call to
        // the original listener, so the game still sees all callbacks.
        TwCallBack.getInstance().setEltatorCallback(app.activity, (TwCallBack.TwCallBackListener) Proxy.newProxyInstance(
                game.getClass().getClassLoader(), new Class<?>[]{TwCallBack.TwCallBackListener.class}, (proxy, m, args) -> {
                    if (m.getName().equals("onLoginResult")) results.add(args[0]);
                    return m.invoke(game, args);
                }));
        AppSteps.tap(app, "tw_fb_btn");
        IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK, started.intent);
        LoginManager.getInstance().logOut(); // the token is gone before the Graph request runs
        AppHarness.settle();

        // The game got exactly one onLoginResult, with a null result, and no game page was opened.
        assertEquals(Collections.singletonList(null), results);
        assertNull(AppSteps.lastGameUrl());
    }

    /** On the huawei store the HUAWEI button signs in with the HUAWEI ID and fetches the game player. */
    @Test
    @Config(qualifiers = "b+qaa")
    public void huaweiSignInCompletesOnTheHuaweiStore() {
        AppHarness app = AppSteps.start();
        assertEquals("huawei", TwBaseInfo.gAppStore);
        // HUAWEI sign-in is started with request code 31.
        assertEquals(31, signIn(app, "tw_huawei_btn", Activity.RESULT_OK).requestCode);

        assertTrue(AppSteps.hostLog().contains("Sign success in result"));
        // Fetching the game player logs a "display:" line naming the player.
        assertTrue(AppSteps.hostLog().stream().anyMatch(m -> m.startsWith("display:Local Player")));
        // A successful HUAWEI sign-in shows no toast.
        assertNull(ShadowToast.getLatestToast());
    }
}
