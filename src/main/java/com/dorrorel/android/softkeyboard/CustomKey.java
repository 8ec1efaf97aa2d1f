/*
 * Key type that CustomKeyboard creates for every key in its XML layouts; it changes only the
 * vertical hit test.
 */
package com.dorrorel.android.softkeyboard;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

/**
 *  此类是Keyboard子类 Keyboard.Key的子类
 *  对代码为 -3 的按键，判断触点时把触点上移 10 像素
 *  @see Keyboard.Key
 */
class CustomKey extends Keyboard.Key
{
	public CustomKey( Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser )
	{
		super( res, parent, x, y, parser );
	}

	@Override
	public boolean isInside( int x, int y )
	{
		// Testing y - 10 makes a touch at y count when y - 10 falls inside the key, so the active
		// area sits 10 pixels below the drawn bounds.
		return super.isInside( x, codes[0] == Keyboard.KEYCODE_CANCEL ? y - 10 : y );
	}
}
