/*
 * Base Android application holding app-wide static state: launch, loading and update flags, plus
 * one shared Context that stays null until setContext is called.
 */
package com.gallevan.lorderio.core;

import android.app.Application;
import android.content.Context;

public abstract class AiBusTracker extends Application {
	//STATIC : start, stop application
	public static boolean IS_LAUNCHING = true;
	public static boolean DATA_IS_LOADING = false;
	public static boolean UPDATE_IS_AVAILABLE = false;

	//STATIC : android context
	public static Context getContext() {
		return CONTEXT;
	}

	public static void setContext(Context newContext) {
		CONTEXT = newContext;
	}

	private static Context CONTEXT=null;
}
