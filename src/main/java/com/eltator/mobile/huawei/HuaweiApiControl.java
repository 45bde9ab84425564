/*
 * Calls into HuaweiPlayControl only through reflection, so this class has no compile-time
 * dependency on it. Each invoke method loads that class by name, gets its instance from the static
 * getInstance, and calls one public method with the arguments passed in. Every failure is logged
 * and swallowed and nothing is returned: a missing class or method, a signature mismatch, or an
 * exception thrown inside the target (wrapped in InvocationTargetException). Callers therefore
 * cannot tell whether a call took effect, and any result has to come back through
 * HuaweiPlayControl's own callbacks.
 */
package com.eltator.mobile.huawei;

import android.app.Activity;
import android.content.Intent;

import com.eltator.mobile.log.Log;

import java.lang.reflect.Method;

public class HuaweiApiControl {
    /**
     * Public and created lazily without locking.
     */
    public static HuaweiApiControl instance;


    public static HuaweiApiControl getInstance() {
        if (instance == null) {
            instance = new HuaweiApiControl();
        }
        return instance;
    }

    /**
     * Forwards the purchase type and order id unchanged to createPurchase.
     */
    public void invokeCreatePurchase(Activity mActivity, String type, String orderId) {
        try {
            // HuaweiPlayControl must expose a static no-arg getInstance and a public
            // createPurchase(Activity, String, String). Renaming either fails silently at runtime.
            Class c = Class.forName("com.eltator.mobile.huawei.HuaweiPlayControl");
            Object obj = c.getDeclaredMethod("getInstance").invoke(null);
            c.getMethod("createPurchase", new Class[]{Activity.class,String.class,String.class}).invoke(obj, mActivity,type,orderId);
        } catch (Exception ec) {
            // InvocationTargetException usually has a null message, so this logs "null" and the
            // real cause shows only in the stack trace.
            Log.i("" + ec.getMessage());
            ec.printStackTrace();
        }
    }
    public void invokeInit(Activity mActivity) {
        try {
            Class c = Class.forName("com.eltator.mobile.huawei.HuaweiPlayControl");
            // invoke(null) works only because getInstance is static. getDeclaredMethod finds only
            // methods declared on that class itself, not inherited ones.
            Object obj = c.getDeclaredMethod("getInstance").invoke(null);
            c.getMethod("initHuawei", new Class[]{Activity.class}).invoke(obj, mActivity);
        } catch (Exception ec) {
            Log.i("" + ec.getMessage());
            ec.printStackTrace();
        }
    }
    /**
     * The callback is handed through unchanged. If the reflective call fails, it is never invoked.
     */
    public void invokeOaidMethod(Activity activity,OaidCallback callback) {
        try {
            Class c = Class.forName("com.eltator.mobile.huawei.HuaweiPlayControl");
            Object obj = c.getDeclaredMethod("getInstance").invoke(null);
            c.getMethod("getOaid", new Class[]{Activity.class,OaidCallback.class}).invoke(obj,activity,callback);
        } catch (Exception ec) {
            Log.i("" + ec.getMessage());
            ec.printStackTrace();
        }
    }

    public void invokeOnActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
        try {
            Class c = Class.forName("com.eltator.mobile.huawei.HuaweiPlayControl");
            Object obj = c.getDeclaredMethod("getInstance").invoke(null);
            // The parameter list must match exactly, so the primitive int.class is needed: looking
            // it up with Integer.class would not find the method.
            Method method = c.getMethod("onActivityResult", new Class[]{Activity.class,int.class, int.class,Intent.class});
            method.invoke(obj, activity,requestCode,resultCode,data);
        } catch (Exception ec) {
            Log.i("" + ec.getMessage());
            ec.printStackTrace();
        }
    }

    /**
     * Reached from TwCallBack's pay branch "5" with the product id and the order id from the
     * server.
     */
    public void invokeQueryIsReady(Activity activity,String productId,String orderId) {
        try {
            Class c = Class.forName("com.eltator.mobile.huawei.HuaweiPlayControl");
            Object obj = c.getDeclaredMethod("getInstance").invoke(null);
            Method method = c.getMethod("queryIsReady", new Class[]{Activity.class,String.class,String.class});
            method.invoke(obj, activity,productId,orderId);
        } catch (Exception ec) {
            Log.i("" + ec.getMessage());
            ec.printStackTrace();
        }
    }

    /**
     * Passes the type string through without checking it.
     */
    public void invokeQueryPurchases(Activity activity,String type) {
        try {
            Class c = Class.forName("com.eltator.mobile.huawei.HuaweiPlayControl");
            Object obj = c.getDeclaredMethod("getInstance").invoke(null);
            Method method = c.getMethod("queryPurchases", new Class[]{Activity.class,String.class});
            method.invoke(obj, activity,type);
        } catch (Exception ec) {
            Log.i("" + ec.getMessage());
            ec.printStackTrace();
        }
    }

    public void invokeSignIn(Activity mActivity) {
        try {
            Class c = Class.forName("com.eltator.mobile.huawei.HuaweiPlayControl");
            Object obj = c.getDeclaredMethod("getInstance").invoke(null);
            c.getMethod("signIn", new Class[]{Activity.class}).invoke(obj, mActivity);
        } catch (Exception ec) {
            Log.i("" + ec.getMessage());
            ec.printStackTrace();
        }
    }
    /**
     * Forwards the Intent from the sign-in result to handleSignInResult.
     */
    public void invokeSignResult(Activity mActivity,Intent intent) {
        try {
            Class c = Class.forName("com.eltator.mobile.huawei.HuaweiPlayControl");
            Object obj = c.getDeclaredMethod("getInstance").invoke(null);
            Method method = c.getMethod("handleSignInResult",new Class[]{Activity.class,Intent.class});
            method.invoke(obj, mActivity,intent);

        } catch (Exception ec) {
            Log.i("" + ec.getMessage());
            ec.printStackTrace();
        }
    }

}
