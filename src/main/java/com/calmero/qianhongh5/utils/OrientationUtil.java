/*
 * Maps a text orientation name onto an activity's requested screen orientation, using portrait
 * when no name is given.
 */
package com.calmero.qianhongh5.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

/**
 * 强制横竖屏
 */

public class OrientationUtil {
    public OrientationUtil() {

    }

    /**
     * Matching ignores case, so "Landscape" selects landscape; a non-empty name that matches none
     * of the five values leaves the activity's orientation unchanged.
     */
    public void setOrientation(Activity activity, String mOrientation) {
        if (!TextUtils.isEmpty(mOrientation)) {
            mOrientation = mOrientation.toLowerCase();
            if (mOrientation.equals("sensor")) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else if (mOrientation.equals("landscape")) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (mOrientation.equals("portrait")) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (mOrientation.equals("sensorportrait")) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else if (mOrientation.equals("sensorlandscape")) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            // A null or empty name falls back to fixed portrait rather than doing nothing.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


}
