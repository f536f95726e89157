/*
 * Android application class that puts the app context into shared state at startup and asks
 * DataProvider to release memory when the system signals memory pressure. onCreate runs the
 * parent's setup, then stores the application context and registers this instance with Static. The
 * remaining overrides only delegate to the parent.
 */
package com.gallevan.lorderio.core;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;

public class iBusTracker extends AiBusTracker {


    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setContext(getApplicationContext());

        Static.setApplication(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Both memory callbacks call tryFreeMemory, and onTrimMemory does so whatever the trim
        // level.
        DataProvider.getInstance().tryFreeMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    @TargetApi(14)
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        DataProvider.getInstance().tryFreeMemory();
    }

    @Override
    @TargetApi(14)
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        super.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    @Override
    @TargetApi(14)
    public void registerComponentCallbacks(ComponentCallbacks componentCallbacks) {
        super.registerComponentCallbacks(componentCallbacks);
    }

    @Override
    @TargetApi(14)
    public void unregisterActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        super.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    @Override
    @TargetApi(14)
    public void unregisterComponentCallbacks(ComponentCallbacks componentCallbacks) {
        super.unregisterComponentCallbacks(componentCallbacks);
    }

}
