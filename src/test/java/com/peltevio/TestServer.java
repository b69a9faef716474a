package com.peltevio;

import com.peltevio.api.Peltevio;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import stubserver.ApiServer;

/**
 * Starts the stand-in API server of stubs/server once, on a free loopback port, and points
 * Peltevio.BaseURL and Peltevio.HTTP_WEBSITE_URL at it.
 */
public final class TestServer {

	private static String baseUrl;

	/**
	 * @return The server's base URL; later calls return the same server
	 */
	public static synchronized String start() {
		if (baseUrl == null) {
			try {
				HttpServer server = ApiServer.start(0, "stubs/server/data");
				baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
			} catch (IOException e) {
				throw new IllegalStateException("The stand-in API server did not start", e);
			}
		}
		Peltevio.BaseURL = baseUrl;
		Peltevio.HTTP_WEBSITE_URL = baseUrl;
		return baseUrl;
	}
}
