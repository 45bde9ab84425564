package com.eltator.mobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches QHWebDemoApplication and QHWebMainActivity with the backend stand-in running and prints what
 * is on screen and the app's log. Run it with: mvn -q test -Dtest=AppStart
 * (it is left out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        AppHarness app = new AppHarness().start();
        System.out.println("=== backend: " + System.getProperty(AppHarness.BACKEND_PROPERTY));
        // Falls back to the activity's name when no fragment is on top, as after an auto-login
        // that skips the chooser.
        System.out.println("=== on screen: " + (app.topFragment() != null ? app.topFragment().getClass().getSimpleName() : app.activity.getClass().getSimpleName()));
        for (String s : AppHarness.texts(app.topView())) System.out.println("  " + s);
        if (ShadowToast.getLatestToast() != null) System.out.println("=== last toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("=== app log:");
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
            // Only INFO and above are printed. Log levels are ordered ints, so VERBOSE and DEBUG
            // lines fall below the cut.
            if (l.type >= android.util.Log.INFO) System.out.println("  " + l.tag + ": " + l.msg);
        }
    }
}
