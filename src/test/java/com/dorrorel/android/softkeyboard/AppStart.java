/*
 * Runs as one test that starts the stub update site, then each entry point in turn, printing what
 * each shows. The site's process is stopped at the end even if a step fails. The launcher part
 * waits for the update badge, the keyboard part goes through Editor as a text field would, and the
 * settings part reads the titles down to the first entry.
 */
package com.dorrorel.android.softkeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start under Robolectric (not part of the plain test run): `mvn -B test -Dtest=AppStart`.
 * It plays the hosts' part: the update site from stubs/ behind the JVM's http proxy, MainActivity
 * as the launcher starts it, SoftKeyboard as the system starts it for a text field, ImePreferences
 * as the system's settings start it; it prints what each shows.
 */
@RunWith( RobolectricTestRunner.class )
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		UpdateSite site = new UpdateSite( UpdateSite.SITE );
		try {
			MainActivity main = Robolectric.buildActivity( MainActivity.class ).setup().get();
			TextView badge = (TextView)main.findViewById( R.id.paopao_setting );
			// the main thread runs on while the update check answers
			for( int i = 0; i < 50 && badge.getVisibility() != View.VISIBLE; i++ ) {
				// At most 50 waits of 100 ms, about 5 s. The loop ends early once the badge shows;
				// a site that never answers leaves the badge hidden.
				Thread.sleep( 100 );
				shadowOf( Looper.getMainLooper() ).idle();
			}
			// linearLayout is shown only once the keyboard is enabled, and the button read is the
			// one on whichever layout shows.
			boolean enabled = main.findViewById( R.id.linearLayout ).getVisibility() == View.VISIBLE;
			System.out.println( "== Launcher screen (MainActivity)" );
			System.out.println( "keyboard enabled: " + enabled + "; button: "
					+ ( (TextView)main.findViewById( enabled ? R.id.button2 : R.id.button1 ) ).getText() );
			System.out.println( "update badge: " + ( badge.getVisibility() == View.VISIBLE ? badge.getText() : "hidden" ) );
			System.out.println( "update info:\n" + main.updateInfo );

			SoftKeyboard ime = new Editor().start( InputType.TYPE_CLASS_TEXT );
			LatinKeyboardView keyboardView = ReflectionHelpers.getField( ime, "keyboardView" );
			System.out.println( "== Keyboard (SoftKeyboard) for a text field" );
			StringBuilder keys = new StringBuilder();
			for( Keyboard.Key key : keyboardView.getKeyboard().getKeys() ) {
				// Codes above 0x1000 print as code points, for example 0x1820 as U+1820. Other
				// keys print their label, or [icon] when they have none, as the enter key does.
				keys.append( key.codes[0] > 0x1000 ? String.format( "U+%04X", key.codes[0] ) : key.label != null ? key.label : "[icon]" ).append( ' ' );
			}
			System.out.println( "keys: " + keys );

			ImePreferences settings = Robolectric.buildActivity( ImePreferences.class ).setup().get();
			// The first fragment's screen, its first entry and that entry's first child, the same
			// path ImePreferencesTest checks.
			PreferenceGroup section = (PreferenceGroup)( (PreferenceFragment)settings.getFragmentManager().getFragments().get( 0 ) ).getPreferenceScreen().getPreference( 0 );
			System.out.println( "== Settings (ImePreferences)" );
			System.out.println( settings.getTitle() + " / " + section.getTitle() + " / " + section.getPreference( 0 ).getTitle() );
		} finally {
			site.process.destroy();
		}
	}
}
