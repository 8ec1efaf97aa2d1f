/*
 * Opens the keyboard's settings screen and checks its title, the fragment it shows and the picker
 * entry in the first section. It then taps that entry and checks which system screen is asked for,
 * for which input method.
 */
package com.dorrorel.android.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class ImePreferencesTest
{
	@Test
	public void settingsShowLanguageSectionWhosePickerOpensSubtypeSettings()
	{
		ImePreferences activity = Robolectric.buildActivity( ImePreferences.class ).setup().get();
		assertEquals( activity.getString( R.string.settings_name ), activity.getTitle().toString() );
		PreferenceFragment fragment = (PreferenceFragment)activity.getFragmentManager().getFragments().get( 0 );
		// The shown fragment must be exactly this class, not a subclass.
		assertEquals( LanguageSettingsActivity.class, fragment.getClass() );
		PreferenceScreen screen = fragment.getPreferenceScreen();
		PreferenceGroup section = (PreferenceGroup)screen.getPreference( 0 );
		assertEquals( activity.getString( R.string.language_selection_title ), section.getTitle().toString() );
		Preference picker = section.getPreference( 0 );
		assertEquals( activity.getString( R.string.select_language ), picker.getTitle().toString() );

		// Simulates a tap on the entry inside its screen.
		picker.performClick( screen );
		Intent started = shadowOf( activity ).getNextStartedActivity();
		assertEquals( Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS, started.getAction() );
		// The keyboard is named in package/.Class form, the id the system uses for an input
		// method.
		assertEquals( "com.dorrorel.android.softkeyboard/.SoftKeyboard", started.getStringExtra( Settings.EXTRA_INPUT_METHOD_ID ) );

		// an app that targets KitKat or later must vouch for the fragment it shows
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 34;
		// With targetSdkVersion raised, a freshly built settings screen must still show the same
		// fragment class.
		Fragment later = Robolectric.buildActivity( ImePreferences.class ).setup().get().getFragmentManager().getFragments().get( 0 );
		assertEquals( LanguageSettingsActivity.class, later.getClass() );
	}
}
