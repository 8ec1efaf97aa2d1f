/*
 * Stand-in for the outside library com.sqlite.asset, which can't be had: opens an SQLite database
 * that ships as an asset, written from its caller (WordDictionary) alone.
 */
package com.sqlite.asset;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the asset of the database's name into the app's database path, stamped with the given
 * version, and opens that copy read-only. A copy whose version is at or below the upgrade version
 * is replaced by the asset.
 */
public class AssetDatabaseHelper
{
	private final Context context;
	private final String name;
	private final CursorFactory factory;
	private final int version;
	private int upgradeVersion;

	public AssetDatabaseHelper( Context context, String name, CursorFactory factory, int version )
	{
		this.context = context;
		this.name = name;
		this.factory = factory;
		this.version = version;
	}

	public void setUpgradeVersion( int version )
	{
		upgradeVersion = version;
	}

	public synchronized SQLiteDatabase getReadableDatabase()
	{
		File file = context.getDatabasePath( name );
		if( !file.exists() ) {
			copyAsset( file );
		}
		SQLiteDatabase database = SQLiteDatabase.openDatabase( file.getPath(), factory, SQLiteDatabase.OPEN_READONLY );
		if( database.getVersion() <= upgradeVersion ) {
			database.close();
			copyAsset( file );
			database = SQLiteDatabase.openDatabase( file.getPath(), factory, SQLiteDatabase.OPEN_READONLY );
		}
		return database;
	}

	private void copyAsset( File file )
	{
		file.getParentFile().mkdirs();
		try {
			InputStream in = context.getAssets().open( name );
			OutputStream out = new FileOutputStream( file );
			byte[] buffer = new byte[8192];
			int read;
			while( ( read = in.read( buffer ) ) != -1 ) {
				out.write( buffer, 0, read );
			}
			out.close();
			in.close();
		} catch( IOException e ) {
			throw new IllegalStateException( "can't copy asset " + name, e );
		}
		SQLiteDatabase database = SQLiteDatabase.openDatabase( file.getPath(), factory, SQLiteDatabase.OPEN_READWRITE );
		database.setVersion( version );
		database.close();
	}
}
