/*
 * Part of the local server (stubs/server): the endpoints of the home tabs, settings, feedback, points
 * and web screens (MenuFragment, PaperListFragment, TabHomeActivity, score/, web/, me/ PasswordGetBack),
 * and the stand-in of the weather service MenuFragment calls (api.thinkpage.cn/v2/weather/all.json).
 * Rows come from the store (seeded from stubs/seed.json); members are the rows AccountRoutes keeps,
 * with the fields added here: score (points on hand), rongToken, client info.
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
import static localserver.Helpers.rows;
import static localserver.Helpers.text;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class HomeRoutes {
	private static final Random RANDOM = new Random();

	private HomeRoutes() {
	}

	static void register() throws Exception {
		// MenuFragment
		LocalServer.route("getCompanyBanner", (r, s) -> {
			List<String> images = new ArrayList<>(), links = new ArrayList<>(), titles = new ArrayList<>();
			for (Map<String, Object> row : rows(s, "banners", "company_id", r.param("company_id"))) {
				images.add(text(row, "banner"));
				links.add(text(row, "banner_link_id"));
				titles.add(text(row, "banner_title"));
			}
			if (images.isEmpty()) {
				return map("result", "9");
			}
			return map("result", "8", "data", map("banner", String.join(";", images),
					"banner_link_id", String.join(";", links), "banner_title", String.join(";", titles)));
		});
		LocalServer.route("getJHICONDate", (r, s) -> {
			Map<String, Object> answer = new LinkedHashMap<>();
			for (Map<String, Object> row : rows(s, "icon_dates", "company_id", r.param("company_id"))) {
				answer.put(text(row, "kind"), map("begin", row.get("begin"), "end", row.get("end")));
			}
			return answer;
		});
		LocalServer.route("updateClientInfo", (r, s) -> {
			Map<String, Object> member = s.find("members", "memberId", r.param("member_id"));
			if (member == null) {
				return map("result", "9");
			}
			for (String[] key : new String[][] {{"os_version", "osVersion"}, {"app_version", "appVersion"}, {"brand", "brand"}, {"device", "device"}}) {
				member.put(key[1], r.param(key[0]));
			}
			return map("result", "8");
		});
		LocalServer.route("getSystemTime", (r, s) -> String.valueOf(System.currentTimeMillis() / 1000));
		LocalServer.route("detectVersion", (r, s) -> {
			Map<String, Object> latest = null;
			for (Map<String, Object> row : rows(s, "app_versions", "device", r.param("device"))) {
				if (latest == null || num(row, "version") > num(latest, "version")) {
					latest = row;
				}
			}
			if (latest == null || r.param("version").isEmpty()) {
				return map("result", "9");
			}
			if (parse(r.param("version")) >= num(latest, "version")) {
				return map("result", "1");
			}
			return map("result", "2", "data", map("content", latest.get("content")),
					"force_version", text(latest, "force_version"));
		});
		LocalServer.route("isShowJYQF", (r, s) -> {
			Map<String, Object> member = memberByDes(s, r.param("memberId"));
			boolean show = member != null && !"5".equals(text(member, "userType"));
			return map("status", show ? "OK" : "FAIL");
		});
		// the weather service: the stored place nearest to "<lat>:<lon>"
		LocalServer.route("all", (r, s) -> {
			String[] at = r.param("city").split(":");
			if (at.length != 2) {
				return map("status", "FAIL");
			}
			double lat = parse(at[0]), lon = parse(at[1]);
			Map<String, Object> nearest = null;
			double best = Double.MAX_VALUE;
			for (Map<String, Object> row : s.table("weather")) {
				double d = Math.pow(num(row, "lat") - lat, 2) + Math.pow(num(row, "lon") - lon, 2);
				if (d < best) {
					best = d;
					nearest = row;
				}
			}
			if (nearest == null) {
				return map("status", "FAIL");
			}
			Map<String, Object> now = map("temperature", text(nearest, "temperature"), "text", nearest.get("text"),
					"code", text(nearest, "code"), "air_quality", map("city", map("aqi", text(nearest, "aqi"))));
			return map("status", "OK", "weather", list(map("city_name", nearest.get("city_name"), "now", now)));
		});

		// TabHomeActivity
		LocalServer.route("getRongCloudCorpToken", (r, s) -> {
			Map<String, Object> member = memberByDes(s, r.param("memberId"));
			if (member == null) {
				return map("status", "FAIL", "result", map());
			}
			Object token = member.get("rongToken");
			if (token == null) {
				token = "rong-" + member.get("memberId") + "-" + Long.toHexString(RANDOM.nextLong());
				member.put("rongToken", token);
			}
			return map("status", "OK", "result", map("token", token));
		});

		// PaperListFragment
		LocalServer.route("getPaperCategory", (r, s) -> {
			List<Object> data = new ArrayList<>();
			for (Map<String, Object> row : rows(s, "paper_categories", "category_cd", r.param("category_cd"))) {
				data.add(map("sub_cd", row.get("sub_cd"), "sub_name", row.get("sub_name")));
			}
			return map("result", data.isEmpty() ? "9" : "8", "data", data);
		});
		LocalServer.route("getPaperLst", (r, s) -> {
			List<Map<String, Object>> found = new ArrayList<>();
			for (Map<String, Object> row : rows(s, "papers", "category_cd", r.param("category_cd"))) {
				if (r.param("sub_cd").isEmpty() || r.param("sub_cd").equals(text(row, "sub_cd"))) {
					found.add(row);
				}
			}
			if (found.isEmpty()) {
				return map("result", "9");
			}
			List<Object> page = new ArrayList<>();
			for (Map<String, Object> row : page(found, r.param("page"), PAGE)) {
				page.add(map("paper_id", text(row, "paper_id"), "title", row.get("title"), "cover", row.get("cover"),
						"content", row.get("content"), "publish_time", row.get("publish_time")));
			}
			return map("result", "8", "data", map("total_page", String.valueOf(pages(found)), "paper_data", page));
		});

		// feedback: FeedBackActivity sends, AdvicePageActivity reads the conversation
		LocalServer.route("sendAdvice", (r, s) -> {
			if (r.param("member_id").isEmpty() || r.param("content").isEmpty()) {
				return map("result", "9");
			}
			s.insert("advices", map("member_id", r.param("member_id"), "content", r.param("content"), "time", now()));
			return map("result", "8");
		});
		LocalServer.route("getAdviceData", (r, s) -> {
			List<Map<String, Object>> mine = rows(s, "advices", "member_id", r.param("member_id"));
			if (mine.isEmpty()) {
				return "-5";
			}
			List<Object> answer = new ArrayList<>();
			for (Map<String, Object> row : mine) {
				answer.add(map("CONTENT", row.get("content"), "FEEDBACK_MEMBER_ID", row.get("member_id"),
						"FEEDBACK_TIME", row.get("time"), "REPLY_MEMBER_ID", text(row, "reply_member_id"),
						"REPLY_CONTENT", text(row, "reply_content"), "REPLY_TIME", text(row, "reply_time")));
			}
			return answer;
		});

		// PasswordGetBackActivity: an SMS code to a stored mobile, then a new password for it
		LocalServer.route("losePasswordSendsms", (r, s) -> {
			if (s.find("members", "mobile", r.param("phone_number")) == null) {
				return "<code>0</code><info>该手机号未注册</info>";
			}
			// PasswordGetBackActivity takes a code of 4 digits
			s.sendCode(r.param("phone_number"), 4);
			return "<code>1</code><info>验证码已发送</info>";
		});
		LocalServer.route("updateMemberForLose", (r, s) -> {
			Map<String, Object> member = s.find("members", "mobile", r.param("phone_number"));
			String sent = s.sentCodes.get(r.param("phone_number"));
			if (member == null || sent == null || !sent.equals(r.param("register_code"))) {
				return "<code>0</code><info>验证码错误</info>";
			}
			s.sentCodes.remove(r.param("phone_number"));
			String password = String.format("%06d", RANDOM.nextInt(1000000));
			member.put("passwordMd5", md5(password));
			return "<code>1</code><info>" + password + "</info>";
		});

		// points
		LocalServer.route("getScoreFuncationList", (r, s) -> {
			List<Object> answer = new ArrayList<>();
			for (Map<String, Object> row : rows(s, "score_functions", "company", r.param("company"))) {
				answer.add(map("name", row.get("name"), "web_url", row.get("web_url"), "image_url", row.get("image_url"),
						"type", text(row, "type")));
			}
			return answer;
		});
		LocalServer.route("getScoreDetail", (r, s) -> {
			Map<String, Object> member = memberByDes(s, r.param("member_id"));
			if (member == null) {
				return "-1";
			}
			List<Map<String, Object>> records = rows(s, "score_records", "member_id", text(member, "memberId"));
			int total = 0;
			for (Map<String, Object> row : records) {
				total += Math.max(0, (int) num(row, "score_num"));
			}
			List<Object> content = new ArrayList<>();
			for (Map<String, Object> row : page(records, r.param("page"), PAGE)) {
				content.add(map("SCORE_NAME", row.get("score_name"), "SCORE_NUM", text(row, "score_num"), "TIME", row.get("time")));
			}
			return map("TOTAL_PAGE", String.valueOf(pages(records)), "TOTAL_SCORE", String.valueOf(total),
					"NOW_SCORE", String.valueOf((int) num(member, "score")), "content", content);
		});
		LocalServer.route("sendRedPaper", (r, s) -> {
			synchronized (s) {
				Map<String, Object> sender = memberByDes(s, r.param("send_member_id"));
				Map<String, Object> target = s.find("members", "memberId", r.param("target_member_id"));
				int score = (int) parse(r.param("score"));
				if (sender == null || target == null || sender == target || score <= 0) {
					return "<code>0</code><info>红包发送失败</info>";
				}
				if (num(sender, "score") < score) {
					return "<code>0</code><info>积分不足</info>";
				}
				sender.put("score", (int) num(sender, "score") - score);
				target.put("score", (int) num(target, "score") + score);
				String time = now();
				s.insert("red_papers", map("send_member_id", sender.get("memberId"), "target_member_id", target.get("memberId"),
						"score", score, "wish_word", r.param("wish_word"), "time", time));
				s.insert("score_records", map("member_id", sender.get("memberId"), "score_name", "发积分红包", "score_num", -score, "time", time));
				s.insert("score_records", map("member_id", target.get("memberId"), "score_name", "收积分红包", "score_num", score, "time", time));
				return "<code>1</code><info>" + score + "</info>";
			}
		});
		// type 2: the packets this member received; type 1: those it sent
		LocalServer.route("getMyRedPaperList", (r, s) -> {
			Map<String, Object> member = memberByDes(s, r.param("member_id"));
			if (member == null) {
				return "-1";
			}
			boolean received = "2".equals(r.param("type"));
			List<Map<String, Object>> found = rows(s, "red_papers", received ? "target_member_id" : "send_member_id", text(member, "memberId"));
			List<Object> content = new ArrayList<>();
			for (Map<String, Object> row : page(found, r.param("page"), PAGE)) {
				Map<String, Object> other = s.find("members", "memberId", row.get(received ? "send_member_id" : "target_member_id"));
				content.add(map("SCORE_TYPE", received ? "6" : "14", "SENDETOMENK", other == null ? "" : text(other, "nickname"),
						"SCORE_NUM", text(row, "score"), "REMARK", text(row, "wish_word"), "RESOURCE_NAME", other == null ? "" : text(other, "memberId"),
						"RECORDS_TIME", row.get("time")));
			}
			return map("totalPage", String.valueOf(pages(found)), "content", content);
		});
		LocalServer.route("getMyPrizeList", (r, s) -> {
			Map<String, Object> member = memberByDes(s, r.param("member_id"));
			if (member == null) {
				return "-1";
			}
			List<Map<String, Object>> found = new ArrayList<>();
			for (Map<String, Object> row : rows(s, "prizes", "member_id", text(member, "memberId"))) {
				if (r.param("type").equals(text(row, "type"))) {
					found.add(row);
				}
			}
			List<Object> content = new ArrayList<>();
			for (Map<String, Object> row : page(found, r.param("page"), PAGE)) {
				content.add(map("SCORE_NUM", text(row, "score_num"), "RESOURCE_NAME", row.get("resource_name"), "ID", text(row, "id"),
						"REMARK", text(row, "remark"), "RECORDS_TIME", row.get("records_time")));
			}
			return map("totalPage", String.valueOf(pages(found)), "content", content);
		});
		LocalServer.route("getPhotoByNickName", (r, s) -> {
			Map<String, Object> member = s.find("members", "memberId", r.param("memberId"));
			if (member == null || text(member, "photoUrl").isEmpty()) {
				return "";
			}
			return "http://service.example/VHS-RUN/uploads/member/" + member.get("memberId") + "/" + member.get("photoUrl");
		});

		// web/GroupBuyingActivity
		LocalServer.route("getGroupBuyCategory", (r, s) -> {
			List<Object> answer = new ArrayList<>();
			for (Map<String, Object> row : s.table("groupbuy_categories")) {
				answer.add(map("TYPE_CD", text(row, "type_cd"), "TYPE_NAME", row.get("type_name")));
			}
			return answer;
		});
		LocalServer.route("getGroupBuyList", (r, s) -> {
			List<Map<String, Object>> found = new ArrayList<>();
			for (Map<String, Object> row : s.table("groupbuy_goods")) {
				boolean inCategory = r.param("category_id").isEmpty() || r.param("category_id").equals(text(row, "type"));
				boolean matches = r.param("key_words").isEmpty() || text(row, "name").contains(r.param("key_words"))
						|| text(row, "detail").contains(r.param("key_words"));
				if (inCategory && matches) {
					found.add(row);
				}
			}
			List<Object> content = new ArrayList<>();
			for (Map<String, Object> row : page(found, r.param("page"), PAGE)) {
				double original = num(row, "original_price"), now = num(row, "now_price");
				content.add(map("NAME", row.get("name"), "DETAIL", row.get("detail"), "SALES_NUMBER", text(row, "sales_number"),
						"ORIGINAL_PRICE", text(row, "original_price"), "NOW_PRICE", text(row, "now_price"),
						"DISCOUNT", original > 0 ? String.format("%.1f", now * 10 / original) : "", "IMAGE_URL", row.get("image_url"),
						"BUY_URL", row.get("buy_url"), "TYPE", text(row, "type")));
			}
			return map("allPage", String.valueOf(pages(found)), "content", content);
		});
	}

	static List<Object> list(Object... items) {
		List<Object> l = new ArrayList<>();
		for (Object item : items) {
			l.add(item);
		}
		return l;
	}
}
