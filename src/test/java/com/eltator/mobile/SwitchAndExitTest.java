/*
 * Checks two flows that start from the game: the page's switchUser returning to the login chooser
 * and hiding the float ball, and the exit question, which the back key and the H5 exitGame call
 * both open. Each test starts the app through AppSteps and reads the shown texts to check what is
 * on screen.
 */
package com.eltator.mobile;

import android.app.Dialog;

import com.eltator.mobile.calmero.QhLoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The game page's switchUser back to the login chooser; the exit question (back key, H5 exitGame). */
@RunWith(RobolectricTestRunner.class)
public class SwitchAndExitTest {

    @Test
    public void switchUserFromTheGamePageReturnsToTheLoginChooser() {
        AppHarness app = AppSteps.start();
        AppSteps.tap(app, "tw_visitor_btn");
        // A guest login leaves no fragment on top and shows the float ball.
        assertNull(app.topFragment());
        assertTrue(AppSteps.floatBallShown(app.activity));

        AppHarness.pause();
        // The switch is called on the page's bridge object, as the game page would call it.
        app.webJs().switchUser();
        AppHarness.settle();

        assertTrue(app.topFragment() instanceof QhLoginDialog);
        // Going back to the chooser also hides the float ball.
        assertFalse(AppSteps.floatBallShown(app.activity));
        assertTrue(AppHarness.texts(app.topView()).contains("[Log in]"));
    }

    @Test
    public void backKeyAndTheGamesExitAskBeforeLeaving() {
        AppHarness app = AppSteps.start();

        app.activity.onBackPressed();
        AppHarness.settle();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(List.of("Exit the game?", "[Cancel]", "[OK]"), AppHarness.texts(app.topView()));
        app.view("tw_tip_cancel").performClick();
        // Cancel closes the question and the app stays open.
        assertFalse(exit.isShowing());

        app.webJs().exitGame();
        AppHarness.settle();
        // exitGame opens a new dialog with the same question and buttons as the back key.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("Exit the game?", "[Cancel]", "[OK]"), AppHarness.texts(app.topView()));
    }
}
