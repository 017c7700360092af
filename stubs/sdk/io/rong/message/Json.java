// Part of the RongCloud IMLib stand-in (io.rong.message): encodes a message body as UTF-8 JSON.
package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

final class Json {

	static byte[] encode(Object... keysAndValues) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
				if (keysAndValues[i + 1] != null) {
					json.put((String) keysAndValues[i], keysAndValues[i + 1]);
				}
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}
}
