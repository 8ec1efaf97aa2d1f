/*
 * Stand-in for the outside library com.preference.settings, which can't be had: the settings
 * fragment LanguageSettingsActivity builds on, written from its callers alone.
 */
package com.preference.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;

/**
 * A preference screen with one section holding one picker entry, which opens the system's input
 * language (subtype) settings for this app's input method. Preferences added from a resource go
 * under it.
 */
public class BaseSettingsActivity extends PreferenceFragment
{
	private PreferenceCategory section;
	private Preference picker;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen( getActivity() );
		setPreferenceScreen( screen );
		section = new PreferenceCategory( getActivity() );
		screen.addPreference( section );
		picker = new Preference( getActivity() );
		Intent intent = new Intent( Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS );
		intent.putExtra( Settings.EXTRA_INPUT_METHOD_ID, inputMethodId() );
		picker.setIntent( intent );
		section.addPreference( picker );
	}

	public void setSectionTitle( int resId )
	{
		section.setTitle( resId );
	}

	public void setPickerTitle( int resId )
	{
		picker.setTitle( resId );
	}

	/**
	 * The id the system knows this app's input method by: its service's short component name.
	 */
	private String inputMethodId()
	{
		Intent query = new Intent( "android.view.InputMethod" ).setPackage( getActivity().getPackageName() );
		ServiceInfo service = getActivity().getPackageManager().queryIntentServices( query, 0 ).get( 0 ).serviceInfo;
		return new ComponentName( service.packageName, service.name ).flattenToShortString();
	}
}
