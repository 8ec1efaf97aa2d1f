/*
 * Handler bound to the main looper and shared through one lazily created instance. obtain()
 * returns a message targeted at that instance, so sending it runs handleMessage on the main
 * thread. Message 1002 starts installing the APK stored under AppConfig's data directory, but only
 * after isSignedLikeInstalledApp confirms it.
 */
package com.dorrorel.android.softkeyboard;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class MessagePool extends Handler
{
	private static MessagePool instance = null;// 单实例

	private MessagePool()
	{
		// Because of this looper, messages are handled on the main thread whichever thread sends
		// them.
		super( Looper.getMainLooper() );
	}

	public static Message obtain()
	{
		if( instance == null ) {
			instance = new MessagePool();
		}
		return instance.obtainMessage();
	}

	@Override
	public void handleMessage( Message msg )
	{
		super.handleMessage( msg );
		switch( msg.what ) {
		case 1002: {
			// 安装下载的apk
			File apkFile = new File( AppConfig.dataRootDirName + AppConfig.apkFileName );
			if( isSignedLikeInstalledApp( apkFile ) ) {
				Intent intent = new Intent( Intent.ACTION_VIEW );
				intent.setDataAndType( Uri.fromFile( apkFile ), "application/vnd.android.package-archive" );
				AppConfig.appContext.startActivity( intent );
			}
		}
		break;
		}
	}

	private static boolean isSignedLikeInstalledApp( File apkFile )
	{
		try {
			PackageManager pm = AppConfig.appContext.getPackageManager();
			String packageName = AppConfig.appContext.getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo( apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES );
			if( archive == null || archive.signatures == null || archive.signatures.length == 0 || !packageName.equals( archive.packageName ) ) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo( packageName, PackageManager.GET_SIGNATURES );
			// Signatures are compared as sets, so order does not matter but both sides must hold
			// exactly the same ones. A missing archive, an empty signature list, a different
			// package name or an unknown package all yield false.
			return installed.signatures != null
					&& new HashSet<Signature>( Arrays.asList( archive.signatures ) ).equals( new HashSet<Signature>( Arrays.asList( installed.signatures ) ) );
		} catch( PackageManager.NameNotFoundException e ) {
			return false;
		}
	}
}
