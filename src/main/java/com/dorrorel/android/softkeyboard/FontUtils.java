/*
 * Builds typefaces from the app's font assets and passes text through MongolianConverter.
 * loadTypeface adds the .ttf extension itself, and getDefaultTypeface is loadTypeface with one
 * fixed asset name.
 */
package com.dorrorel.android.softkeyboard;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces for mmview, loaded from the font assets by name, and the text conversion that matches
 * them.
 */
class FontUtils
{
	static Typeface getDefaultTypeface( Context context )
	{
		return loadTypeface( context, "MongolianWhitePua" );
	}

	/**
	 * The name is the asset's file name without ".ttf".
	 */
	static Typeface loadTypeface( Context context, String name )
	{
		return Typeface.createFromAsset( context.getAssets(), name + ".ttf" );
	}

	static String convertText( String text )
	{
		return MongolianConverter.convert( text );
	}
}
