/*
 * Checks for a newer app version off the UI thread. doInBackground calls
 * MainActivity.fetchVersionInfo and prints and swallows any exception. onPostExecute then runs on
 * the UI thread, and only when newVerCode exceeds currentVerCode does it show settingText and
 * build the update text.
 */
package com.dorrorel.android.softkeyboard;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;

class UpdateCheckTask extends AsyncTask<Void, Void, Void>
{
	final MainActivity activity;

	UpdateCheckTask( MainActivity a )
	{
		activity = a;
	}

	@Override
	protected Void doInBackground( Void... argv )
	{
		try {
			activity.fetchVersionInfo();
		} catch( Exception e ) {
			e.printStackTrace();
		}
		return null;
	}

	protected void onPostExecute( Void result )
	{
		super.onPostExecute( result );
		// If fetching failed, whatever values the two codes already hold decide the outcome.
		if( activity.newVerCode > activity.currentVerCode ) {
			activity.settingText.setVisibility( View.VISIBLE );
			activity.buildUpdateText();
		}
	}

	protected void onPreExecute()
	{
		super.onPreExecute();
		try {
			PackageManager packageManager = activity.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo( "com.dorrorel.android.softkeyboard", 0 );
			// 当前版本名称
			String version = packInfo.versionName;
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
}
