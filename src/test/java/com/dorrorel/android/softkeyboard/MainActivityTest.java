/*
 * Tests the launcher screen against an update site whose version file each test writes itself. It
 * covers the enable and pick flow, the badge for a newer version, and the cases with no update.
 * launch builds MainActivity and drains the main looper, so the update check's answer is applied
 * before a test asserts.
 */
package com.dorrorel.android.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Swaps in PickerShadow so requests for the input method picker can be counted.
 */
@RunWith( RobolectricTestRunner.class )
@Config( shadows = PickerShadow.class )
public class MainActivityTest extends WithUpdateSite
{
	/**
	 * Temporary site root shared by every test in the class; a version file written by one test
	 * stays for the next.
	 */
	static File site;

	@BeforeClass
	public static void startSite() throws Exception
	{
		site = Files.createTempDirectory( "site" ).toFile();
		// The version file's folder must exist before serve writes into it.
		new File( site, "product/Android/NOMADIME" ).mkdirs();
		server = new UpdateSite( site );
	}

	static void serve( String versionJson ) throws Exception
	{
		// Replaces the version file in place, written as UTF-8 because it holds Mongolian text.
		Files.write( new File( site, "product/Android/NOMADIME/version.txt" ).toPath(), versionJson.getBytes( StandardCharsets.UTF_8 ) );
	}

	static MainActivity launch()
	{
		MainActivity activity = Robolectric.buildActivity( MainActivity.class ).setup().get();
		shadowOf( Looper.getMainLooper() ).idle();
		return activity;
	}

	static int visibility( Activity activity, int id )
	{
		return activity.findViewById( id ).getVisibility();
	}

	@Test
	public void enableButtonOpensSettingsAndReturnShowsEnabledLayoutsWithPicker()
	{
		MainActivity activity = launch();
		// Before the keyboard is enabled, one and twoLayout show while linearLayout and two stay
		// hidden.
		assertEquals( View.VISIBLE, visibility( activity, R.id.one ) );
		assertEquals( View.VISIBLE, visibility( activity, R.id.twoLayout ) );
		assertEquals( View.GONE, visibility( activity, R.id.linearLayout ) );
		assertEquals( View.GONE, visibility( activity, R.id.two ) );

		activity.findViewById( R.id.button1 ).performClick();
		ShadowActivity.IntentForResult started = shadowOf( activity ).getNextStartedActivityForResult();
		assertEquals( Settings.ACTION_INPUT_METHOD_SETTINGS, started.intent.getAction() );
		assertEquals( 0, started.requestCode );

		InputMethodManager imm = (InputMethodManager)activity.getSystemService( Context.INPUT_METHOD_SERVICE );
		// Makes the system report this app's keyboard as enabled before the settings result comes
		// back.
		shadowOf( imm ).setEnabledInputMethodInfoList( Arrays.asList( new InputMethodInfo( activity.getPackageName(),
				SoftKeyboard.class.getName(), activity.getString( R.string.ime_name ), ImePreferences.class.getName() ) ) );
		// Delivers the settings screen's result, after which the screen must switch to its enabled
		// layout.
		shadowOf( activity ).receiveResult( started.intent, Activity.RESULT_OK, null );
		assertEquals( View.VISIBLE, visibility( activity, R.id.linearLayout ) );
		assertEquals( View.VISIBLE, visibility( activity, R.id.two ) );
		assertEquals( View.GONE, visibility( activity, R.id.one ) );

		// The picker count is static and never reset, so the test checks its rise, not a fixed
		// value.
		int shown = PickerShadow.shown;
		activity.findViewById( R.id.button2 ).performClick();
		assertEquals( shown + 1, PickerShadow.shown );
	}

	@Test
	public void higherServedVersionShowsBadgeAndLogoPassesUpdateToAbout() throws Exception
	{
		// Serves the stub site's version file, which names 1.1, newer than the app's 1.0.
		serve( new String( Files.readAllBytes( new File( UpdateSite.SITE, "product/Android/NOMADIME/version.txt" ).toPath() ), StandardCharsets.UTF_8 ) );
		MainActivity activity = launch();
		assertEquals( View.VISIBLE, visibility( activity, R.id.paopao_setting ) );
		// updateInfo is built line by line, each line ending in CR LF.
		assertTrue( activity.updateInfo.contains( ": 1.1\r\n" ) );
		assertTrue( activity.updateInfo.contains( "\u1830\u1822\u1828\u1821 \u1826\u182d\u1821 \u1828\u1821\u182e\u1821\u182a\u1821\r\n" ) );
		assertTrue( activity.updateInfo.contains( "\u1820\u182f\u1833\u1820\u182d\u180e\u1820 \u1835\u1820\u1830\u1820\u182a\u1820\r\n" ) );

		activity.findViewById( R.id.imageView ).performClick();
		Intent about = shadowOf( activity ).getNextStartedActivity();
		assertEquals( AboutUsActivity.class.getName(), about.getComponent().getClassName() );
		// The logo passes updateInfo and both version names to the about screen unchanged.
		assertEquals( activity.updateInfo, about.getStringExtra( "newVersionDiscription" ) );
		assertEquals( "1.0", about.getStringExtra( "verName" ) );
		assertEquals( "1.1", about.getStringExtra( "newVerName" ) );
	}

	@Test
	public void equalServedVersionNoSiteOrNoNetworkLeaveBadgeHidden() throws Exception
	{
		// A served version equal to the app's is not an update, so the badge stays hidden and
		// updateInfo stays null.
		serve( "{\"verCode\":\"1\",\"verName\":\"1.0\",\"discription\":[],\"modifybug\":[]}" );
		MainActivity activity = launch();
		assertEquals( View.GONE, visibility( activity, R.id.paopao_setting ) );
		assertNull( activity.updateInfo );

		// Nothing answers on a free port, so the check fails quietly.
		UpdateSite.proxy( UpdateSite.freePort() );
		activity = launch();
		assertEquals( View.GONE, visibility( activity, R.id.paopao_setting ) );
		assertNull( activity.updateInfo );

		UpdateSite.proxy( server.port );
		// The site is reachable again, but with no active network the badge must still stay
		// hidden.
		shadowOf( (ConnectivityManager)activity.getSystemService( Context.CONNECTIVITY_SERVICE ) ).setActiveNetworkInfo( null );
		activity = launch();
		assertEquals( View.GONE, visibility( activity, R.id.paopao_setting ) );
	}
}
