/*
 * Application class that installs MultiDex before running the platform application's own startup.
 */
package game.tplay.com.tw_oversea_sdk_dev;

import androidx.multidex.MultiDex;

import com.eltator.mobile.activity.TwApplication;

public class QHWebDemoApplication extends TwApplication {


    @Override
    public void onCreate() {
        MultiDex.install(this);
        super.onCreate();

    }
}
