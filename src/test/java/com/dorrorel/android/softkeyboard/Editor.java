/*
 * Stands in for a text field's input connection so tests can see what the keyboard did.
 * SoftKeyboardTest and AppStart call start to bring up a SoftKeyboard bound to it, then read the
 * three logs below.
 */
package com.dorrorel.android.softkeyboard;

import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The text field's side of the connection: logs what the input method commits, the keys it sends
 * and its batch edits.
 */
class Editor extends BaseInputConnection
{
	/**
	 * Commits and batch-edit markers, in the order they arrived.
	 */
	final List<String> log = new ArrayList<String>();
	/**
	 * All committed text joined together; deletes are not applied to it.
	 */
	final StringBuilder text = new StringBuilder();
	/**
	 * Key codes of key-down events only.
	 */
	final List<Integer> keys = new ArrayList<Integer>();

	Editor()
	{
		// The view only anchors the connection, and false marks it as not a full editor. Tests
		// read the logs kept here, not the connection's own editable.
		super( new View( RuntimeEnvironment.getApplication() ), false );
	}

	/**
	 * Plays the system's part for this text field: creates the keyboard service, starts input on
	 * this field and shows the keyboard.
	 */
	SoftKeyboard start( int inputType )
	{
		SoftKeyboard ime = Robolectric.buildService( SoftKeyboard.class ).create().get();
		InputMethodService.InputMethodImpl system = (InputMethodService.InputMethodImpl)ime.onCreateInputMethodInterface();
		// the token the system gives the window (attachToken needs a display area Robolectric lacks)
		ReflectionHelpers.callInstanceMethod( ReflectionHelpers.getField( ime, "mWindow" ), "setToken", ClassParameter.from( IBinder.class, new Binder() ) );
		EditorInfo info = new EditorInfo();
		info.inputType = inputType;
		// Input starts on the field before the keyboard is asked to show.
		system.startInput( this, info );
		system.showSoftInput( 0, null );
		return ime;
	}

	@Override
	public boolean commitText( CharSequence t, int newCursorPosition )
	{
		log.add( "commit:" + t );
		text.append( t );
		return true;
	}

	@Override
	public boolean sendKeyEvent( KeyEvent event )
	{
		// Up events are dropped, so each key press is counted once.
		if( event.getAction() == KeyEvent.ACTION_DOWN ) {
			keys.add( event.getKeyCode() );
		}
		return true;
	}

	@Override
	public boolean beginBatchEdit()
	{
		log.add( "begin" );
		return true;
	}

	@Override
	public boolean endBatchEdit()
	{
		log.add( "end" );
		return true;
	}
}
