/*
 * Bridges to an optional OnestoreHelper class by reflection, so the app builds and runs whether or
 * not that library is bundled. Every public method looks the class up by name, gets its singleton
 * through the static getInstance, then invokes one method on it. Any failure, including the class
 * being absent, is caught and logged, so callers get no signal of whether the call took place.
 */
package com.eltator.mobile.onestore;

import android.app.Activity;

import com.eltator.mobile.log.Log;

import java.lang.reflect.Method;

public class OnestoreApiControl {
    /**
     * Created on the first getInstance call; the class keeps no other state.
     */
    public static OnestoreApiControl instance;

    public static OnestoreApiControl getInstance(){
        if(instance==null){
            instance=new OnestoreApiControl();
        }
        return instance;
    }
    public void invokeInitOnestore(Activity activity){

        try {
            Class<?> apiClas=Class.forName("com.eltator.mobile.onestore.OnestoreHelper");

            // Invoked below with a null receiver, so this is expected to be a static method.
            Method getInstance=apiClas.getDeclaredMethod("getInstance");

            // APIなので、反射で落とし込む
            Object apiobj = getInstance.invoke(null);

            Method initOnestore=apiClas.getMethod("initOnestore", Activity.class);

            initOnestore.invoke(apiobj, activity);


        } catch (Exception e) {

            // Here a missing library only prints the stack trace, with no Log line as the other
            // methods write.
            e.printStackTrace();
        }
    }



    public void launchLoginFlow(Runnable cb){
        try {
            Class<?> apiClas=Class.forName("com.eltator.mobile.onestore.OnestoreHelper");

            Method getInstance=apiClas.getDeclaredMethod("getInstance");

            // APIなので、反射で落とし込む
            Object apiobj = getInstance.invoke(null);

            Method launchLoginFlow=apiClas.getMethod("launchLoginFlow", Runnable.class);

            launchLoginFlow.invoke(apiobj, cb);
        } catch (Exception e) {
            Log.i("launchLoginFlow no onestore library");
            e.printStackTrace();
        }
    }
    public void buyProduct(String productId,String orderId){
        try {

            Class<?> apiClas=Class.forName("com.eltator.mobile.onestore.OnestoreHelper");

            Method getInstance=apiClas.getDeclaredMethod("getInstance");
            // APIなので、反射で落とし込む
            Object apiobj = getInstance.invoke(null);
            Method buyProduct=apiClas.getMethod("buyProduct", String.class,String.class);

            buyProduct.invoke(apiobj, productId,orderId);
        } catch (Exception e) {
            Log.i("buyProduct no onestore library");
            e.printStackTrace();
        }
    }



    public void consumeAsyncInApp(){
        try {

            Class<?> apiClas=Class.forName("com.eltator.mobile.onestore.OnestoreHelper");

            Method getInstance=apiClas.getDeclaredMethod("getInstance");
            // APIなので、反射で落とし込む
            Object apiobj = getInstance.invoke(null);
            // Forwards to queryPurchasesAsyncInApp with no arguments.
            Method queryPurchasesAsyncInApp=apiClas.getMethod("queryPurchasesAsyncInApp");

            queryPurchasesAsyncInApp.invoke(apiobj);
        } catch (Exception e) {
            Log.i("consumeAsyncInApp no onestore library");
            e.printStackTrace();
        }
    }
}
