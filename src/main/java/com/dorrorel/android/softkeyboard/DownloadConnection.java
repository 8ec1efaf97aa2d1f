/*
 * Prepares an HTTP connection for a download and reports the network state through a pooled
 * Message. It sorts the active network into the codes listed below and sends that code to the
 * message's target. The connection is opened and configured only when an active, available network
 * exists, and openInputStream and getContentLength read from it.
 */
package com.dorrorel.android.softkeyboard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.text.SimpleTextHolder;

public class DownloadConnection extends SimpleTextHolder {
	private HttpURLConnection connection;
	
	public DownloadConnection(String url) throws IOException{
		super(url);
		ConnectivityManager manager = (ConnectivityManager)AppConfig.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        
        Message msg = MessagePool.obtain();
        
        if (info != null &&
        		manager.getActiveNetworkInfo().isAvailable()){
        	
        	// 2: wifi, 1: fast mobile network, 0: slow mobile network, -1: no network
        	if ("WIFI".equals(info.getTypeName())){
        		msg.what = 2;
        	} else if (info.getSubtype() != TelephonyManager.NETWORK_TYPE_GPRS
        			&& info.getSubtype() != TelephonyManager.NETWORK_TYPE_EDGE
        			&& info.getSubtype() != TelephonyManager.NETWORK_TYPE_CDMA) {
        		// Any non-WiFi subtype other than GPRS, EDGE and CDMA counts as a fast mobile
        		// network.
        		msg.what = 1;
        	} else {
        		msg.what = 0;
        	}
        
        	connection = (HttpURLConnection)(new URL(url)).openConnection();
        	// Connecting and reading each wait up to 60000 ms before timing out.
        	connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestProperty("Accept-Charset", "utf-8");
			connection.setRequestProperty("contentType", "utf-8");
			connection.setAllowUserInteraction(true);
        	
        } else {
        	msg.what = -1;
        }
        
        // The message is sent in every case, so its target also learns when there is no network.
        msg.sendToTarget();
	}
	
	public InputStream openInputStream() throws IOException{
		return connection.getInputStream();
	}

	/**
	 * The body length the server gives, or -1 when it gives none.
	 */
	public int getContentLength(){
		return connection.getContentLength();
	}
}
