/*
 * Receives download broadcasts for DownloadListActivity and passes them to its adapter. An
 * "ACTION_UPDATE" intent carries a file id and a progress value, each 0 when absent.
 * "ACTION_FINISHED" carries a serialized FileInfo; it sets that file's progress to 100 and shows a
 * toast with the file name, looked up by id in the activity's items. Other actions are ignored.
 */
package com.dorrorel.android.softkeyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.dorrorel.android.softkeyboard.model.FileInfo;

class DownloadReceiver extends BroadcastReceiver
{
	final DownloadListActivity activity;

	DownloadReceiver( DownloadListActivity a )
	{
		activity = a;
	}

	public void onReceive( Context context, Intent intent )
	{
		if( "ACTION_UPDATE".equals( intent.getAction() ) ) {
			int finished = intent.getIntExtra( "finished", 0 );
			int id = intent.getIntExtra( "id", 0 );
			activity.adapter.updateProgress( id, finished );
			Log.i( "mReceiver", id + "-finised = " + finished );
		} else if( "ACTION_FINISHED".equals( intent.getAction() ) ) {
			FileInfo fileInfo = (FileInfo)intent.getSerializableExtra( "fileInfo" );
			activity.adapter.updateProgress( fileInfo.getFileId(), 100 );
			Toast.makeText( activity, ( (FileInfo)activity.items.get( fileInfo.getFileId() ) ).getFileName() + "download finished", Toast.LENGTH_SHORT ).show();
		}
	}
}
