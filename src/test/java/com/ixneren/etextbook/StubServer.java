package com.ixneren.etextbook;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.rules.TemporaryFolder;

import stubserver.ApiServer;

/**
 * JUnit rule: starts the API stand-in (stubs/server) on a free port of 127.0.0.1 with a copy of the seed
 * data (a test may change what it serves) and a fresh store folder, and points the JVM's HTTP proxy at it,
 * so the app's hosts reach it.
 */
public class StubServer extends TemporaryFolder {
	public ApiServer server;
	public File store;
	public File data;

	@Override
	protected void before() throws Throwable {
		super.before();
		store = newFolder("store");
		data = newFolder("data");
		Path seed = new File("stubs/server/data").toPath();
		try (Stream<Path> files = Files.walk(seed)) {
			for (Path from : (Iterable<Path>) files::iterator) {
				Path to = data.toPath().resolve(seed.relativize(from).toString());
				if (!Files.isDirectory(to)) {
					Files.copy(from, to);
				}
			}
		}
		server = ApiServer.start(data, store);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@Override
	protected void after() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		super.after();
	}
}
