/*
 * Replaces showInputMethodPicker in tests that list this shadow in @Config and counts the calls in
 * a static field that is never reset. Tests therefore compare the count before and after.
 */
package com.dorrorel.android.softkeyboard;

import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/**
 * Counts the system's input-method picker being asked for, which Robolectric does not record.
 */
@Implements( InputMethodManager.class )
public class PickerShadow extends ShadowInputMethodManager
{
	static int shown;

	@Implementation
	protected void showInputMethodPicker()
	{
		shown++;
	}
}
