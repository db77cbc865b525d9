package com.calrilix.app.lmz.libcore.net.http;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Plain http handler for the push stream: opens the URL with the platform's own handler.
 */
public class HttpHandler extends URLStreamHandler {

	@Override
	protected URLConnection openConnection(URL u) throws IOException {
		// A URL built from the string does not use this handler, so the connection comes from the
		// default handler for its scheme.
		return new URL(u.toString()).openConnection();
	}

	@Override
	protected int getDefaultPort() {
		return 80;
	}
}
