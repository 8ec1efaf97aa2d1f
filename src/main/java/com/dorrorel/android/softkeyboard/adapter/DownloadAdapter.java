/*
 * Backs a list of FileInfo rows: getView binds each row and starts download on a new thread when
 * the row's button is pressed. download reports progress only through broadcasts and a MessagePool
 * message and never touches the rows. updateProgress takes the same id and percent that
 * ACTION_UPDATE carries, writes the percent into the matching FileInfo and redraws.
 */
package com.dorrorel.android.softkeyboard.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrorel.android.softkeyboard.AppConfig;
import com.dorrorel.android.softkeyboard.DownloadConnection;
import com.dorrorel.android.softkeyboard.MessagePool;
import com.dorrorel.android.softkeyboard.R;
import com.dorrorel.android.softkeyboard.model.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Rows of the download list: file name, progress and a start button that downloads the file.
 */
public class DownloadAdapter extends BaseAdapter
{
	private final Context context;
	/**
	 * Raw list whose elements are all cast to FileInfo, so any other element type throws
	 * ClassCastException when its row is bound or its progress updated.
	 */
	private final List items;

	public DownloadAdapter( Context context, List items )
	{
		this.context = context;
		this.items = items;
	}

	public int getCount()
	{
		return items.size();
	}

	public Object getItem( int position )
	{
		return items.get( position );
	}

	public long getItemId( int position )
	{
		return position;
	}

	public View getView( int position, View convertView, ViewGroup parent )
	{
		if( convertView == null ) {
			convertView = LayoutInflater.from( context ).inflate( R.layout.download_item, parent, false );
		}
		final FileInfo fileInfo = (FileInfo)items.get( position );
		( (TextView)convertView.findViewById( R.id.tv_fileName ) ).setText( fileInfo.getFileName() );
		( (ProgressBar)convertView.findViewById( R.id.pb_progress ) ).setProgress( fileInfo.getFinished() );
		// The listener is set again on every bind, so a recycled row's button always downloads the
		// item now shown in that row.
		convertView.findViewById( R.id.btn_start ).setOnClickListener( new View.OnClickListener() {
			public void onClick( View view )
			{
				// The fetch blocks on the network, so it runs off the main thread.
				new Thread() {
					public void run()
					{
						download( fileInfo );
					}
				}.start();
			}
		} );
		return convertView;
	}

	/**
	 * Sets the percent downloaded of the file with this id and redraws the rows.
	 */
	public void updateProgress( int id, int finished )
	{
		// Every item with this id is updated; an unknown id changes nothing but still redraws.
		for( Object item : items ) {
			if( ( (FileInfo)item ).getFileId() == id ) {
				( (FileInfo)item ).setFinished( finished );
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Fetches the file into AppConfig's folder and file name, broadcasting ACTION_UPDATE with the
	 * percent done whenever it changes, then ACTION_FINISHED, then MessagePool's message 1002
	 * (install).
	 */
	private void download( FileInfo fileInfo )
	{
		try {
			DownloadConnection connection = new DownloadConnection( fileInfo.getUrl() );
			InputStream in = connection.openInputStream();
			long length = connection.getContentLength();
			// Every FileInfo is written to this same path, so a second download overwrites the
			// first.
			File file = new File( AppConfig.dataRootDirName + AppConfig.apkFileName );
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream( file );
			byte[] buffer = new byte[4096];
			long total = 0;
			int read;
			// Starts at -1 so the first chunk is always reported, even at 0 percent.
			int reported = -1;
			while( ( read = in.read( buffer ) ) != -1 ) {
				out.write( buffer, 0, read );
				total += read;
				// Computed in long so large files do not overflow: with length 10000, chunks of
				// 4096 give 40, then 81, then 100 at 10000 bytes. A length that is unknown or 0
				// keeps this at 0.
				int finished = length > 0 ? (int)( total * 100 / length ) : 0;
				// Only changes are broadcast, so one file sends at most 101 updates.
				if( finished == reported ) {
					continue;
				}
				reported = finished;
				Intent intent = new Intent( "ACTION_UPDATE" );
				intent.putExtra( "id", fileInfo.getFileId() );
				intent.putExtra( "finished", finished );
				context.sendBroadcast( intent );
			}
			out.close();
			in.close();
			// Sent only after both streams are closed, so the file on disk is complete by then.
			Intent intent = new Intent( "ACTION_FINISHED" );
			intent.putExtra( "fileInfo", fileInfo );
			context.sendBroadcast( intent );
			Message msg = MessagePool.obtain();
			msg.what = 1002;
			msg.sendToTarget();
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
}
