/*
 * Settings screen that sets its section and picker titles after the base onCreate, then loads its
 * preferences from the ime_preferences XML.
 */
package com.dorrorel.android.softkeyboard;

import android.os.Bundle;

import com.preference.settings.BaseSettingsActivity;

public class LanguageSettingsActivity extends BaseSettingsActivity
{
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setSectionTitle( R.string.language_selection_title );
		setPickerTitle( R.string.select_language );
        addPreferencesFromResource( R.xml.ime_preferences );
	}
}
