/*
 * Part of the local server (stubs/server): what requests put in, as named tables of rows, seeded
 * from stubs/seed.json; and the verify codes that it "sent", where a test or a run reads them as the
 * SMS would bring them; and the files that requests uploaded.
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public final class Store {
	private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
	/** mobile number -> the last code sent to it */
	public final Map<String, String> sentCodes = new LinkedHashMap<>();
	/** uploaded files kept by the path they are served at (GET of that path answers them) */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final Random random = new Random();

	public synchronized List<Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** The first row of the table whose key equals value (compared as text), or null. */
	public synchronized Map<String, Object> find(String table, String key, Object value) {
		for (Map<String, Object> row : table(table)) {
			if (String.valueOf(row.get(key)).equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
		table(table).add(row);
		return row;
	}

	public synchronized String sendCode(String mobile) {
		return sendCode(mobile, 6);
	}

	/** A code of this many digits, as the screen that asks for it takes. */
	public synchronized String sendCode(String mobile, int digits) {
		String code = String.format("%0" + digits + "d", random.nextInt((int) Math.pow(10, digits)));
		sentCodes.put(mobile, code);
		return code;
	}

	synchronized void seed() throws Exception {
		File file = new File("stubs/seed.json");
		if (!file.exists()) {
			return;
		}
		Map<String, List<Map<String, Object>>> seed = new Gson().fromJson(
				new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
				new TypeToken<Map<String, List<Map<String, Object>>>>() { }.getType());
		for (Map.Entry<String, List<Map<String, Object>>> e : seed.entrySet()) {
			for (Map<String, Object> row : e.getValue()) {
				table(e.getKey()).add(new LinkedHashMap<>(row));
			}
		}
	}
}
