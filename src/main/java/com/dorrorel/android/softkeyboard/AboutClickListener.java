/*
 * Clicking the bound view opens AboutUsActivity and passes it three MainActivity fields, read at
 * click time: the update description, the current name and the new version name.
 */
package com.dorrorel.android.softkeyboard;

import android.content.Intent;
import android.view.View;

class AboutClickListener implements View.OnClickListener
{
	final MainActivity activity;

	AboutClickListener( MainActivity a )
	{
		activity = a;
	}

	public void onClick( View v )
	{
		Intent intent = new Intent( activity, AboutUsActivity.class );
		intent.putExtra( "newVersionDiscription", activity.updateInfo );
		intent.putExtra( "verName", activity.imeName );
		intent.putExtra( "newVerName", activity.newVerName );
		activity.startActivity( intent );
	}
}
