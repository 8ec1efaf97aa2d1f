/*
 * Tests SoftKeyboard by starting it on an Editor and feeding it key codes, touches and draw calls.
 * It then reads the editor's logs and the keyboard's private fields by reflection. start must run
 * first in each test and may run again to switch field type. Helpers read the layout by its first
 * key code and the suggestions before and after conversion, and drawing goes into bitmaps or into
 * Canvas subclasses that record calls.
 */
package com.dorrorel.android.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith( RobolectricTestRunner.class )
@Config( shadows = PickerShadow.class )
public class SoftKeyboardTest
{
	static final String MONG = "\u182e\u1823\u1829"; // the first three letters of mongγol
	/**
	 * MONG with three more letters; the dictionary word the tests expect to be offered after MONG.
	 */
	static final String MONGGOL = "\u182e\u1823\u1829\u182d\u1823\u182f";

	SoftKeyboard ime;
	LatinKeyboardView keyboardView;
	CandidateView candidateView;
	Editor editor;

	/**
	 * Starts a fresh editor and keyboard and re-reads both views, so a second call mid-test
	 * discards all earlier logs.
	 */
	void start( int inputType )
	{
		editor = new Editor();
		ime = editor.start( inputType );
		keyboardView = ReflectionHelpers.getField( ime, "keyboardView" );
		candidateView = ReflectionHelpers.getField( ime, "candidateView" );
	}

	void type( String text )
	{
		for( int i = 0; i < text.length(); i++ ) {
			// Each character is sent as its own key code, with no neighbouring codes.
			ime.onKey( text.charAt( i ), null );
		}
	}

	List<String> suggestions()
	{
		// The keyboard's raw suggestion list, before conversion for display.
		return ReflectionHelpers.getField( ime, "suggestions" );
	}

	/** What the candidate strip shows. */
	List<String> shown()
	{
		return ReflectionHelpers.getField( candidateView, "suggestions" );
	}

	int firstCode()
	{
		// The first key tells the layout apart: 0x1820 for letters, 0x183B shifted, '1' for
		// symbols and 0x1810 for shifted symbols.
		return keyboardView.getKeyboard().getKeys().get( 0 ).codes[0];
	}

	/** Lays the keyboard out 480 px wide and gives a bitmap of its size to draw it into. */
	Bitmap laidOutKeyboard()
	{
		// Height is left unspecified so the keyboard reports its own, and the bitmap is then made
		// that size.
		keyboardView.measure( View.MeasureSpec.makeMeasureSpec( 480, View.MeasureSpec.EXACTLY ), View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED ) );
		keyboardView.layout( 0, 0, 480, keyboardView.getMeasuredHeight() );
		return Bitmap.createBitmap( 480, keyboardView.getMeasuredHeight(), Bitmap.Config.ARGB_8888 );
	}

	@Test
	public void keyboardShowsMongolianLayoutWithLettersDrawnRotated()
	{
		start( InputType.TYPE_CLASS_TEXT );
		assertEquals( 0x1820, firstCode() );
		Keyboard.Key enter = null;
		for( Keyboard.Key key : keyboardView.getKeyboard().getKeys() ) {
			// Code 10 is the line feed, sent by the enter key.
			if( key.codes[0] == 10 ) {
				enter = key;
			}
		}
		assertNotNull( enter.icon );
		assertNull( enter.label );

		final List<String> drawn = new ArrayList<String>();
		// Records rotations and text instead of drawing them.
		keyboardView.onDraw( new Canvas( laidOutKeyboard() ) {
			@Override
			public void rotate( float degrees )
			{
				drawn.add( "rotate " + (int)degrees );
			}

			@Override
			public void drawText( String text, float x, float y, Paint paint )
			{
				drawn.add( text );
			}
		} );
		int at = drawn.indexOf( "\u1820" );
		// A letter must be drawn between a quarter turn and its undoing, so each label is rotated
		// on its own.
		assertEquals( Arrays.asList( "rotate 90", "\u1820", "rotate -90" ), drawn.subList( at - 1, at + 2 ) );
	}

	@Test
	public void shiftedLayoutDrawsFormatKeysAsIconsInIconTypeface()
	{
		start( InputType.TYPE_CLASS_TEXT );
		ime.onKey( Keyboard.KEYCODE_SHIFT, null );
		// Collects the typeface of each drawing of this one string. Exactly one such key must be
		// drawn, with the icon typeface instance itself.
		final List<Typeface> fvs1 = new ArrayList<Typeface>();
		keyboardView.onDraw( new Canvas( laidOutKeyboard() ) {
			@Override
			public void drawText( String text, float x, float y, Paint paint )
			{
				if( text.equals( "\ue800" ) ) {
					fvs1.add( paint.getTypeface() );
				}
			}
		} );
		assertEquals( 1, fvs1.size() );
		assertSame( keyboardView.iconTypeface, fvs1.get( 0 ) );
	}

	@Test
	public void typingComposesAndShowsTypedWordThenDictionaryWordsConverted()
	{
		start( InputType.TYPE_CLASS_TEXT );
		type( MONG );
		// The typed word comes first, then the dictionary words that begin with it.
		assertEquals( Arrays.asList( MONG, MONGGOL, MONGGOL + "\u1834\u1824\u1833" ), suggestions() );
		// The strip shows each suggestion converted, and nothing reaches the field while
		// composing.
		assertEquals( MongolianConverter.convert( MONGGOL ), shown().get( 1 ) );
		assertEquals( "", editor.text.toString() );
	}

	/** Lays the strip out, then taps the middle of the given column as a finger does. */
	void tapCandidate( int index )
	{
		candidateView.measure( View.MeasureSpec.makeMeasureSpec( 480, View.MeasureSpec.EXACTLY ), View.MeasureSpec.makeMeasureSpec( 220, View.MeasureSpec.EXACTLY ) );
		candidateView.layout( 0, 0, 480, 220 );
		Canvas canvas = new Canvas( Bitmap.createBitmap( 480, 220, Bitmap.Config.ARGB_8888 ) );
		// Drawing fills itemStarts and itemWidths, which the tap position is taken from.
		candidateView.draw( canvas );
		int[] starts = ReflectionHelpers.getField( candidateView, "itemStarts" );
		int[] widths = ReflectionHelpers.getField( candidateView, "itemWidths" );
		// The column's middle: a column starting at 100 and 81 wide gives 100 + 40 = 140, since
		// the width is halved in whole pixels.
		float x = starts[index] + widths[index] / 2;
		long now = SystemClock.uptimeMillis();
		candidateView.onTouchEvent( MotionEvent.obtain( now, now, MotionEvent.ACTION_DOWN, x, 100, 0 ) );
		candidateView.draw( canvas );
		candidateView.onTouchEvent( MotionEvent.obtain( now, now + 50, MotionEvent.ACTION_UP, x, 100, 0 ) );
	}

	@Test
	public void pickCommitsWordThenSuffixesThenSpaceShowsAssociations()
	{
		start( InputType.TYPE_CLASS_TEXT );
		type( MONG );
		// Column 1 holds MONGGOL, and picking it commits the whole word.
		tapCandidate( 1 );
		assertEquals( MONGGOL, editor.text.toString() );
		// mongγol is of type 14: its suffixes, most frequent first
		assertEquals( Arrays.asList( "\u202f", "\u202f\u1824\u1828", "\u202f\u1822", "\u202f\u1833\u1824",
				"\u202f\u1820\u1834\u1820", "\u202f\u1832\u1820\u1822", "\u202f\u1822\u1836\u1820\u1837" ), suggestions() );

		// Space commits itself and brings a new suggestion list.
		type( " " );
		assertEquals( MONGGOL + " ", editor.text.toString() );
		assertEquals( Arrays.asList( "\u200d", "\u1824\u182f\u1824\u1830", "\u182c\u1821\u182f\u1821",
				"\u182a\u1822\u1834\u1822\u182d", "\u182d\u1821\u1837" ), suggestions() );
		tapCandidate( 1 );
		// The picked word goes right after the space.
		assertEquals( MONGGOL + " \u1824\u182f\u1824\u1830", editor.text.toString() );
	}

	@Test
	public void swipeRightCommitsTypedWordAndSuffixFollowsPreviousWord()
	{
		start( InputType.TYPE_CLASS_TEXT );
		type( MONG );
		// Commits the composing letters as typed, without picking a suggestion.
		ime.swipeRight();
		assertEquals( MONG, editor.text.toString() );
		// the typed suffix continues the word: it is committed after it as typed
		type( "\u1824\u1828 " );
		assertEquals( MONG + "\u202f\u1824\u1828", editor.text.toString() );
		// a lone format character is never committed
		ime.swipeRight();
		assertEquals( MONG + "\u202f\u1824\u1828", editor.text.toString() );
	}

	@Test
	public void dragOnCandidateStripScrollsWithoutPicking()
	{
		start( InputType.TYPE_CLASS_TEXT );
		type( MONG );
		// 60 px is narrower than the strip, so a drag can move it.
		candidateView.layout( 0, 0, 60, 220 );
		long now = SystemClock.uptimeMillis();
		candidateView.onTouchEvent( MotionEvent.obtain( now, now, MotionEvent.ACTION_DOWN, 50, 100, 0 ) );
		// A 40 px move to the left counts as a drag.
		candidateView.onTouchEvent( MotionEvent.obtain( now, now + 20, MotionEvent.ACTION_MOVE, 10, 100, 0 ) );
		candidateView.draw( new Canvas( Bitmap.createBitmap( 60, 220, Bitmap.Config.ARGB_8888 ) ) );
		candidateView.onTouchEvent( MotionEvent.obtain( now, now + 40, MotionEvent.ACTION_UP, 10, 100, 0 ) );
		// The up event after a drag only ends the scroll; nothing is picked or committed.
		assertTrue( candidateView.scrolling );
		assertEquals( "", editor.text.toString() );
	}

	@Test
	public void dragTowardStartOfStripShorterThanViewStaysAtStart()
	{
		start( InputType.TYPE_CLASS_TEXT );
		type( MONG );
		// Wide enough for the whole strip to fit.
		candidateView.layout( 0, 0, 480, 220 );
		candidateView.draw( new Canvas( Bitmap.createBitmap( 480, 220, Bitmap.Config.ARGB_8888 ) ) );
		long now = SystemClock.uptimeMillis();
		candidateView.onTouchEvent( MotionEvent.obtain( now, now, MotionEvent.ACTION_DOWN, 50, 50, 0 ) );
		// Dragging 40 px right and down starts scrolling, yet the offset stays clamped at 0 on
		// both axes.
		candidateView.onTouchEvent( MotionEvent.obtain( now, now + 20, MotionEvent.ACTION_MOVE, 90, 90, 0 ) );
		assertTrue( candidateView.scrolling );
		assertEquals( 0, candidateView.getScrollX() );
		assertEquals( 0, candidateView.getScrollY() );
	}

	@Test
	public void cancelKeyTakesTouchesTenPixelsBelowIt()
	{
		start( InputType.TYPE_CLASS_TEXT );
		for( Keyboard.Key key : keyboardView.getKeyboard().getKeys() ) {
			// A point 5 px below the key's bottom edge: the cancel key must take it and the space
			// key must not.
			boolean below = key.isInside( key.x + 1, key.y + key.height + 5 );
			if( key.codes[0] == Keyboard.KEYCODE_CANCEL || key.codes[0] == ' ' ) {
				assertEquals( key.codes[0] == Keyboard.KEYCODE_CANCEL, below );
			}
		}
	}

	@Test
	public void separatorsCommitTheWordEnterAndDigitsGoOutAsKeys()
	{
		start( InputType.TYPE_CLASS_TEXT );
		// A comma ends the word, and both are committed.
		type( MONG + "," );
		assertEquals( MONG + ",", editor.text.toString() );
		// The letter composes, the line feed commits it and goes out as an enter key, 7 goes out
		// as a digit key, and the last two characters are committed as text.
		type( "\u182e\n7\u1803#" );
		assertEquals( MONG + ",\u182e\u1803#", editor.text.toString() );
		assertEquals( Arrays.asList( KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_7 ), editor.keys );
		// Separators leave the candidate strip empty.
		assertTrue( shown().isEmpty() );
	}

	@Test
	public void backspaceEditsComposingWordThenSendsDelete()
	{
		start( InputType.TYPE_CLASS_TEXT );
		type( MONG );
		// Delete while composing drops the last letter of the word, and swipeLeft does the same.
		ime.onKey( Keyboard.KEYCODE_DELETE, null );
		assertEquals( "\u182e\u1823", suggestions().get( 0 ) );
		ime.swipeLeft();
		assertEquals( "\u182e", suggestions().get( 0 ) );
		// The hardware delete removes the last letter, which leaves the strip empty and sends no
		// key to the field.
		assertTrue( ime.onKeyDown( KeyEvent.KEYCODE_DEL, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL ) ) );
		assertTrue( shown().isEmpty() );
		assertTrue( editor.keys.isEmpty() );
		// With nothing composing, delete reaches the field as a DEL key.
		ime.onKey( Keyboard.KEYCODE_DELETE, null );
		assertEquals( Arrays.asList( KeyEvent.KEYCODE_DEL ), editor.keys );
		assertEquals( "", editor.text.toString() );
	}

	@Test
	public void shiftAndModeChangeSwitchLayouts()
	{
		start( InputType.TYPE_CLASS_TEXT );
		// Shift toggles between the two letter layouts, mode change moves to symbols, shift there
		// gives shifted symbols, and mode change returns to letters.
		ime.onKey( Keyboard.KEYCODE_SHIFT, null );
		assertEquals( 0x183B, firstCode() );
		ime.onKey( Keyboard.KEYCODE_SHIFT, null );
		assertEquals( 0x1820, firstCode() );
		ime.onKey( Keyboard.KEYCODE_MODE_CHANGE, null );
		assertEquals( '1', firstCode() );
		ime.onKey( Keyboard.KEYCODE_SHIFT, null );
		assertEquals( 0x1810, firstCode() );
		ime.onKey( Keyboard.KEYCODE_MODE_CHANGE, null );
		assertEquals( 0x1820, firstCode() );
	}

	@Test
	public void numberFieldsOpenSymbolsAndPasswordFieldsTypeWithoutPrediction()
	{
		// A number field opens straight on the symbols layout.
		start( InputType.TYPE_CLASS_NUMBER );
		assertEquals( '1', firstCode() );
		// In a password field, letters are committed one by one as typed, with no composing and no
		// batch edit.
		start( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
		assertEquals( 0x1820, firstCode() );
		type( MONG );
		assertEquals( Arrays.asList( "commit:\u182e", "commit:\u1823", "commit:\u1829" ), editor.log );
	}

	@Test
	public void cancelCommitsAndLongPressOnCancelOpensPicker()
	{
		start( InputType.TYPE_CLASS_TEXT );
		type( MONG );
		ime.onKey( Keyboard.KEYCODE_CANCEL, null );
		assertEquals( MONG, editor.text.toString() );
		Keyboard.Key cancel = null;
		for( Keyboard.Key key : keyboardView.getKeyboard().getKeys() ) {
			if( key.codes[0] == Keyboard.KEYCODE_CANCEL ) {
				cancel = key;
			}
		}
		int shown = PickerShadow.shown;
		// A long press on cancel is handled and asks for the system's input method picker once.
		assertTrue( keyboardView.onLongPress( cancel ) );
		assertEquals( shown + 1, PickerShadow.shown );
	}

	@Test
	public void hardwareKeysWhilePredicting()
	{
		start( InputType.TYPE_CLASS_TEXT );
		type( MONG );
		// A hardware letter while composing commits the word, then the letter.
		assertTrue( ime.onKeyDown( KeyEvent.KEYCODE_A, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A ) ) );
		assertEquals( MONG + "a", editor.text.toString() );
		// After the letter and alt with space, the field has received exactly these seven key-down
		// events, in this order.
		KeyEvent altSpace = new KeyEvent( 0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE, 0, KeyEvent.META_ALT_ON );
		assertTrue( ime.onKeyDown( KeyEvent.KEYCODE_SPACE, altSpace ) );
		assertEquals( Arrays.asList( KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_R,
				KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_D ), editor.keys );

		start( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
		// In a password field the hardware letter is not handled and nothing is committed.
		assertFalse( ime.onKeyDown( KeyEvent.KEYCODE_A, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A ) ) );
		assertEquals( "", editor.text.toString() );
	}

	@Test
	public void onTextCommitsComposingAndTextInOneBatch()
	{
		start( InputType.TYPE_CLASS_TEXT );
		type( MONG );
		ime.onText( "\u1800" );
		// onText wraps the composing word and the given text in one batch edit, word first.
		assertEquals( Arrays.asList( "begin", "commit:" + MONG, "commit:\u1800", "end" ), editor.log );
	}
}
