/*
 * Application subclass that starts once per process before any activity. It holds shared constants
 * for API paths, timeouts, notification channel and company ids, and fills static device fields in
 * onCreate. It also registers a process-wide lifecycle observer that keeps app_state at 1 while
 * the app is in the foreground and 0 when it is in the background.
 */
package com.pritetec;

import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class UniversalVariable extends Application {
    public static final String base_url = "https://m.shop.example";
    public static String device_id,android_device_id;
    public static final String STRING_KEY = "YOUR_PAYLOAD_KEY";
    /**
     * Timeouts in milliseconds, 10000 and 15000, passed to setConnectTimeout and setReadTimeout.
     */
    public static final int second_10 = 10000, second_15 = 15000;
    /**
     * Path segment inserted after native_api/ in every API URL built in MainActivity.
     */
    public static final String post_mode = "v1";
    public static final String dir_name = "/ELMOD";
    public static final String channelId = "elmod_app";
    public static final String channelName = "shop.example";
    public static final String shake_url="open.pritetec.app://shakecampaigns";
    /**
     * Used in the API URLs. These are not final, so other code can change them at runtime.
     */
    public static String company_id="YOUR_COMPANY_ID",new_company_id="YOUR_NEW_COMPANY_ID";
    AppLifeCycleObserver alcObserver;
    public static int app_state,default_color;
    @Override
    public void onCreate() {
        super.onCreate();
        // ANDROID_ID from Settings.Secure, plus the Build.DEVICE name, stored once per process.
        android_device_id=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        device_id=Build.DEVICE;
        default_color=ContextCompat.getColor(this, R.color.colorPrimary);

        alcObserver = new AppLifeCycleObserver();
        // ProcessLifecycleOwner reports the app as a whole: ON_START when the first activity
        // starts and ON_STOP after the last one stops.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(alcObserver);
    }
    class AppLifeCycleObserver implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void onEnterForeground() {
            Log.i("status","started");
            app_state=1;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void onEnterBackground() {
            Log.i("status","backgrounded");
            app_state=0;
        }
    }
}
