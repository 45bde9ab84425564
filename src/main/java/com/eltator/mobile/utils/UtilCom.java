/*
 * Static SDK helpers sharing cached state: the TwAppInfo set by setInfo, the device id, IMEI,
 * language and a debug-log switch. Resource lookups and the device id find a context through
 * TwBaseInfo.gContext, then the info's activity, then the control center's app context. The device
 * id is generated once, saved through TwSPUtils and then cached. Until setSystemLang runs,
 * getSystemLang follows the default locale, and until setIMEI succeeds getIMEI returns an empty
 * string. Other methods read Build fields, package info and Settings.Secure, or show an alert on
 * the info's activity.
 */
package com.eltator.mobile.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.base.TwAppInfo;
import com.eltator.mobile.haiwai.GooglePlayControl;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.net.status.TwBaseInfo;

import java.util.Locale;
import java.util.UUID;

/**
 * sdk公共工具: 资源查找、设备信息、语言设置等
 */
public class UtilCom {

    /**
     * getContext and showMessage read this object's activity, so until setInfo is called they fall
     * back or do nothing.
     */
    private static TwAppInfo info;
    /**
     * 华为oaid
     */
    public static String oaid = "";
    /**
     * Stays empty unless setIMEI succeeds with the phone-state permission.
     */
    private static String imei = "";
    /**
     * In-memory cache for getOnlyDevice, which is null until that method first runs.
     */
    private static String onlyDevice;
    /**
     * Written only by setSystemLang; while it is empty, getSystemLang answers from
     * Locale.getDefault.
     */
    private static String systemLang;
    /**
     * Off by default, so tptwLog prints nothing until setIsOpenBuglyLog(true) is called.
     */
    private static boolean isOpenBuglyLog = false;

    public static TwAppInfo getInfo() {
        return info;
    }

    public static void setInfo(TwAppInfo appInfo) {
        info = appInfo;
    }

    /**
     * 当前可用的Context: gContext > 当前Activity > Application
     */
    private static Context getContext() {
        if (TwBaseInfo.gContext != null) {
            return TwBaseInfo.gContext;
        }
        if (info != null && info.getActivity() != null) {
            return info.getActivity();
        }
        // This is the last fallback, and getIdByName checks the result for null and then returns
        // 0.
        return TwControlCenter.getInstance().mAppContext;
    }

    /**
     * 根据资源类型和名称获取资源id,不存在时返回0
     */
    public static int getIdByName(String type, String name) {
        Context context = getContext();
        if (context == null) {
            return 0;
        }
        return getIdByName(context, type, name);
    }

    public static int getIdByName(Context context, String type, String name) {
        // AppInfoUtils.getStaticId takes the name before the type, the reverse of this method's
        // parameter order.
        return AppInfoUtils.getStaticId(context, name, type);
    }

    /**
     * 设备唯一标识,首次生成后保存,卸载前不变
     */
    public static String getOnlyDevice() {
        // The order is memory cache first, then saved preferences, then a new random id.
        if (!TextUtils.isEmpty(onlyDevice)) {
            return onlyDevice;
        }
        Context context = getContext();
        if (context != null) {
            // Restores the id saved by an earlier run, so it stays the same across restarts.
            onlyDevice = TwSPUtils.get(context, Constants.OVERSSDK_UUID, "").toString();
        }
        if (TextUtils.isEmpty(onlyDevice)) {
            // A random UUID with its dashes removed gives 32 hex characters. Without a context it
            // is only kept in memory, so another run would generate a different one.
            onlyDevice = UUID.randomUUID().toString().replace("-", "");
            if (context != null) {
                TwSPUtils.put(context, Constants.OVERSSDK_UUID, onlyDevice);
            }
        }
        return onlyDevice;
    }

    /**
     * google广告id
     */
    public static String getGaid() {
        return GooglePlayControl.getInstance().getGAid();
    }

    public static String getOaid() {
        return oaid;
    }

    public static String getIMEI() {
        return imei;
    }

    /**
     * 读取imei,需要READ_PHONE_STATE权限
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static void setIMEI(Activity activity) {
        try {
            // Without the permission nothing is read and imei keeps its previous value, which is
            // initially empty.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId = tm.getDeviceId();
                // A null device id is stored as "" so getIMEI never returns null.
                imei = deviceId == null ? "" : deviceId;
            }
        } catch (Throwable e) {
            // Any failure, such as a SecurityException from getDeviceId, is only logged and leaves
            // imei unchanged.
            Log.e("eltator", "setIMEI error " + e.getMessage());
        }
    }

    /**
     * sdk当前语言(小写语言码)
     */
    public static String getSystemLang() {
        if (TextUtils.isEmpty(systemLang)) {
            // The default locale is read on each call rather than cached, so it follows locale
            // changes until a language is set.
            return Locale.getDefault().getLanguage().toLowerCase();
        }
        return systemLang;
    }

    /**
     * 设置sdk语言
     *
     * @param lang 空串跟随系统,否则为服务器下发的语言
     */
    public static void setSystemLang(Activity activity, String lang) {
        if (activity == null) {
            return;
        }
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        if (TextUtils.isEmpty(lang)) {
            // An empty lang leaves the configuration untouched and records the language of the
            // current configuration locale.
            lang = config.locale.getLanguage();
        } else {
            // A server language such as "en" overrides this activity's resource locale, so later
            // string lookups through these resources use that language.
            config.locale = new Locale(lang);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        // Stored in lower case so getSystemLang returns the same form either way, for example "EN"
        // becomes "en".
        systemLang = lang.toLowerCase();
    }

    /**
     * 跟随系统语言
     */
    public static void setSystemLang(Activity activity) {
        setSystemLang(activity, "");
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getPhoneMANUFACTURER() {
        return Build.MANUFACTURER;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields an empty version name instead of an exception.
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null from Settings becomes "", so callers never receive null.
        return id == null ? "" : id;
    }

    /**
     * 在当前界面弹出提示框
     */
    public static void showMessage(final String title, final String msg) {
        // Without a current activity from setInfo, no dialog is shown.
        if (info == null || info.getActivity() == null) {
            return;
        }
        final Activity activity = info.getActivity();
        // The dialog is built on the activity's UI thread, so callers may use this from any
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    /**
     * 调试日志,由setIsOpenBuglyLog控制
     */
    public static void tptwLog(String msg) {
        // Debug output is gated by the flag that setIsOpenBuglyLog sets.
        if (isOpenBuglyLog) {
            Log.d("tptwLog", msg);
        }
    }

    public static void setIsOpenBuglyLog(boolean isOpen) {
        isOpenBuglyLog = isOpen;
    }
}
