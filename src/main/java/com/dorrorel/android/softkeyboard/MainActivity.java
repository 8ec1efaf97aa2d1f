/*
 * Launcher screen that reports whether the input method is enabled and checks a remote version
 * file for updates. refreshState decides whether the input method is enabled by matching the
 * labels of enabled input methods against a string resource, then shows one of two layout pairs
 * and hooks the matching button. It runs in onCreate and again whenever a launched activity
 * returns. onStart starts an UpdateCheckTask on every start. fetchVersionInfo fills the version
 * fields, which buildUpdateText then formats into updateInfo.
 */
package com.dorrorel.android.softkeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	public String imeName;
	private  LinearLayout enabledLayout;
	private  LinearLayout notEnabledLayout;
	private  LinearLayout notEnabledHintLayout;
	private  LinearLayout enabledHintLayout;
	private  ImageView logoView;
	private  Button enableButton;
	private  Button settingsButton;
	/**
	 * Only ever set to true in the shown code.
	 */
	private  boolean imeEnabled = false;
	int newVerCode;
	int currentVerCode;
	TextView settingText;
	public String newVerName = "";
	/**
	 * Stays null until buildUpdateText runs.
	 */
	public String updateInfo = null;
	private JSONArray descriptions;
	private JSONArray bugFixes;

	private void refreshState() {
		logoView.setOnClickListener(new AboutClickListener(this));

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		List<InputMethodInfo> imiList = imm.getEnabledInputMethodList();
		for (InputMethodInfo imi : imiList) {
			// The match is on the visible label of each enabled input method, compared with the
			// R.string.ime_name text, not on a package or class name.
			if (imi.loadLabel(getPackageManager()).equals(getResources().getString(R.string.ime_name))) {
				imeEnabled = true;
			}
		}
		// Exactly one of each pair is visible: the enabled layouts with a button that opens the
		// input method picker, or the not-enabled layouts with a button that opens input method
		// settings.
		if (imeEnabled) {
			enabledLayout.setVisibility(View.VISIBLE);
			notEnabledLayout.setVisibility(View.GONE);
			notEnabledHintLayout.setVisibility(View.GONE);
			enabledHintLayout.setVisibility(View.VISIBLE);
			settingsButton.setOnClickListener(new InputMethodPickerListener(this, imm));
		} else {
			enabledLayout.setVisibility(View.GONE);
			notEnabledLayout.setVisibility(View.VISIBLE);
			notEnabledHintLayout.setVisibility(View.VISIBLE);
			enabledHintLayout.setVisibility(View.GONE);
			enableButton.setOnClickListener(new InputMethodSettingsListener(this));
		}
	}
	/**
	 * Downloads the version JSON and sets newVerCode, newVerName, descriptions and bugFixes, then
	 * reads the installed versionCode. It throws if the download fails, if any of the four keys is
	 * missing (JSONException), or if verCode is not a decimal integer (NumberFormatException).
	 */
	final void fetchVersionInfo() throws Exception{
		InputStream is;
		BufferedInputStream bufferinstream;
		DownloadConnection downcon  = new DownloadConnection("http://www.nomad.example/product/Android/NOMADIME/version.txt");
		is = downcon.openInputStream();
		bufferinstream = new BufferedInputStream(is);
		
		// Initial capacity 50; the buffer grows as bytes are appended one at a time.
		ByteArrayBuffer alldata = new ByteArrayBuffer(50);
		
		int current = 0;
		while((current=bufferinstream.read())!=-1)
		{
			alldata.append((byte) current);
		}
		// Decodes the bytes with the platform default charset.
		String json = new String(alldata.toByteArray());
		JSONObject versionJson = new JSONObject(json);
		String vercode = versionJson.getString("verCode");
		newVerCode = Integer.parseInt(vercode);
		newVerName = versionJson.getString("verName");
		descriptions = versionJson.getJSONArray("discription");
		bugFixes = versionJson.getJSONArray("modifybug");
		bufferinstream.close();
	
	
		// Relies on AppConfig.appContext, which onCreate sets before onStart starts the update
		// check.
		currentVerCode = AppConfig.appContext.getPackageManager().getPackageInfo(
			"com.dorrorel.android.softkeyboard", 0).versionCode;
	}
	
	/**
	 * Builds updateInfo as lines ending in "\r\n": the installed version name, the new version
	 * name, then optional headed sections for descriptions and bug fixes. A section is skipped
	 * while its array is still null, that is, before fetchVersionInfo has succeeded.
	 */
	public void buildUpdateText(){
		AppConfig.getVersionCode(this);
		// imeName is filled with the version name here, not with a display name.
		imeName = AppConfig.getVersionName(this);
		
	    StringBuffer sb = new StringBuffer();
	    sb.append(" \u1823\u1833\u1823 \u1822\u1828 \u182c\u1821\u182a :" + imeName+"\r\n");
	    sb.append(" \u1830\u1822\u1828\u180e\u1821 \u182c\u1821\u182a: "+newVerName+"\r\n");
	    if(descriptions != null){
	    	sb.append(" \u1830\u1822\u1828\u180e\u1821 \u182c\u1821\u182a\u202f\u1824\u1828 \u1834\u1822\u1833\u1820\u182e\u1835\u1822 :\r\n");
	    	for(int i = 0; i< descriptions.length();i++){
	    		try {
					sb.append(descriptions.getString(i) + "\r\n");
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    	}
	    }
	    if(bugFixes != null){
	    	sb.append(" \u1835\u1820\u1830\u1820\u182d\u1830\u1820\u1828 \u182a\u1824\u1837\u1824\u182d\u1824:\r\n");
	    	for(int i = 0; i< bugFixes.length();i++){
	    		try {
					sb.append(bugFixes.getString(i) + "\r\n");
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    	}
	    }
	    updateInfo = sb.toString();
	    
		
	}


		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Re-checks the enabled state after returning from system settings, so the visible
			// layouts match any change made there.
			refreshState();
		}
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		    // Must come before setContentView, because window features cannot be requested once
		    // content is set.
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_main);
			// Publishes this activity for later use by fetchVersionInfo.
			AppConfig.appContext = this;
			imeName = AppConfig.getVersionName(this);
			
			enabledLayout = (LinearLayout)findViewById(R.id.linearLayout);
			notEnabledLayout = (LinearLayout)findViewById(R.id.one);
			notEnabledHintLayout = (LinearLayout)findViewById(R.id.twoLayout);
			enabledHintLayout = (LinearLayout)findViewById(R.id.two);
			enableButton = (Button)(findViewById(R.id.button1));
			settingsButton = (Button)(findViewById(R.id.button2));
			settingText = (TextView)findViewById(R.id.paopao_setting);
			logoView = (ImageView)findViewById(R.id.imageView);
			refreshState();	
			
		}

	
		protected void onStart(){
			super.onStart();
			// A new task is created on every start, because an AsyncTask instance can be executed
			// only once.
			UpdateCheckTask task = new UpdateCheckTask(this);
			task.execute();
		}
		
}
