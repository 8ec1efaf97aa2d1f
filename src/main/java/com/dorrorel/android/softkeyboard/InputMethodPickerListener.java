/*
 * Click handler for MainActivity that opens the system input-method chooser dialog through the
 * InputMethodManager supplied by the caller, so the user can switch the active keyboard.
 */
package com.dorrorel.android.softkeyboard;

import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class InputMethodPickerListener implements View.OnClickListener
{
	final MainActivity activity;
	final InputMethodManager inputMethodManager;

	InputMethodPickerListener( MainActivity a, InputMethodManager m )
	{
		activity = a;
		inputMethodManager = m;
	}

	public void onClick( View v )
	{
		// 此处获取当前输入法
		String curInputMethodId = Settings.Secure.getString( activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD );
		//输入法选择对话框
		inputMethodManager.showInputMethodPicker();
	}
}
