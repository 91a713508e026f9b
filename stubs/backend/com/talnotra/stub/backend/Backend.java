/*
 * Runs one HTTP server on 127.0.0.1. Requests whose Host header starts with "files." go to
 * FileHost; all others go to the Api registered for the last path segment. Query, form or
 * JSON-body parameters are merged into one string map, and each call runs holding the Store class
 * lock. An unknown endpoint, a null reply or an exception from the endpoint becomes a status "0"
 * reply.
 */
package com.talnotra.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the app's backend (http://api.example/&lt;endpoint&gt;) and its file host
 * (http://files.app.example/...), which are not served anywhere: one HTTP server on 127.0.0.1
 * answers both, told apart by the Host header. State lives in {@link Store}.
 */
public final class Backend {

	private static Backend running;
	private final Map<String, Api> apis = new HashMap<String, Api>();

	private Backend() {
	}

	/** Starts the server on 127.0.0.1:port once; later calls return the running one. */
	public static synchronized Backend start(int port) throws IOException {
		if (running != null) {
			return running;
		}
		Backend b = new Backend();
		AccountApi.register(b);
		HomeApi.register(b);
		DateApi.register(b);
		GiftApi.register(b);
		MallApi.register(b);
		ProfileApi.register(b);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.createContext("/", b.handler());
		server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}
		}));
		server.start();
		running = b;
		return b;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		start(port);
		System.out.println("Backend ready on 127.0.0.1:" + port);
	}

	/** Registers (or replaces) the handler of an endpoint. */
	public void on(String endpoint, Api api) {
		apis.put(endpoint, api);
	}

	private HttpHandler handler() {
		return new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					String host = ex.getRequestHeaders().getFirst("Host");
					if (host != null && host.startsWith("files.")) {
						FileHost.handle(ex);
					} else {
						reply(ex, 200, "application/json; charset=utf-8", answer(ex).toString().getBytes("UTF-8"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					reply(ex, 500, "text/plain", new byte[0]);
				} finally {
					ex.close();
				}
			}
		};
	}

	private JsonObject answer(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Api api = apis.get(path.substring(path.lastIndexOf('/') + 1));
		Map<String, String> p = params(ex, body(ex));
		if (api == null) {
			return fail("unknown endpoint");
		}
		try {
			synchronized (Store.class) {
				JsonObject r = api.call(p);
				return r != null ? r : fail("服务器异常");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return fail("服务器异常");
		}
	}

	/** Query parameters plus the form fields or the JSON body's top-level members. */
	static Map<String, String> params(HttpExchange ex, byte[] body) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), p);
		String text = new String(body, "UTF-8").trim();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (text.startsWith("{")) {
			for (Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
				JsonElement v = e.getValue();
				p.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
			}
		} else if (type == null || !type.startsWith("multipart/")) {
			form(text, p);
		}
		return p;
	}

	private static void form(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			p.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	// ---- reply helpers ----

	public static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("status", "1");
		o.addProperty("describe", "成功");
		return o;
	}

	public static JsonObject ok(JsonElement obj) {
		JsonObject o = ok();
		o.add("obj", obj);
		return o;
	}

	public static JsonObject list(JsonArray items, int total) {
		JsonObject o = ok();
		o.add("objlist", items);
		o.addProperty("objcount", String.valueOf(total));
		return o;
	}

	public static JsonObject fail(String describe) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "0");
		o.addProperty("describe", describe);
		return o;
	}

	/** One page of all: "page" counts from 1, "pageSize" defaults to 10. */
	public static JsonObject page(List<JsonObject> all, Map<String, String> p) {
		int size = Math.max(1, Store.num(p.get("pageSize"), 10));
		int from = (Math.max(1, Store.num(p.get("page"), 1)) - 1) * size;
		JsonArray items = new JsonArray();
		for (int i = from; i < all.size() && i < from + size; i++) {
			items.add(all.get(i));
		}
		return list(items, all.size());
	}
}
