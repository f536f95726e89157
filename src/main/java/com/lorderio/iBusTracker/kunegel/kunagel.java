/*
 * Android application class that plugs this operator's settings into the shared bus-tracker core
 * and frees cached data under memory pressure. The low-memory and trim-memory callbacks run the
 * base handling, then ask the data provider singleton to tryFreeMemory. The remaining overrides
 * only delegate to the superclass.
 */
package com.lorderio.iBusTracker.kunegel;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import com.gallevan.lorderio.core.AiBusTracker;
import com.gallevan.lorderio.core.DataProvider;
import com.gallevan.lorderio.core.Static;

public  class  kunagel  extends AiBusTracker {

	@Override public void onConfigurationChanged(Configuration newConfig) { super.onConfigurationChanged(newConfig); }
	@Override public void onCreate() {
		// The base setup runs first. Then the application context, this application object and a
		// new Constants instance are registered with the shared core, so the core reads this
		// operator's values from Constants.
		super.onCreate();
		setContext(getApplicationContext());
		Static.setApplication      (this);
		Static.setAbstractConstants(new Constants());
	}

	@Override public void onLowMemory() { super.onLowMemory(); DataProvider.getInstance().tryFreeMemory(); }
	@Override public void onTerminate() { super.onTerminate()									; }

	//* Api 14 methods ------------------------------------------------------------------------------

	@Override @TargetApi(14) public void onTrimMemory					(int level	) {	super.onTrimMemory					(level)	; DataProvider.getInstance().tryFreeMemory(); }
	@Override @TargetApi(14) public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) { super.registerActivityLifecycleCallbacks(callback)	; }
	@Override @TargetApi(14) public void registerComponentCallbacks			(ComponentCallbacks		    callback) { super.registerComponentCallbacks			(callback)	; }
	@Override @TargetApi(14) public void unregisterActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) { super.unregisterActivityLifecycleCallbacks(callback)	; }
	@Override @TargetApi(14) public void unregisterComponentCallbacks		 (ComponentCallbacks		callback) { super.unregisterComponentCallbacks		 (callback)	; }
}
