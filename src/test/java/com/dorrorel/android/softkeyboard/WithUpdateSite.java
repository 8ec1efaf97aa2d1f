/*
 * Shares one static UpdateSite across a test class; a subclass must assign server before the first
 * test, because prepare and stopSite both dereference it without a null check.
 */
package com.dorrorel.android.softkeyboard;

import org.junit.AfterClass;
import org.junit.Before;

/**
 * A test class that talks to the update-site replacement: its @BeforeClass starts the server, which
 * is prepared before each test and stopped after the class.
 */
public abstract class WithUpdateSite
{
	static UpdateSite server;

	@AfterClass
	public static void stopSite()
	{
		server.process.destroy();
	}

	@Before
	public void prepare()
	{
		server.prepare();
	}
}
