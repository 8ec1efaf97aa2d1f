/*
 * Shows either the about text or the details of a newer release, chosen by the extras of the
 * launching intent. onCreate wires the action bar, finds the views, fills them from the intent or
 * a string resource, and sizes the custom text view from the display height. The download row
 * opens the download list through DownloadListClickListener.
 */
package com.dorrorel.android.softkeyboard;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutUsActivity extends Activity{
	private mmview aboutTextView;
	private TextView oldVersionView;
	private TextView newVersionView;
	private LinearLayout downloadLayout;
	private ActionBar actionBar;

	protected void onCreate(Bundle savedInstanceState){
		actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setHomeButtonEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		
		aboutTextView = (mmview)findViewById(R.id.aboutus_text);
		aboutTextView.setFontName("Mongolian Writing");
		oldVersionView = (TextView)findViewById(R.id.oldversion);
		newVersionView = (TextView)findViewById(R.id.newversion);
		downloadLayout = (LinearLayout)findViewById(R.id.viewdown);
		
		// When newVersionDiscription is absent, the branch below treats the screen as a plain
		// about page. A missing verName makes the label end in the literal "null" through string
		// concatenation.
		String newVersionDiscription = getIntent().getStringExtra("newVersionDiscription");
		String verName = getIntent().getStringExtra("verName");
		String newVerName = getIntent().getStringExtra("newVerName");
		oldVersionView.setText("NomadSteppe v" + verName);
		if(newVersionDiscription != null){
			aboutTextView.setText(newVersionDiscription);
			newVersionView.setText(newVerName);
		}else{
			// With no newer version described, the download row is hidden so it cannot be tapped.
			downloadLayout.setVisibility(View.GONE);
			aboutTextView.setText(getResources().getString(R.string.about_us));
		}
		aboutTextView.setFontColor(0xff4f4f4f);
		// Sizes scale with the display height, for example a 1920 px tall display gives a text
		// size of 48 and a layout height of 768.
		aboutTextView.setTextSize(getWindowManager().getDefaultDisplay().getHeight()/40);
		aboutTextView.layoutText(getWindowManager().getDefaultDisplay().getHeight()*4/10);
		downloadLayout.setOnClickListener(new DownloadListClickListener(this));
		
	}
	
	/**
	 * Every menu item, in practice the home button enabled above, closes the screen.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		finish();
		return super.onOptionsItemSelected(item);
	}
	
}
