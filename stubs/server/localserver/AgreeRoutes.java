/*
 * Part of the local server (stubs/server): the questionnaire module's endpoint. Every call is a JSON
 * POST to https://health.example/api/mobilecall_call? as {"ReqInfo":{...},"SYS_HEAD":{"TransServiceCode":
 * "agree.bcm.b001.0N",...}}; the service code picks the answer:
 *  - b001.02 scores a submitted answer tree: each node's raw score is the sum of score x statisticalWeight
 *    of its own answers and of the nodes under it, its percentile 100*Phi((raw - normaverage)/normstandard);
 *    the assessment's score is the sum over the top nodes, its percentile their mean. The score is kept
 *    (table agree_scores); when the client sends answerEnd other than "0" (all eight tiles done) the mean of
 *    the user's tile scores is kept too, under assessmentId 1.
 *  - b001.03 lists the user's reports, half-years in which he has scores only: the latest one's ability and
 *    index reports, then one ability report for every earlier one; no list when he has none.
 *  - b001.04 answers the user's kept scores (latest per assessment), the test window and versions (table
 *    agree_settings: the row with no userId, with what the user's own row holds over it).
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AgreeRoutes {
	private AgreeRoutes() {
	}

	static void register() {
		LocalServer.route("mobilecall_call", (request, store) -> {
			JsonObject head = request.json.getAsJsonObject("SYS_HEAD");
			JsonObject info = request.json.getAsJsonObject("ReqInfo");
			String code = head.get("TransServiceCode").getAsString();
			switch (code) {
				case "agree.bcm.b001.02":
					return submit(info, store);
				case "agree.bcm.b001.03":
					return reports(info, store);
				case "agree.bcm.b001.04":
					return register(info, store);
				default:
					return "unknown service " + code;
			}
		});
	}

	/** One scored node of the answer tree. */
	private static final class Node {
		String id;
		double raw;
		double percentile;
	}

	private static Node score(JsonObject node, String childKey, List<Node> level2) {
		Node result = new Node();
		result.id = text(node, "id");
		JsonArray questions = node.has("question") && node.get("question").isJsonArray() ? node.getAsJsonArray("question") : new JsonArray();
		for (JsonElement q : questions) {
			JsonObject o = q.getAsJsonObject();
			result.raw += number(o, "score") * number(o, "statisticalWeight");
		}
		if (childKey != null && node.has(childKey)) {
			for (JsonElement child : node.getAsJsonArray(childKey)) {
				boolean second = "dimensionID02".equals(childKey);
				Node c = score(child.getAsJsonObject(), second ? "dimensionID03" : null, null);
				if (second && level2 != null) {
					level2.add(c);
				}
				result.raw += c.raw;
			}
		}
		double sd = number(node, "normstandard");
		double z = sd > 0 ? (result.raw - number(node, "normaverage")) / sd : 0;
		result.percentile = Math.round(phi(z) * 10000) / 100.0;
		return result;
	}

	private static Map<String, Object> submit(JsonObject info, Store store) {
		String userId = text(info, "userId");
		String assessmentId = text(info, "assessmentId");
		List<Node> level2 = new ArrayList<>();
		double original = 0;
		double percentiles = 0;
		int tops = 0;
		for (JsonElement a : info.getAsJsonArray("answer")) {
			Node top = score(a.getAsJsonObject(), "dimensionID02", level2);
			original += top.raw;
			percentiles += top.percentile;
			tops++;
		}
		double percentile = tops == 0 ? 0 : Math.round(percentiles / tops * 100) / 100.0;
		keep(store, userId, assessmentId, original);
		String avgScore = "0";
		if (!"0".equals(text(info, "answerEnd")) && !text(info, "answerEnd").isEmpty()) {
			double sum = 0;
			int n = 0;
			for (Map<String, Object> row : latest(store, userId).values()) {
				int id = Integer.parseInt(String.valueOf(row.get("assessmentId")));
				if (id >= 2 && id <= 9) {
					sum += ((Number) row.get("score")).doubleValue();
					n++;
				}
			}
			double avg = n == 0 ? 0 : Math.round(sum / n * 100) / 100.0;
			avgScore = String.valueOf(avg);
			keep(store, userId, "1", avg);
		}
		List<Map<String, Object>> dimension02 = new ArrayList<>();
		for (Node c : level2) {
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("dimensionId", c.id);
			d.put("assessmentId", assessmentId);
			d.put("userId", userId);
			d.put("scoreOriginal", c.raw);
			d.put("scorePercentile", c.percentile);
			dimension02.add(d);
		}
		Map<String, Object> assessmentScore = new LinkedHashMap<>();
		assessmentScore.put("assessmentId", assessmentId);
		assessmentScore.put("userId", userId);
		assessmentScore.put("scoreOriginal", original);
		assessmentScore.put("scorePercentile", percentile);
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("avgScore", avgScore);
		answer.put("assessmentScore", assessmentScore);
		answer.put("dimension02", dimension02);
		return answer;
	}

	private static void keep(Store store, String userId, String assessmentId, double score) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("userId", userId);
		row.put("assessmentId", assessmentId);
		row.put("score", score);
		row.put("date", LocalDate.now().toString());
		store.insert("agree_scores", row);
	}

	/** The user's latest score row per assessment, in the order first kept. */
	private static Map<String, Map<String, Object>> latest(Store store, String userId) {
		Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
		synchronized (store) {
			for (Map<String, Object> row : store.table("agree_scores")) {
				if (userId.equals(row.get("userId"))) {
					rows.put(String.valueOf(row.get("assessmentId")), row);
				}
			}
		}
		return rows;
	}

	private static Map<String, Object> register(JsonObject info, Store store) {
		String userId = text(info, "userId");
		Map<String, Object> setting = new LinkedHashMap<>();
		for (String id : new String[] {"", userId}) {
			Map<String, Object> row = store.find("agree_settings", "userId", id);
			if (row != null) {
				setting.putAll(row);
			}
		}
		List<Map<String, Object>> scores = new ArrayList<>();
		String first = "0";
		for (Map<String, Object> row : latest(store, userId).values()) {
			Map<String, Object> s = new LinkedHashMap<>();
			s.put("assessmentId", Integer.parseInt(String.valueOf(row.get("assessmentId"))));
			s.put("score", row.get("score"));
			s.put("userId", userId);
			scores.add(s);
			String date = String.valueOf(row.get("date"));
			if ("0".equals(first) || date.compareTo(first) < 0) {
				first = date;
			}
		}
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("date", first);
		for (String key : new String[] {"startDate", "endDate", "happinessVersion", "appVersion"}) {
			answer.put(key, String.valueOf(setting.getOrDefault(key, "")));
		}
		answer.put("assennmentScore", scores);
		return answer;
	}

	private static Map<String, Object> reports(JsonObject info, Store store) {
		String userId = text(info, "userId");
		boolean chinese = "1".equals(text(info, "language"));
		List<String> periods = new ArrayList<>();
		synchronized (store) {
			for (Map<String, Object> row : store.table("agree_scores")) {
				LocalDate date = LocalDate.parse(String.valueOf(row.get("date")));
				String period = date.getYear() + (date.getMonthValue() <= 6 ? "A" : "B");
				if (userId.equals(row.get("userId")) && !periods.contains(period)) {
					periods.add(period);
				}
			}
		}
		periods.sort((a, b) -> b.compareTo(a));
		Map<String, Object> answer = new LinkedHashMap<>();
		if (periods.isEmpty()) {
			return answer;
		}
		List<Map<String, Object>> report = new ArrayList<>();
		for (String period : periods) {
			report.add(report(label(period, chinese), chinese ? "幸福能力报告" : "Happiness ability report", "0"));
		}
		report.add(1, report(label(periods.get(0), chinese), chinese ? "幸福指数报告" : "Happiness index report", "2"));
		answer.put("report", report);
		return answer;
	}

	private static Map<String, Object> report(String year, String name, String type) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("year", year);
		row.put("reportName", name);
		row.put("reportType", type);
		return row;
	}

	/** "2026A" as "2026上半年" or "first half 2026". */
	private static String label(String period, boolean chinese) {
		String year = period.substring(0, 4);
		boolean firstHalf = period.endsWith("A");
		if (chinese) {
			return year + (firstHalf ? "上半年" : "下半年");
		}
		return (firstHalf ? "first half " : "second half ") + year;
	}

	private static String text(JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static double number(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
	}

	/** Standard normal distribution function (Abramowitz-Stegun 26.2.17). */
	private static double phi(double z) {
		double t = 1 / (1 + 0.2316419 * Math.abs(z));
		double d = 0.3989423 * Math.exp(-z * z / 2);
		double p = d * t * (0.3193815 + t * (-0.3565638 + t * (1.781478 + t * (-1.821256 + t * 1.330274))));
		return z > 0 ? 1 - p : p;
	}
}
