/*
 * Holds static values shared across the app and reads this app's own version code and name, giving
 * 0 or an empty string when the package lookup fails.
 */
package com.dorrorel.android.softkeyboard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

/**
 * App-wide values: the context MainActivity sets in onCreate, and the folder and file name the
 * update is downloaded to.
 */
public class AppConfig
{
	public static Context appContext;

	/**
	 * Ends with a slash, so appending apkFileName gives the full download path. It is computed
	 * once, when the class is first loaded.
	 */
	public static String dataRootDirName = Environment.getExternalStorageDirectory().getPath() + "/NomadIME/";

	public static String apkFileName = "NomadIME.apk";

	public static int getVersionCode( Context context )
	{
		try {
			return context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionCode;
		} catch( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String getVersionName( Context context )
	{
		try {
			return context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionName;
		} catch( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
			return "";
		}
	}
}
