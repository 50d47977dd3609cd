/*
 * Shows the preference screen described by R.xml.settings; PreferenceActivity saves each edit
 * itself.
 */
package com.miletor.de;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The font size factors, kept in the default preferences.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
