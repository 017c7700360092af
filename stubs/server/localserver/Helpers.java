/*
 * Part of the local server (stubs/server): the small helpers every route file shares — a row's
 * fields as text and number, answers built as ordered maps, pages of 10, the time as the app reads
 * it, md5, and the member found by the id the app sends enciphered.
 */
package localserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import velravo.vhs.healthrun.score.DesCipher;

final class Helpers {
	/** rows a page, where the app asks by page number */
	static final int PAGE = 10;

	/** A cipher of the app's own that turns a member id into what the app sends. */
	interface Cipher {
		String encrypt(String memberId) throws Exception;
	}

	private Helpers() {
	}

	/** The first non-empty of the given fields, as text (a whole Double without ".0"); "" when none. */
	static String text(Map<String, Object> row, String... keys) {
		if (row == null) {
			return "";
		}
		for (String key : keys) {
			Object v = row.get(key);
			if (v != null && !String.valueOf(v).isEmpty()) {
				if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
					return String.valueOf(((Double) v).longValue());
				}
				return String.valueOf(v);
			}
		}
		return "";
	}

	static double num(Map<String, Object> row, String key) {
		return parse(text(row, key));
	}

	static double parse(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** An ordered map of the given keys and values, as answers and rows are built. */
	static Map<String, Object> map(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			m.put(String.valueOf(pairs[i]), pairs[i + 1]);
		}
		return m;
	}

	/** The rows of the table whose key equals value (compared as text). */
	static List<Map<String, Object>> rows(Store store, String table, String key, String value) {
		List<Map<String, Object>> found = new ArrayList<>();
		synchronized (store) {
			for (Map<String, Object> row : store.table(table)) {
				if (text(row, key).equals(value)) {
					found.add(row);
				}
			}
		}
		return found;
	}

	static int pages(List<?> rows) {
		return Math.max(1, (rows.size() + PAGE - 1) / PAGE);
	}

	/** Page n (from 1; anything else is 1) of the rows, size rows a page. */
	static <T> List<T> page(List<T> rows, String n, int size) {
		int page = Math.max(1, (int) parse(n));
		int from = Math.min(rows.size(), (page - 1) * size);
		return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The member whose id, enciphered with the app's own cipher, is what the app sent; null when none. */
	static Map<String, Object> memberByCipher(Store store, String sent, Cipher cipher) throws Exception {
		if (sent.isEmpty()) {
			return null;
		}
		synchronized (store) {
			for (Map<String, Object> member : store.table("members")) {
				if (sent.equalsIgnoreCase(cipher.encrypt(text(member, "memberId")))) {
					return member;
				}
			}
		}
		return null;
	}

	/** The member whose memberId the app sent DES-enciphered (score/DesCipher), or null. */
	static Map<String, Object> memberByDes(Store store, String sent) throws Exception {
		return memberByCipher(store, sent, new DesCipher()::encrypt);
	}
}
