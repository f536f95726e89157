package com.gallevan.lorderio.core.views;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.gallevan.lorderio.core.R;

/**
 * Settings screen for the keys read by data.Preferences (default shared preferences).
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
