package com.eltator.mobile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the tests do and read as a user and as the game: taps, typing, the host's log, the float ball. */
final class AppSteps {
    private AppSteps() {
    }

    /**
     * Static, so it lasts for the whole JVM and not just one test. Only the very first start in a
     * run skips the pause.
     */
    private static boolean started;

    /**
     * Starts the app; a later start in the same JVM first waits out the SDK's 2 s guards, which the previous start's
     * login chooser (or the last tap) set and which would otherwise swallow this start's chooser.
     */
    static AppHarness start() {
        if (started) AppHarness.pause();
        started = true;
        return new AppHarness().start();
    }

    /** Types into a field of the top screen. */
    static void type(AppHarness app, String id, String text) {
        ((EditText) app.view(id)).setText(text);
    }

    /** Taps a button of the top screen after a user's pause, then lets the requests settle. */
    static void tap(AppHarness app, String id) {
        // The pause keeps this click out of the 2 s guard left by the previous tap or chooser.
        // Settling afterwards lets callers read the outcome of the requests.
        AppHarness.pause();
        app.view(id).performClick();
        AppHarness.settle();
    }

    /** The host app's log lines (tag "eltator"). */
    static List<String> hostLog() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("eltator")) out.add(l.msg);
        return out;
    }

    /** The game URLs the host logged on onLoginResult ("gameUrl : <url>"), in order. */
    static List<String> gameUrls() {
        List<String> out = new ArrayList<>();
        // The prefix "gameUrl : " is 10 characters, so substring(10) leaves only the URL.
        for (String m : hostLog()) if (m.startsWith("gameUrl : ")) out.add(m.substring(10));
        return out;
    }

    /** The last game URL the host logged, or null. */
    static String lastGameUrl() {
        List<String> urls = gameUrls();
        return urls.isEmpty() ? null : urls.get(urls.size() - 1);
    }

    /** Whether the float ball (drawable tw_float_ball) sits visible on the activity's window. */
    static boolean floatBallShown(Activity a) {
        // Looked up by name at run time. getIdentifier gives 0 when the package has no such
        // drawable.
        int ball = a.getResources().getIdentifier("tw_float_ball", "drawable", a.getPackageName());
        return find(a.getWindow().getDecorView(), ball);
    }

    private static boolean find(View v, int res) {
        // A hidden view hides its whole subtree, so the search of that branch ends here.
        if (v.getVisibility() != View.VISIBLE) return false;
        // Matches on the resource the drawable was created from, as recorded by Robolectric's
        // shadow, not on its pixels.
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == res) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (find(((ViewGroup) v).getChildAt(i), res)) return true;
        }
        return false;
    }
}
