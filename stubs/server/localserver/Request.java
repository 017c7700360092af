/* Part of the local server (stubs/server): one parsed request, its parameters and uploaded files. */
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {
	public final String method;
	public final String path;
	/** The endpoint: the "a" parameter of index.php, else the last path segment without extension. */
	public final String name;
	public final String body;
	/** Query, form, multipart text fields and the top-level fields of a JSON body. */
	public final Map<String, String> params = new LinkedHashMap<>();
	/** Multipart files by field name. */
	public final Map<String, byte[]> files = new LinkedHashMap<>();
	public final JsonObject json;

	Request(HttpExchange exchange) throws IOException {
		method = exchange.getRequestMethod();
		path = exchange.getRequestURI().getPath();
		parseForm(exchange.getRequestURI().getRawQuery());
		byte[] raw = exchange.getRequestBody().readAllBytes();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		body = new String(raw, StandardCharsets.UTF_8);
		JsonObject parsed = null;
		if (type.startsWith("multipart/")) {
			// the boundary parameter, up to any parameter after it (httpmime adds "; charset=...")
			parseMultipart(raw, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""));
		} else if (body.trim().startsWith("{")) {
			parsed = new Gson().fromJson(body, JsonObject.class);
			for (Map.Entry<String, JsonElement> e : parsed.entrySet()) {
				params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
			}
		} else {
			parseForm(body);
		}
		json = parsed;
		String last = path.substring(path.lastIndexOf('/') + 1);
		int dot = last.indexOf('.');
		String endpoint = dot > 0 ? last.substring(0, dot) : last;
		name = "index".equals(endpoint) && params.containsKey("a") ? params.get("a") : endpoint;
	}

	public String param(String key) {
		String value = params.get(key);
		return value == null ? "" : value;
	}

	private void parseForm(String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private void parseMultipart(byte[] raw, String boundary) {
		byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(raw, marker, 0);
		while (at >= 0) {
			int start = at + marker.length + 2;
			int next = indexOf(raw, marker, start);
			if (next < 0 || start >= raw.length) {
				break;
			}
			int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(raw, start, headerEnd - start, StandardCharsets.UTF_8);
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			content.write(raw, headerEnd + 4, next - 2 - (headerEnd + 4));
			String field = between(headers, "name=\"", "\"");
			if (headers.contains("filename=")) {
				files.put(field, content.toByteArray());
			} else {
				params.put(field, new String(content.toByteArray(), StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static String between(String text, String from, String to) {
		int start = text.indexOf(from) + from.length();
		return text.substring(start, text.indexOf(to, start));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
