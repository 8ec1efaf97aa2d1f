/*
 * Drives the app from the launcher into the about screen and on to the download list, against an
 * update site the class starts once for all its tests. aboutFromLauncher is the shared path: it
 * lets the update check answer, taps the logo, then builds the about screen from the intent the
 * launcher fired. Each test therefore starts from the screen a user would reach.
 */
package com.dorrorel.android.softkeyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorel.android.softkeyboard.model.FileInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith( RobolectricTestRunner.class )
public class AboutAndDownloadTest extends WithUpdateSite
{
	@BeforeClass
	public static void startSite() throws Exception
	{
		// Serves the stub site folder, kept in the inherited server field for the whole class.
		server = new UpdateSite( UpdateSite.SITE );
	}

	/** The launcher screen finds the update; a tap on its logo opens the about screen. */
	static AboutUsActivity aboutFromLauncher()
	{
		MainActivity main = Robolectric.buildActivity( MainActivity.class ).setup().get();
		// Runs the work queued on the main thread, so the update check's result reaches
		// MainActivity before the logo is tapped.
		shadowOf( Looper.getMainLooper() ).idle();
		main.findViewById( R.id.imageView ).performClick();
		return Robolectric.buildActivity( AboutUsActivity.class, shadowOf( main ).getNextStartedActivity() ).setup().get();
	}

	@Test
	public void aboutShowsUpdateInVerticalTextAndDownloadRow()
	{
		AboutUsActivity about = aboutFromLauncher();
		assertEquals( "NomadSteppe v1.0", ( (TextView)about.findViewById( R.id.oldversion ) ).getText().toString() );
		assertEquals( "1.1", ( (TextView)about.findViewById( R.id.newversion ) ).getText().toString() );
		assertEquals( View.VISIBLE, about.findViewById( R.id.viewdown ).getVisibility() );
		mmview text = (mmview)about.findViewById( R.id.aboutus_text );
		// mmview's line list is private, so it is read by reflection.
		List<String> lines = ReflectionHelpers.getField( text, "lines" );
		assertTrue( lines.size() > 1 );
		// Once line breaks and spaces are dropped, the lines together must equal the converted
		// text, so line breaking loses nothing and adds nothing.
		assertEquals( MongolianConverter.convert( text.getText() ).replaceAll( "[\\r\\n ]", "" ), String.join( "", lines ).replace( " ", "" ) );
	}

	@Test
	public void aboutTextBreaksLinesAtLineFeedsAsAtCrLf()
	{
		// A bare line feed and a CR LF pair must each give exactly two lines.
		for( String text : new String[] { "\u1820\n\u1821", "\u1820\r\n\u1821" } ) {
			Intent intent = new Intent( RuntimeEnvironment.getApplication(), AboutUsActivity.class ).putExtra( "newVersionDiscription", text );
			AboutUsActivity about = Robolectric.buildActivity( AboutUsActivity.class, intent ).setup().get();
			List<String> lines = ReflectionHelpers.getField( about.findViewById( R.id.aboutus_text ), "lines" );
			assertEquals( 2, lines.size() );
		}
	}

	@Test
	public void aboutWithoutUpdateShowsVersionAboutTextAndHomeFinishes() throws Exception
	{
		// Points the proxy at a free port, so the update check gets no answer. The about screen
		// then shows the stock text and no download row.
		UpdateSite.proxy( UpdateSite.freePort() );
		AboutUsActivity about = aboutFromLauncher();
		assertEquals( "NomadSteppe v1.0", ( (TextView)about.findViewById( R.id.oldversion ) ).getText().toString() );
		assertEquals( about.getString( R.string.about_us ), ( (mmview)about.findViewById( R.id.aboutus_text ) ).getText() );
		assertEquals( View.GONE, about.findViewById( R.id.viewdown ).getVisibility() );
		about.onOptionsItemSelected( new RoboMenuItem( android.R.id.home ) );
		assertTrue( about.isFinishing() );
	}

	@Test
	public void downloadRowOpensListWhoseStartFetchesUpdateAndChecksItBeforeInstalling() throws Exception
	{
		AboutUsActivity about = aboutFromLauncher();
		about.findViewById( R.id.viewdown ).performClick();
		Intent list = shadowOf( about ).getNextStartedActivity();
		DownloadListActivity activity = Robolectric.buildActivity( DownloadListActivity.class, list ).setup().get();
		ListView listView = (ListView)activity.findViewById( R.id.lv_downLoad );
		// Creates the list's rows so the first one can be read.
		shadowOf( listView ).populateItems();
		View row = listView.getChildAt( 0 );
		assertEquals( "NomadIME.apk", ( (TextView)row.findViewById( R.id.tv_fileName ) ).getText().toString() );

		row.findViewById( R.id.btn_start ).performClick();
		FileInfo file = (FileInfo)activity.items.get( 0 );
		// Polls up to 300 times at 20 ms each, about 6 s, until the finish toast appears. Each
		// pass idles the main looper, so broadcasts sent from the download thread get handled.
		for( int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++ ) {
			Thread.sleep( 20 );
			shadowOf( Looper.getMainLooper() ).idle();
		}
		// The row reaches 100 only once the last ACTION_UPDATE has been handled on the main
		// thread.
		assertEquals( 100, file.getFinished() );
		assertEquals( "NomadIME.apkdownload finished", ShadowToast.getTextOfLatestToast() );
		// The saved file must match the served one byte for byte.
		assertArrayEquals( Files.readAllBytes( new File( UpdateSite.SITE, "d/NomadIME.apk" ).toPath() ),
				Files.readAllBytes( new File( AppConfig.dataRootDirName + AppConfig.apkFileName ).toPath() ) );
		// message 1002 follows; the served file is not signed like this app, so no installer starts
		Thread.sleep( 200 );
		shadowOf( Looper.getMainLooper() ).idle();
		// No installer or other activity was started.
		assertNull( shadowOf( RuntimeEnvironment.getApplication() ).getNextStartedActivity() );

		activity.onOptionsItemSelected( new RoboMenuItem( android.R.id.home ) );
		assertTrue( activity.isFinishing() );
	}
}
