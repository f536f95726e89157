/*
 * Holds device helpers for playing a sound resource, vibrating, reading network and Wi-Fi state,
 * and reading the installed version name. It also detects a version change by comparing that name
 * with one saved in the app cache directory. The network and version helpers take their context
 * from Static's application instead of from a caller.
 */
package com.gallevan.lorderio.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;

import com.gallevan.lorderio.core.Logger;
import com.gallevan.lorderio.core.Static;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Utils
 * 
 */
public class Utils {
	

	/**
	 *  playsound
	 *   
	 * @param c : activity
	 * @param id : id ressource du son
	 */
	public static void playSound(Context c, int id)
	{
		// Each call creates its own player, and the completion listener releases it once playback
		// ends, so the caller holds no reference.
		MediaPlayer	mp = MediaPlayer.create(c, id);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer player) {
				player.release();
			} });
		mp.start();
	}
	
	
	/**
	 *  vibrate
	 *   
	 * @param c : activity
	 */
	public static void vibrate(Context c)
	{
		((Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
	}
	
	
	/**
	 * Connection network state
	 * 
	 * @return is connection network up
	 */
	public static boolean checkNetworkConnection()
	{
    	ConnectivityManager cm = (ConnectivityManager) Static.getApplication().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo netInfo = cm.getActiveNetworkInfo();
    	// A null active network means there is no connection at all, and a network that is present
    	// but not connected also gives false.
    	return (netInfo != null && netInfo.isConnected());
	}
	
	
	/**
	 * Connection wifi state
	 * 
	 * @return is connection wifi up
	 */
	public static boolean checkWifiConnection()
	{
    	ConnectivityManager cm = (ConnectivityManager) Static.getApplication().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	return (wifiInfo != null && wifiInfo.isConnected());
	}	
	

	
	/**
	 * Return app version
	 * 
	 * @return app version as string
	 */
	public static String getAppVersion()
	{
		Context c = Static.getApplication().getContext();
		// This value is returned when the package lookup throws.
		String version = "0.0";
		try {
			version = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		    
		}
		return version;
	}	
	
	
	/**
	 * Check an app upgrade
	 * 
	 * @return is upgrade
	 */
	public static boolean isAppUpgrade()
	{
		try {
			File cacheFolder = Static.getApplication().getContext().getCacheDir();
			File versionFile = new File(cacheFolder.getAbsoluteFile() + File.separator + Static.getConstants().CACHE_APP_VERSION());
			
			String curVersion = getAppVersion();
			// This default applies when the file cannot be read, as on first launch, so any
			// installed version other than "0.0" counts as an upgrade.
			String version = "0.0";
			if (versionFile.canRead())
			{
				BufferedReader reader = new BufferedReader(new FileReader(versionFile));
				try {
					version = reader.readLine();
				} finally {
					reader.close();
				}						
			}
	
			// Only equality is tested, so a downgrade also counts. For example, a saved "1.2" with
			// a current "1.3" returns true and rewrites the file, so the next call returns false.
			if (version.compareTo(curVersion) != 0)
			{
				Logger.log(Logger.INFO, "Version upgrade detected (from " + version + " to " + curVersion + ")");

				// Without the append flag, FileWriter truncates the file, leaving only the current
				// version name in it.
				FileWriter fw = new FileWriter(versionFile);
				try {
					fw.append(curVersion);
				} finally {
					fw.close();
				}
				return true;
			}
			
		} catch (Exception e) {
			Logger.log(e);
		}
		
		// Reached when the versions match or when any step threw, and errors are logged rather
		// than rethrown.
		return false;
	}
}
