/*
 * Starts DownloadListActivity from the AboutUsActivity given at construction each time the view it
 * is attached to is clicked.
 */
package com.dorrorel.android.softkeyboard;

import android.content.Intent;
import android.view.View;

/**
 * Opens the download list on click
 *
 */
class DownloadListClickListener implements View.OnClickListener {
	final AboutUsActivity activity;

	DownloadListClickListener(AboutUsActivity aActivity) {
		activity = aActivity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(activity,DownloadListActivity.class);
		activity.startActivity(intent);
	}
}
