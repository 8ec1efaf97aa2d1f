/*
 * Opens the system input-method settings screen with request code 0, so its result returns to
 * MainActivity's onActivityResult carrying that code.
 */
package com.dorrorel.android.softkeyboard;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * 跳转到系统的输入法设置界面
 */
class InputMethodSettingsListener implements View.OnClickListener
{
	final MainActivity activity;

	InputMethodSettingsListener( MainActivity a )
	{
		activity = a;
	}

	public void onClick( View view )
	{
		Intent intent = new Intent( Settings.ACTION_INPUT_METHOD_SETTINGS );
		activity.startActivityForResult( intent, 0 );

	}
}
