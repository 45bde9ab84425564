/*
 * Starts the app through AppSteps against the shared BackendStub and checks what init leads to. It
 * checks the init request, the init result in the host's log, and the login chooser and its
 * buttons. The error paths and the update prompt are checked by changing the stub's init answer
 * before start. Each change is undone in a finally block, because later tests use the same stub.
 */
package com.eltator.mobile;

import com.eltator.mobile.calmero.QhLoginDialog;
import com.eltator.mobile.dialog.TwAppUpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The start (permission check, init against the backend, init result to the game, the login chooser), its error
 * paths, and the update prompt init can ask for.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startInitsTheSdkAndOpensTheLoginChooser() {
        AppHarness app = AppSteps.start();

        assertTrue(AppHarness.backend.requests().stream().anyMatch(r -> r.path.equals("/user/init/index")));
        // The host log records the init result the game received, as "init b=true" or "init
        // b=false".
        assertTrue(AppSteps.hostLog().contains("init b=true"));
        assertTrue(app.topFragment() instanceof QhLoginDialog);
        List<String> texts = AppHarness.texts(app.topView());
        assertTrue(texts.toString(), texts.containsAll(List.of("[Log in]", "[Register]", "Guest", "Google", "Facebook")));
        // No game URL is opened before anyone logs in.
        assertTrue(AppSteps.gameUrls().isEmpty());
    }

    @Test
    public void failedInitIsReportedToTheGame() {
        BackendStub backend = AppHarness.pointSdkAtBackend();
        backend.failInit(500, "Server busy");
        try {
            AppSteps.start();
        } finally {
            // Resetting with 0 and null puts init back to success, even if start throws.
            backend.failInit(0, null);
        }

        assertTrue(AppSteps.hostLog().contains("init b=false"));
        assertFalse(AppSteps.hostLog().contains("init b=true"));
        // The backend's error message is shown to the user as a toast.
        assertEquals("Server busy", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void initWithoutTheDomainListIsReportedOnceAsSuccess() {
        BackendStub backend = AppHarness.pointSdkAtBackend();
        // The domain list is removed from the init data and restored afterwards; init without it
        // still succeeds and no failure is reported.
        Object domains = backend.initData().remove("member_dom_arr");
        try {
            AppSteps.start();
        } finally {
            backend.initData().put("member_dom_arr", domains);
        }

        assertTrue(AppSteps.hostLog().contains("init b=true"));
        assertFalse(AppSteps.hostLog().contains("init b=false"));
    }

    @Test
    public void initAskingForAnUpdateShowsTheUpdatePrompt() {
        BackendStub backend = AppHarness.pointSdkAtBackend();
        backend.initData().put("is_update", 1);
        try {
            AppHarness app = AppSteps.start();

            assertTrue(app.topFragment() instanceof TwAppUpdateDialog);
            // The prompt shows only these three texts, in this order.
            assertEquals(List.of("New version", "A new version of the game is available.", "[Update]"),
                    AppHarness.texts(app.topView()));
        } finally {
            backend.initData().put("is_update", 0);
        }
    }
}
