/*
 * Part of the local server (stubs/server): the sport endpoints — run upload with its photos, the
 * cloud sync (checkIsDownload / downloadCloudData answered from the uploaded runs), share records,
 * the run score, the sport speeds, the joined events and the department ranking computed from the
 * stored runs. Tables: runs, run_photos, shares, run_scores (written here); members (AccountRoutes'
 * rows; a run's reward is added to the member's score, as HomeRoutes' points read it); orgs (the
 * AccountRoutes org tree: the group, its companies, their branches and departments); sport_config and
 * events (stubs/seed.json).
 */
package localserver;

import static localserver.Helpers.PAGE;
import static localserver.Helpers.map;
import static localserver.Helpers.md5;
import static localserver.Helpers.memberByDes;
import static localserver.Helpers.now;
import static localserver.Helpers.num;
import static localserver.Helpers.page;
import static localserver.Helpers.pages;
import static localserver.Helpers.parse;
import static localserver.Helpers.text;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SportRoutes {
	private SportRoutes() {
	}

	static void register() {
		LocalServer.route("uploadSportData", SportRoutes::uploadSportData);
		LocalServer.route("getScoreByRun", SportRoutes::getScoreByRun);
		LocalServer.route("checkIsDownload", SportRoutes::checkIsDownload);
		LocalServer.route("downloadCloudData", SportRoutes::downloadCloudData);
		LocalServer.route("updateShareRecord", SportRoutes::updateShareRecord);
		LocalServer.route("getSportSpeed", SportRoutes::getSportSpeed);
		LocalServer.route("getJoiningEventLst", SportRoutes::getJoiningEventLst);
		LocalServer.route("getMemberDept", SportRoutes::getMemberDept);
		LocalServer.route("bankcommRank", SportRoutes::bankcommRank);
	}

	// ---- runs ----

	/** Multipart: the run's fields and its photos photo1..n; result "8" once stored. */
	static Object uploadSportData(Request r, Store store) throws Exception {
		String memberId = r.param("member_id");
		String actionId = r.param("action_id");
		if (memberId.isEmpty() || actionId.isEmpty()) {
			return map("result", "9");
		}
		// action_sign = md5(member + action + step + distance + seconds + md5(password)), sent when the app has the password
		Map<String, Object> member = member(store, memberId);
		String passwordMd5 = text(member, "passwordMd5");
		if (!r.param("action_sign").isEmpty() && !passwordMd5.isEmpty() && !r.param("action_sign").equals(md5(memberId + actionId
				+ r.param("step") + r.param("distance") + r.param("seconds") + passwordMd5))) {
			return map("result", "9");
		}
		Map<String, Object> run = new LinkedHashMap<>();
		for (String key : new String[] {"member_id", "action_id", "action_mode", "action_type", "test_method", "distance",
				"seconds", "calorie", "step", "start_time", "score", "user_type", "source", "version"}) {
			run.put(key, r.param(key));
		}
		List<String> photos = new ArrayList<>();
		synchronized (store) {
			store.table("runs").removeIf(row -> actionId.equals(row.get("action_id")) && memberId.equals(row.get("member_id")));
			store.table("run_photos").removeIf(row -> actionId.equals(row.get("action_id")));
			for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
				if (!file.getKey().startsWith("photo")) {
					continue;
				}
				String name = file.getKey() + ".jpg";
				Map<String, Object> photo = new LinkedHashMap<>();
				photo.put("action_id", actionId);
				photo.put("name", name);
				photo.put("data", file.getValue());
				store.insert("run_photos", photo);
				photos.add(name);
				// GET http://files.example/VHS-RUN/uploads/action/<action_id>/photoN.jpg
				LocalServer.route(file.getKey(), SportRoutes::runPhoto);
			}
			run.put("photo", String.join(";", photos));
			store.insert("runs", run);
		}
		return map("result", "8");
	}

	/** A stored run photo, by the action id and file name of its path. */
	static Object runPhoto(Request r, Store store) {
		String[] parts = r.path.split("/");
		String name = parts[parts.length - 1];
		String actionId = parts.length > 1 ? parts[parts.length - 2] : "";
		synchronized (store) {
			for (Map<String, Object> photo : store.table("run_photos")) {
				if (actionId.equals(photo.get("action_id")) && name.equals(photo.get("name"))) {
					return photo.get("data");
				}
			}
		}
		return new byte[0];
	}

	/**
	 * member_id enciphered (score DesCipher): the runs over 5 km and 30 minutes (not step tests)
	 * not yet rewarded earn their own score once, added to the member's points (score) with a record.
	 */
	static Object getScoreByRun(Request r, Store store) throws Exception {
		Map<String, Object> member = memberByDes(store, r.param("member_id"));
		if (member == null) {
			return map("result", "9");
		}
		String memberId = text(member, "memberId");
		int added = 0;
		synchronized (store) {
			for (Map<String, Object> run : runsOf(store, memberId)) {
				String actionId = text(run, "action_id");
				if (num(run, "distance") > 5 && num(run, "seconds") > 1800 && !"4".equals(run.get("action_type"))
						&& store.find("run_scores", "action_id", actionId) == null) {
					Map<String, Object> reward = new LinkedHashMap<>();
					reward.put("action_id", actionId);
					reward.put("member_id", memberId);
					reward.put("score", (int) num(run, "score"));
					store.insert("run_scores", reward);
					added += (int) num(run, "score");
				}
			}
			if (added > 0) {
				member.put("score", (int) num(member, "score") + added);
				Map<String, Object> record = new LinkedHashMap<>();
				record.put("member_id", memberId);
				record.put("score_name", "完成跑步");
				record.put("score_num", added);
				record.put("time", now());
				store.insert("score_records", record);
			}
		}
		return map("result", "8", "score", String.valueOf(added));
	}

	/** "7" with the summary when the app holds as many runs as the server, else "8": download. */
	static Object checkIsDownload(Request r, Store store) {
		String memberId = r.param("member_id");
		Map<String, Object> answer = new LinkedHashMap<>();
		synchronized (store) {
			int stored = runsOf(store, memberId).size();
			int local = (int) parse(r.param("action_times"));
			answer.put("result", stored == local ? "7" : "8");
			answer.put("action_summary", summary(store, memberId));
		}
		return answer;
	}

	/** The summary and every stored run the app does not list in action_id[i]. */
	static Object downloadCloudData(Request r, Store store) {
		String memberId = r.param("member_id");
		List<String> held = new ArrayList<>();
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			if (e.getKey().startsWith("action_id[")) {
				held.add(e.getValue());
			}
		}
		Map<String, Object> answer = new LinkedHashMap<>();
		synchronized (store) {
			Map<String, Object> summary = summary(store, memberId);
			List<Map<String, Object>> data = new ArrayList<>();
			for (Map<String, Object> run : runsOf(store, memberId)) {
				if (held.contains(text(run, "action_id"))) {
					continue;
				}
				Map<String, Object> item = new LinkedHashMap<>();
				for (String key : new String[] {"action_id", "action_mode", "action_type", "test_method", "distance", "seconds",
						"calorie", "step", "start_time", "score", "photo"}) {
					item.put(key, text(run, key));
				}
				// the upload sends no track or step records
				item.put("action_detail", new ArrayList<>());
				item.put("step_detail", new ArrayList<>());
				data.add(item);
			}
			summary.put("action_data", data);
			answer.put("result", "8");
			answer.put("action_summary", summary);
		}
		return answer;
	}

	/** The totals, score, level and honour flags of a member, from the stored runs and shares. */
	static Map<String, Object> summary(Store store, String memberId) {
		List<Map<String, Object>> runs = runsOf(store, memberId);
		double distance = 0;
		double maxDistance = 0;
		long seconds = 0;
		long calorie = 0;
		long step = 0;
		int experience = 0;
		Map<String, Integer> perDay = new LinkedHashMap<>();
		for (Map<String, Object> run : runs) {
			distance += num(run, "distance");
			maxDistance = Math.max(maxDistance, num(run, "distance"));
			seconds += (long) num(run, "seconds");
			calorie += (long) num(run, "calorie");
			step += (long) num(run, "step");
			experience += (int) num(run, "score");
			String day = text(run, "start_time").length() >= 10 ? text(run, "start_time").substring(0, 10) : "";
			perDay.merge(day, 1, Integer::sum);
		}
		int shares = 0;
		for (Map<String, Object> share : store.table("shares")) {
			if (memberId.equals(share.get("member_id"))) {
				shares++;
			}
		}
		// the same rules as the app's SportFinisher: level bands of experience, 8 count flags, 9 distance flags
		int[] bands = {300, 1000, 3000, 6000, 12000, 20000, 30000, 45000, 60000};
		int rank = 1;
		for (int band : bands) {
			if (experience > band) {
				rank++;
			}
		}
		int times = runs.size();
		StringBuilder timesFlags = new StringBuilder();
		timesFlags.append(perDay.values().stream().anyMatch(n -> n > 1) ? '1' : '0');
		for (int need : new int[] {7, 15, 20, 30, 60, 90, 120}) {
			timesFlags.append(times >= need ? '1' : '0');
		}
		StringBuilder distanceFlags = new StringBuilder();
		for (int over : new int[] {1, 5, 10}) {
			distanceFlags.append(maxDistance > over ? '1' : '0');
		}
		for (int over : new int[] {20, 50, 100, 200, 500, 1000}) {
			distanceFlags.append(distance > over ? '1' : '0');
		}
		int honors = (int) (timesFlags + "" + distanceFlags).chars().filter(c -> c == '1').count();
		Map<String, Object> s = new LinkedHashMap<>();
		s.put("rank", String.valueOf(rank));
		s.put("score", String.valueOf(experience + 10 * shares));
		s.put("experience", String.valueOf(experience));
		s.put("honor_num", String.valueOf(honors));
		s.put("honor_action_times", timesFlags.toString());
		s.put("honor_action_distance", distanceFlags.toString());
		s.put("distance", new BigDecimal(distance).setScale(2, RoundingMode.HALF_UP).toPlainString());
		s.put("seconds", String.valueOf(seconds));
		s.put("calorie", String.valueOf(calorie));
		s.put("step", String.valueOf(step));
		s.put("times", String.valueOf(times));
		return s;
	}

	/** Multipart: member_id (a stored member), share_type, share_action_id, share_time and the screenshot share_photo. */
	static Object updateShareRecord(Request r, Store store) {
		String memberId = r.param("member_id");
		byte[] photo = r.files.get("share_photo");
		if (member(store, memberId).isEmpty() || photo == null || photo.length == 0) {
			return map("result", "9");
		}
		store.insert("shares", map("member_id", memberId, "share_type", r.param("share_type"), "share_action_id", r.param("share_action_id"),
				"share_time", r.param("share_time"), "share_photo", photo));
		return map("result", "8");
	}

	/** The speed limits (km/h) the app holds runs and rides to. */
	static Object getSportSpeed(Request r, Store store) {
		Map<String, Object> config = store.find("sport_config", "key", "speed");
		if (config == null) {
			return map("status", "FAIL");
		}
		return map("status", "OK", "result", map("maxWalkSpeed", num(config, "maxWalkSpeed"), "maxBikeSpeed", num(config, "maxBikeSpeed")));
	}

	// ---- events ----

	/**
	 * The events, 10 a page; a member has joined an event when one of his runs falls in its days,
	 * and member_num counts those runners. status: 3 ended, 1 joined, 2 under way, 0 not joined.
	 */
	static Object getJoiningEventLst(Request r, Store store) {
		String memberId = r.param("member_id");
		String today = now().substring(0, 10);
		List<Map<String, Object>> events = new ArrayList<>();
		synchronized (store) {
			for (Map<String, Object> event : store.table("events")) {
				String start = text(event, "start_day");
				String end = text(event, "end_day");
				List<String> runners = new ArrayList<>();
				for (Map<String, Object> run : store.table("runs")) {
					String day = text(run, "start_time").length() >= 10 ? text(run, "start_time").substring(0, 10) : "";
					if (day.compareTo(start) >= 0 && day.compareTo(end) <= 0 && !runners.contains(text(run, "member_id"))) {
						runners.add(text(run, "member_id"));
					}
				}
				String status = end.compareTo(today) < 0 ? "3" : runners.contains(memberId) ? "1" : start.compareTo(today) <= 0 ? "2" : "0";
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("event_id", text(event, "event_id"));
				item.put("title", text(event, "title"));
				item.put("cover", text(event, "cover"));
				item.put("start_day", start);
				item.put("end_day", end);
				item.put("member_num", String.valueOf(runners.size()));
				item.put("status", status);
				item.put("event_url", text(event, "event_url"));
				events.add(item);
			}
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("total_page", String.valueOf(pages(events)));
		data.put("event_data", page(events, r.param("page"), PAGE));
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("result", "8");
		answer.put("data", data);
		return answer;
	}

	// ---- ranking ----

	/** The organisations a member ranks in: the whole group (level 0), his company (1) and the orgs down to his place. */
	static Object getMemberDept(Request r, Store store) {
		Map<String, Object> member = member(store, r.param("member_id"));
		List<Map<String, Object>> orgs = new ArrayList<>();
		synchronized (store) {
			List<Map<String, Object>> path = orgsOf(store, member);
			for (int level = 0; level < path.size(); level++) {
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("ORG_ID", text(path.get(level), "orgId"));
				item.put("ORG_NAME", text(path.get(level), "orgName"));
				item.put("ORG_LEVEL", String.valueOf(level));
				orgs.add(item);
			}
		}
		return orgs;
	}

	/** The orgs from the group down to the member's place (his org, else the company his profile names); else the group. */
	static List<Map<String, Object>> orgsOf(Store store, Map<String, Object> member) {
		List<Map<String, Object>> path = AccountRoutes.orgPath(store, text(member, "orgId"));
		if (path.isEmpty()) {
			path = AccountRoutes.orgPath(store, text(member, "companyId"));
		}
		if (path.isEmpty()) {
			for (Map<String, Object> org : store.table("orgs")) {
				if (text(org, "parentOrgId").isEmpty()) {
					path.add(org);
				}
			}
		}
		return path;
	}

	/**
	 * The members of organisation `rank` by distance over the period rank_type (D day, W week, M
	 * month, J quarter, H half year, Y year), 20 a page; action_type 3 all, 2 runs, 1 rides (stored
	 * as action_type 3).
	 */
	static Object bankcommRank(Request r, Store store) {
		String org = r.param("rank");
		Map<String, Object> orgRow = store.find("orgs", "orgId", org);
		boolean whole = orgRow == null || text(orgRow, "parentOrgId").isEmpty();
		String since = periodStart(r.param("rank_type"));
		String type = r.param("action_type");
		String stored = "2".equals(type) ? "2" : "1".equals(type) ? "3" : null;
		int page = Math.max(1, (int) parse(r.param("pageNo")));
		Map<String, double[]> totals = new LinkedHashMap<>();
		synchronized (store) {
			for (Map<String, Object> run : store.table("runs")) {
				String memberId = text(run, "member_id");
				if (text(run, "start_time").compareTo(since) < 0 || (stored != null && !stored.equals(text(run, "action_type")))
						|| "4".equals(text(run, "action_type"))) {
					continue;
				}
				Map<String, Object> runner = member(store, memberId);
				if (!whole && !orgsOf(store, runner).contains(orgRow)) {
					continue;
				}
				double[] t = totals.computeIfAbsent(memberId, k -> new double[2]);
				t[0] += num(run, "distance");
				t[1] += num(run, "seconds");
			}
		}
		List<Map.Entry<String, double[]>> order = new ArrayList<>(totals.entrySet());
		order.sort((a, b) -> Double.compare(b.getValue()[0], a.getValue()[0]));
		List<Map<String, Object>> items = new ArrayList<>();
		for (int i = (page - 1) * 20; i < Math.min(order.size(), page * 20); i++) {
			Map<String, Object> member = member(store, order.get(i).getKey());
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("rankIndex", String.valueOf(i + 1));
			item.put("memberId", order.get(i).getKey());
			item.put("nickname", text(member, "nickname"));
			item.put("name", text(member, "name"));
			item.put("distance", new BigDecimal(order.get(i).getValue()[0]).setScale(2, RoundingMode.HALF_UP).toPlainString());
			item.put("photo", text(member, "photoUrl"));
			item.put("second", String.valueOf((long) order.get(i).getValue()[1]));
			items.add(item);
		}
		return items;
	}

	/** "yyyy-MM-dd 00:00:00" of the first day of the current day/week/month/quarter/half year/year. */
	private static String periodStart(String type) {
		Calendar c = Calendar.getInstance();
		switch (type) {
		case "W":
			c.setFirstDayOfWeek(Calendar.MONDAY);
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			break;
		case "M":
			c.set(Calendar.DAY_OF_MONTH, 1);
			break;
		case "J":
			c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
			c.set(Calendar.DAY_OF_MONTH, 1);
			break;
		case "H":
			c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 6 * 6);
			c.set(Calendar.DAY_OF_MONTH, 1);
			break;
		case "Y":
			c.set(Calendar.DAY_OF_YEAR, 1);
			break;
		default:
			break;
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 00:00:00";
	}

	// ---- helpers shared with SocialRoutes ----

	static List<Map<String, Object>> runsOf(Store store, String memberId) {
		List<Map<String, Object>> runs = new ArrayList<>();
		synchronized (store) {
			for (Map<String, Object> run : store.table("runs")) {
				if (memberId.equals(run.get("member_id"))) {
					runs.add(run);
				}
			}
		}
		runs.sort((a, b) -> text(a, "start_time").compareTo(text(b, "start_time")));
		return runs;
	}

	/** The member row AccountRoutes keeps (table "members"), or an empty row. */
	static Map<String, Object> member(Store store, String memberId) {
		Map<String, Object> row = store.find("members", "memberId", memberId);
		return row != null ? row : new LinkedHashMap<>();
	}
}
