/*
 * Settings screen that opens LanguageSettingsActivity directly as its only fragment, with no
 * header list. The getIntent override supplies the extras PreferenceActivity reads, and
 * isValidFragment rejects any other fragment name.
 */
package com.dorrorel.android.softkeyboard;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class ImePreferences extends PreferenceActivity {
	
	@Override
	public Intent getIntent() {
		// Copies the launching intent so its own extras are kept alongside the two added here.
		final Intent modIntent = new Intent(super.getIntent());
		modIntent.putExtra(EXTRA_SHOW_FRAGMENT, LanguageSettingsActivity.class.getName());
		modIntent.putExtra(EXTRA_NO_HEADERS, true);
		return modIntent;
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		return LanguageSettingsActivity.class.getName().equals(fragmentName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.settings_name);
	}
}
