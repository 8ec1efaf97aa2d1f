package com.dorrorel.android.softkeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

/**
 *  此类是Keyboard的子类，记录回车键和空格键，并设置回车键的图标
 *  @see Keyboard
 */
public class CustomKeyboard extends Keyboard
{
	/**
	 * These are filled from createKeyFromXml, which Keyboard calls inside the super constructor. A
	 * field initializer here would reset them after parsing.
	 */
	private Key enterKey;
	private Key spaceKey;

	public CustomKeyboard( Context context, int layoutTemplateResId )
	{
		super( context, layoutTemplateResId );
	}

	/**
	 * Sets the Return icon on the keyboard's enter key (if it has one),
	 * whatever ime options the current editor gives.
	 */
	void updateEnterIcon( Resources res, int options )
	{
		if( enterKey == null ) {
			return;
		}
		// Only the default branch exists, so every editor action gets the return icon. The label
		// is cleared so that the icon shows.
		switch( options & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION) ) {
			default:
			// Keep Return key by default
			enterKey.icon = res.getDrawable( R.drawable.sym_keyboard_return );
			enterKey.label = null;
			break;
		}
	}

	@Override
	protected Key createKeyFromXml( Resources res, Row parent, int x, int y, XmlResourceParser parser )
	{
		Key key = new CustomKey( res, parent, x, y, parser );
		// Code 10 is the newline character.
		if( key.codes[0] == 10 ) {
			enterKey = key;
		} else if( key.codes[0] == ' ' ) {
			spaceKey = key;
		}
		return key;
	}
}
