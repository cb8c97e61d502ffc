// Stand-in for the game's order server: an HTTP server on this machine that gives each
// pre-purchase a new order id, and refuses one with no account or no item (code 400).
package com.privirix.game;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderServer {
	public static final int REFUSED = 400;

	private static HttpServer server;
	private static final AtomicInteger sequence = new AtomicInteger();

	/** Serves pre-purchases at the address url names (its host must be on this machine). */
	public static synchronized void start(String url) throws IOException {
		if (server != null) {
			return;
		}
		URI uri = URI.create(url);
		try {
			server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		} catch (BindException e) {
			return; // another test sandbox in this JVM serves it already
		}
		server.createContext(uri.getPath(), new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				JSONObject answer = new JSONObject();
				try {
					JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
					if (request.optString("account").isEmpty() || request.optString("sku").isEmpty()) {
						answer.put("code", REFUSED).put("msg", "no account or no item");
					} else {
						answer.put("code", 0).put("order_id", System.currentTimeMillis() + "" + sequence.incrementAndGet());
					}
				} catch (JSONException e) {
					throw new IOException(e);
				}
				byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}
}
