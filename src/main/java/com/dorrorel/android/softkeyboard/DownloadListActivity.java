/*
 * Lists the files offered for download and listens for broadcast progress updates. onCreate builds
 * a one-item list for the adapter, registers DownloadReceiver for two actions, and publishes
 * itself in the static field current. onDestroy reverses both steps, so the receiver and the
 * static reference live exactly as long as the activity.
 */
package com.dorrorel.android.softkeyboard;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ListView;

import com.dorrorel.android.softkeyboard.adapter.DownloadAdapter;
import com.dorrorel.android.softkeyboard.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadListActivity extends Activity{
	/**
	 * Static handle to the live instance, non-null only between onCreate and onDestroy.
	 */
	public static DownloadListActivity current = null;
	private ListView listView = null;

	
	List items = null;
	
	DownloadAdapter adapter = null;
 
	/**
	 * Created with this activity so received broadcasts can update it.
	 */
	BroadcastReceiver updateReceiver = new DownloadReceiver(this);
	private ActionBar actionBar;
	
	protected void onCreate(Bundle savedInstanceState){
		actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setHomeButtonEnabled(true);
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.download_activity_main);
        listView = (ListView)findViewById(R.id.lv_downLoad);
        
        
        items = new ArrayList();
        // The only entry offered, with id 0 and both trailing numeric fields starting at 0.
        FileInfo fileItem = new FileInfo(0, "http://www.nomad.example/d/NomadIME.apk", "NomadIME.apk", 0, 0);
        items.add(fileItem);

        adapter = new DownloadAdapter(this, items);
        listView.setAdapter(adapter);

       
        IntentFilter filter = new IntentFilter();
        // Only broadcasts carrying these two action strings reach updateReceiver.
        filter.addAction("ACTION_UPDATE");
        filter.addAction("ACTION_FINISHED");
        registerReceiver(updateReceiver, filter);
        
        current = this;
	}
	

	  protected void onDestroy() {
	    super.onDestroy();
	    // Unregistering here pairs with the registration in onCreate; leaving it out would leak
	    // the receiver after the activity is gone.
	    unregisterReceiver(this.updateReceiver);
	    current = null;
	  }

	    @Override
	    public boolean onKeyUp(int keyCode, KeyEvent event) {
	   
	        return super.onKeyUp(keyCode, event);
	    }
	    
	    public boolean onOptionsItemSelected(MenuItem item)
		{
			new AlertDialog.Builder(this).setNegativeButton(getString(R.string.cancel),null);
			
			switch(item.getItemId())
			{
				case android.R.id.home: //返回执行finish()
					finish();
					break;		
				
			}
			
			// false is returned for every item, including home after finish has been called.
			return false;
		}

}
