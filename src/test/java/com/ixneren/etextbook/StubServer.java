package com.ixneren.etextbook;

import java.io.File;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

/**
 * JUnit rule: starts the API stand-in (stubs/server) on a free port of 127.0.0.1 with the seed data and
 * a fresh store folder, and points the JVM's HTTP proxy at it, so the app's hosts reach it. Afterwards it
 * closes the app's database helpers (static), so that the next test's app opens its own files.
 */
public class StubServer extends TemporaryFolder {
	public ApiServer server;
	public File store;

	@Override
	protected void before() throws Throwable {
		super.before();
		store = newFolder("store");
		server = ApiServer.start(new File("stubs/server/data"), store);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@Override
	protected void after() {
		DBOpenHelper databases = new DataBaseAdapter(RuntimeEnvironment.getApplication(), false).mDBOpenHelper;
		databases.closeCommonDB();
		databases.closeUserDB();
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		super.after();
	}
}
