/*
 * Starts the file server as a child JVM on a port found by briefly binding port 0, waits until it
 * accepts connections, then points the JVM-wide http proxy at it. prepare sets the proxy again and
 * makes paused AsyncTasks run inline, so each update check finishes synchronously through the
 * server.
 */
package com.dorrorel.android.softkeyboard;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the update-site replacement (stubs/update-site/UpdateServer.java) on a free port, serving a
 * folder, and points the JVM's http proxy at it, as the README's start does.
 */
class UpdateSite
{
	static final File SITE = new File( "stubs/update-site/site" );

	final Process process;
	final int port;

	UpdateSite( File dir ) throws Exception
	{
		port = freePort();
		process = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java", "stubs/update-site/UpdateServer.java",
				String.valueOf( port ), dir.getPath() ).inheritIO().start();
		// Connect attempts are 100 ms apart; after the 301st failure (about 30 seconds) the last
		// IOException is rethrown.
		for( int i = 0; ; i++ ) {
			try( Socket socket = new Socket( "127.0.0.1", port ) ) {
				break;
			} catch( IOException e ) {
				if( i == 300 ) {
					throw e;
				}
				Thread.sleep( 100 );
			}
		}
		proxy( port );
	}

	/** Before each test: the update check runs inline, through this server. */
	void prepare()
	{
		ShadowPausedAsyncTask.overrideExecutor( new InlineExecutorService() );
		// The proxy properties are global to the JVM, so they are set again before every test.
		proxy( port );
	}

	static int freePort() throws IOException
	{
		try( ServerSocket socket = new ServerSocket( 0 ) ) {
			return socket.getLocalPort();
		}
	}

	static void proxy( int port )
	{
		System.setProperty( "http.proxyHost", "127.0.0.1" );
		System.setProperty( "http.proxyPort", String.valueOf( port ) );
	}
}
