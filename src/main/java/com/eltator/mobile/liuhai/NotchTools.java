/*
 * Two full-screen setups for an activity: one lets content draw into the display cutout and the
 * other keeps it out. Both add FLAG_FULLSCREEN and, from Android 9 (API 28) on, set the window's
 * cutout mode. The first also requests a stable full-screen layout and then notifies an optional
 * callback with an empty NotchProperty.
 */
package com.eltator.mobile.liuhai;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.eltator.mobile.liuhai.core.NotchProperty;
import com.eltator.mobile.liuhai.core.OnNotchCallBack;

/**
 * 刘海屏全屏适配
 */
public class NotchTools {

    private static NotchTools sFullScreenTools;

    private NotchTools() {
    }

    public static NotchTools getFullScreenTools() {
        if (sFullScreenTools == null) {
            sFullScreenTools = new NotchTools();
        }
        return sFullScreenTools;
    }

    /**
     * 全屏显示,内容延伸到刘海区域
     */
    public void fullScreenUseStatusForActivityOnCreate(Activity activity, OnNotchCallBack notchCallBack) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // SHORT_EDGES lets the layout extend into a cutout on the short screen edges. The 0 used
        // below API 28 is never applied, because setCutoutMode ignores it.
        setCutoutMode(window, Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES : 0);
        View decorView = window.getDecorView();
        // LAYOUT_STABLE and LAYOUT_FULLSCREEN lay content out as if the status bar were hidden, so
        // it starts at the top edge. Flags already set are kept by OR-ing.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        if (notchCallBack != null) {
            notchCallBack.onNotchPropertyCallback(new NotchProperty());
        }
    }

    /**
     * 全屏显示,内容不使用刘海区域
     */
    public void fullScreenDontUseStatusForActivityOnCreate(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // NEVER keeps window content out of the cutout area.
        setCutoutMode(window, Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER : 0);
    }

    // 9.0以下没有刘海api,不处理
    private void setCutoutMode(Window window, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = mode;
            // The changed attributes must be written back. Editing the returned LayoutParams alone
            // doesn't update the window.
            window.setAttributes(lp);
        }
    }
}
