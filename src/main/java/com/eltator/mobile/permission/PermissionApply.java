/*
 * Builds lists of runtime permissions and requests whichever are missing, routing each answer back
 * by request code. The host activity must forward its onRequestPermissionsResult here. Startup
 * checks reply through PermissionCallBack, on-demand requests reply through a single stored
 * listener, and the customer-service code opens that screen once granted. A permission counts as
 * held only if it is granted and, from Android 6.0, its app-op is allowed.
 */
package com.eltator.mobile.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.utils.UtilCom;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请
 * 结果由宿主Activity的onRequestPermissionsResult转给onRequestPermissionsResult
 */
public class PermissionApply {

    /** 启动必要权限 */
    public static final int REQUEST_CODE_MUST = 11;
    /** SDK全部权限 */
    public static final int REQUEST_CODE_ALL = 12;
    /** 客服存储权限,见TwControlCenter.enterKFOnlineCenter */
    public static final int REQUEST_CODE_KF = 13;
    /** 按需申请(拍照等) */
    public static final int REQUEST_CODE_APPLY = 14;

    /**
     * Created lazily; the constructor builds the permission lists once for the running OS version.
     */
    private static PermissionApply mInstance;

    private String[] mustPermissions;
    private String[] allPermissions;
    private PermissionCallBack.PermissionCallBackListener mApplyListener;

    private PermissionApply() {
        initPermission();
    }

    public static PermissionApply getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionApply();
        }
        return mInstance;
    }

    /**
     * 初始化权限列表
     * Android 13以下必须有存储权限(13及以上系统不再授予,SDK只用应用私有目录)
     */
    public void initPermission() {
        List<String> must = new ArrayList<String>();
        // On API 30, for example, must holds the two storage permissions; on 33 and above it stays
        // empty, so the startup check passes at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            must.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            must.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Starts from the must list, so all always contains it: on API 30 it ends as both storage
        // permissions plus READ_PHONE_STATE, and on 34 as READ_PHONE_STATE plus
        // POST_NOTIFICATIONS.
        List<String> all = new ArrayList<String>(must);
        all.add(Manifest.permission.READ_PHONE_STATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            all.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        mustPermissions = must.toArray(new String[0]);
        allPermissions = all.toArray(new String[0]);
    }

    /**
     * 检查启动必要权限,已授权直接回调true,否则申请,结果在onRequestPermissionsResult回调
     */
    public void checkStartMustPermission(Activity activity, PermissionCallBack.PermissionCallBackListener callBackListener) {
        // Registered before the check, so both the immediate path and the later result path report
        // through the same callback.
        PermissionCallBack.getInstance().setEltatorCallback(activity, callBackListener);
        String[] lack = getLackPermissions(activity, mustPermissions);
        if (lack.length == 0) {
            PermissionCallBack.getInstance().callBackOnPCBResult(true);
        } else {
            // Reached only on 6.0 and above, since isGranted treats every permission as held on
            // older versions, which leaves lack empty.
            activity.requestPermissions(lack, REQUEST_CODE_MUST);
        }
    }

    /**
     * SDK必要权限是否都已授权
     */
    public boolean checkSDkMustP(Activity activity) {
        return getLackPermissions(activity, mustPermissions).length == 0;
    }

    /**
     * 申请SDK所有未授权的权限
     */
    public void checkAll(Activity activity) {
        String[] lack = getLackPermissions(activity, allPermissions);
        if (lack.length > 0) {
            // No listener is kept; the answer arrives with REQUEST_CODE_ALL, which the result
            // handler ignores.
            activity.requestPermissions(lack, REQUEST_CODE_ALL);
        }
    }

    /**
     * 按需申请权限,已授权直接回调true
     */
    public void applyPermission(Activity activity, String[] permissions, PermissionCallBack.PermissionCallBackListener listener) {
        String[] lack = getLackPermissions(activity, permissions);
        if (lack.length == 0) {
            // Answers synchronously without storing the listener.
            listener.onPCBResult(true);
            return;
        }
        // Only one pending listener is kept; a second call before the first answer replaces it,
        // and the first listener is never called.
        mApplyListener = listener;
        activity.requestPermissions(lack, REQUEST_CODE_APPLY);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 申请被中断时grantResults为空,按拒绝处理
        boolean granted = grantResults != null && grantResults.length > 0;
        // Every entry must be granted; for example, [GRANTED, DENIED] gives false.
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        Log.d("eltator", "onRequestPermissionsResult requestCode=" + requestCode + " granted=" + granted);
        switch (requestCode) {
            case REQUEST_CODE_MUST:
                PermissionCallBack.getInstance().callBackOnPCBResult(granted);
                break;
            case REQUEST_CODE_KF:
                //授权后打开客服
                if (granted && UtilCom.getInfo() != null && UtilCom.getInfo().getActivity() != null) {
                    // Runs only when the request was granted and UtilCom supplies an activity;
                    // otherwise the answer is dropped without any callback.
                    TwControlCenter.getInstance().enterKFOnlineCenter(UtilCom.getInfo().getActivity());
                }
                break;
            case REQUEST_CODE_APPLY:
                PermissionCallBack.PermissionCallBackListener listener = mApplyListener;
                // Cleared before the call, so a listener that starts a new request can register
                // its own listener without it being wiped afterwards.
                mApplyListener = null;
                if (listener != null) {
                    listener.onPCBResult(granted);
                }
                break;
            default:
                break;
        }
    }

    private String[] getLackPermissions(Context context, String[] permissions) {
        List<String> lack = new ArrayList<String>();
        for (String permission : permissions) {
            // Keeps the input order, so the request lists the missing permissions in the order
            // they were given.
            if (!isGranted(context, permission)) {
                lack.add(permission);
            }
        }
        return lack.toArray(new String[0]);
    }

    // 6.0以下安装即授权;6.0及以上还要检查AppOps是否被关闭
    private boolean isGranted(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // A permission with no matching op passes on the system check alone; otherwise noteOp must
        // return MODE_ALLOWED.
        String op = AppOpsManagerCompat23.permissionToOp(permission);
        return op == null || AppOpsManagerCompat23.noteOp(context, op, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
