/*
 * Process-wide holder for the application object and the AbstractConstants implementation. Both
 * getters return null until their setters run, and DataProvider reads the constants when it resets
 * its cache.
 */
package com.gallevan.lorderio.core;

public class Static {
	//application static ref
	public static AiBusTracker application;

	public static void setApplication(AiBusTracker app) {
		application = app;
	}

	public static AiBusTracker getApplication(){
		return application;
	}

	//constants
	private static AbstractConstants constants; 
	
	public static void setAbstractConstants(AbstractConstants newConstants){
		constants = newConstants;
	}
	
	public static AbstractConstants getConstants(){
		return constants;
	}
}
