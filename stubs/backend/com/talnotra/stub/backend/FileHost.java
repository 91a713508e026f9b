package com.talnotra.stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The file host part of the backend stand-in (files.app.example): /initial hands out a file name,
 * /upload stores the bytes under it, GET /&lt;name&gt;[_variant].jpg|.amr|.mp4 serves them back.
 */
final class FileHost {

	private static Map<String, byte[]> icons;

	private FileHost() {
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if ("GET".equals(ex.getRequestMethod())) {
			String name = path.substring(path.lastIndexOf('/') + 1);
			String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
			name = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
			byte[] data;
			synchronized (Store.class) {
				data = Store.files.get(name);
				if (data == null && name.contains("_")) {
					// <name>_<w>x<h> and <name>_<size>_<scale>: every size is the stored file
					data = Store.files.get(name.substring(0, name.indexOf('_')));
				}
			}
			String type = "amr".equals(ext) ? "audio/amr" : "mp4".equals(ext) ? "video/mp4" : "image/jpeg";
			Backend.reply(ex, data == null ? 404 : 200, type, data == null ? new byte[0] : data);
			return;
		}
		byte[] body = Backend.body(ex);
		JsonObject r = new JsonObject();
		synchronized (Store.class) {
			if (path.endsWith("/initial")) {
				Map<String, String> p = Backend.params(ex, body);
				String prefix = "2".equals(p.get("fileType")) ? "a" : "3".equals(p.get("fileType")) ? "v" : "i";
				String name = prefix + Store.nowMs() + "n" + (++Store.lastId);
				Store.issued.add(name);
				JsonObject c = new JsonObject();
				c.addProperty("fileName", name);
				r.add("conclusion", c);
				r.addProperty("result", "1");
			} else if (path.endsWith("/upload")) {
				Map<String, byte[]> parts = multipart(body, ex.getRequestHeaders().getFirst("Content-Type"));
				String name = text(parts.get("fileName"));
				byte[] data = parts.get("data");
				boolean known = Store.issued.contains(name) || Store.files.containsKey(name);
				if (known && data != null) {
					int pos = Store.num(text(parts.get("position")), 0);
					byte[] old = Store.files.get(name);
					byte[] all = new byte[pos + data.length];
					if (old != null && pos > 0) {
						System.arraycopy(old, 0, all, 0, Math.min(pos, old.length));
					}
					System.arraycopy(data, 0, all, pos, data.length);
					Store.files.put(name, all);
					Store.issued.remove(name);
				}
				r.addProperty("result", known && data != null ? "1" : "0");
			} else {
				r.addProperty("result", "0");
			}
		}
		Backend.reply(ex, 200, "application/json; charset=utf-8", r.toString().getBytes("UTF-8"));
	}

	private static String text(byte[] b) throws IOException {
		return b == null ? "" : new String(b, "UTF-8");
	}

	/** The parts of a multipart/form-data body by field name. */
	static Map<String, byte[]> multipart(byte[] body, String contentType) throws IOException {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) {
			return parts;
		}
		byte[] delim = ("--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim()).getBytes("ISO-8859-1");
		byte[] blank = "\r\n\r\n".getBytes("ISO-8859-1");
		for (int i = indexOf(body, delim, 0), next; i >= 0; i = next) {
			int start = i + delim.length + 2;
			next = indexOf(body, delim, start);
			int headEnd = next < 0 ? -1 : indexOf(body, blank, start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, "UTF-8");
			int n = head.indexOf("name=\"");
			if (n >= 0) {
				byte[] value = new byte[Math.max(0, next - 2 - headEnd - 4)];
				System.arraycopy(body, headEnd + 4, value, 0, value.length);
				parts.put(head.substring(n + 6, head.indexOf('"', n + 6)), value);
			}
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A small JPEG for every icon and the lead page image named in the seed, made once. */
	static synchronized Map<String, byte[]> seedIcons(JsonObject seed) {
		if (icons == null) {
			icons = new HashMap<String, byte[]>();
			for (String list : new String[] { "gifts", "goods" }) {
				for (JsonElement e : seed.getAsJsonArray(list)) {
					String name = Store.s(e.getAsJsonObject(), "icon");
					icons.put(name, image(name, 96, 96));
				}
			}
			String lead = Store.s(seed, "leadpage");
			icons.put(lead, image(lead, 360, 640));
		}
		return icons;
	}

	/** A w x h JPEG: a disc in a colour taken from the name on a light background. */
	private static byte[] image(String name, int w, int h) {
		try {
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
			g.setColor(c.brighter());
			g.fillRect(0, 0, w, h);
			g.setColor(c);
			int d = Math.min(w, h) * 3 / 4;
			g.fillOval((w - d) / 2, (h - d) / 2, d, d);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
