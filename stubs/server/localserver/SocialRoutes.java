/*
 * Part of the local server (stubs/server): the social endpoints — clubs (list, members, menu,
 * notices, notes with photos, replies, quit), meetings (list, sign-in, documents, attendance),
 * friends and chat (chat groups and messages, text/voice/red-packet messages, greetings, search,
 * contacts, run invitations, runner detail, system messages, nearby runners), and the
 * RongCloud glue (member view, photo upload, chat-room messages). Members are the rows AccountRoutes
 * keeps (table "members"); clubs, the club menu, meetings, documents, events and system messages are seeded from
 * stubs/seed.json. Red packets and company messages are answered by HomeRoutes and StartRoutes.
 */
package localserver;

import static localserver.Helpers.PAGE;
import static localserver.Helpers.map;
import static localserver.Helpers.memberByCipher;
import static localserver.Helpers.memberByDes;
import static localserver.Helpers.now;
import static localserver.Helpers.num;
import static localserver.Helpers.page;
import static localserver.Helpers.pages;
import static localserver.Helpers.parse;
import static localserver.Helpers.rows;
import static localserver.Helpers.text;
import static localserver.SportRoutes.member;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import velravo.vhs.healthrun.util.DesBase64Encoder;

final class SocialRoutes {
	private SocialRoutes() {
	}

	static void register() throws Exception {
		// clubs
		LocalServer.route("getClubList", SocialRoutes::getClubList);
		LocalServer.route("getClubMemberList", SocialRoutes::getClubMemberList);
		LocalServer.route("getClubMore", SocialRoutes::getClubMore);
		LocalServer.route("getNewClubNotice", SocialRoutes::getNewClubNotice);
		LocalServer.route("doClubQuit", SocialRoutes::doClubQuit);
		LocalServer.route("addPhotograph", SocialRoutes::addPhotograph);
		LocalServer.route("addClubNotice", SocialRoutes::addClubNotice);
		LocalServer.route("upClubNotice", SocialRoutes::upClubNotice);
		LocalServer.route("updateNotice", SocialRoutes::updateNotice);
		LocalServer.route("addClubbbsReply", SocialRoutes::addClubbbsReply);
		// meetings
		LocalServer.route("getMeetingList", SocialRoutes::getMeetingList);
		LocalServer.route("meetingSingle", SocialRoutes::meetingSingle);
		LocalServer.route("getMeetingDocsList", SocialRoutes::getMeetingDocsList);
		LocalServer.route("getPeopleJoinList", SocialRoutes::getPeopleJoinList);
		// friends and chat
		LocalServer.route("getChatDetail", SocialRoutes::getChatDetail);
		LocalServer.route("sendMessage", SocialRoutes::sendMessage);
		LocalServer.route("replyGreetRequest", SocialRoutes::replyGreetRequest);
		LocalServer.route("getNewChatRecord", SocialRoutes::getNewChatRecord);
		LocalServer.route("searchFriends", SocialRoutes::searchFriends);
		LocalServer.route("getContactList", SocialRoutes::getContactList);
		LocalServer.route("createRunningRequest", SocialRoutes::createRunningRequest);
		LocalServer.route("getRunnerDetail", SocialRoutes::getRunnerDetail);
		LocalServer.route("getGreetRequest", SocialRoutes::getGreetRequest);
		LocalServer.route("getSystemMessageList", SocialRoutes::getSystemMessageList);
		LocalServer.route("getNearBoyOrColleague", SocialRoutes::getNearBoyOrColleague);
		// RongCloud glue
		LocalServer.route("viewMember", SocialRoutes::viewMember);
		LocalServer.route("photo", SocialRoutes::uploadPhoto);
		LocalServer.route("saveRongCloudChatRoomMsg", SocialRoutes::saveRongCloudChatRoomMsg);
	}

	// ---- clubs: HttpHelper posts memberId with every request; result "200" is ok ----

	private static Map<String, Object> ok() {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("result", "200");
		answer.put("info", "");
		return answer;
	}

	private static Map<String, Object> fail(String code, String info) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("result", code);
		answer.put("info", info);
		return answer;
	}

	/** 0 not a member, 1 member, 2 manager (seeded or founder). */
	private static int memberType(Store store, String clubId, String memberId) {
		for (Map<String, Object> row : store.table("club_members")) {
			if (clubId.equals(text(row, "clubId")) && memberId.equals(text(row, "memberId"))) {
				return (int) num(row, "memberType");
			}
		}
		return 0;
	}

	private static int memberCount(Store store, String clubId) {
		int n = 0;
		for (Map<String, Object> row : store.table("club_members")) {
			if (clubId.equals(text(row, "clubId"))) {
				n++;
			}
		}
		return n;
	}

	/** Notices, notes and replies of a club posted by others since the member last opened its menu. */
	private static int newMessages(Store store, String clubId, String memberId) {
		String seen = "";
		for (Map<String, Object> row : store.table("club_members")) {
			if (clubId.equals(text(row, "clubId")) && memberId.equals(text(row, "memberId"))) {
				seen = text(row, "seen");
			}
		}
		int n = 0;
		for (String table : new String[] {"club_notices", "club_notes", "club_replies"}) {
			for (Map<String, Object> row : store.table(table)) {
				if (clubId.equals(text(row, "clubId")) && !memberId.equals(text(row, "memberId"))
						&& text(row, "time").compareTo(seen) > 0) {
					n++;
				}
			}
		}
		return n;
	}

	/**
	 * type "me": the member's clubs; "other": the rest; paged by currentPageNum/everyPageNum. The japi
	 * path (GlubListActivity) sends the member id enciphered and takes his clubs with status "OK".
	 */
	static Object getClubList(Request r, Store store) throws Exception {
		boolean japi = r.path.startsWith("/japi/");
		String memberId = japi ? text(memberByDes(store, r.param("memberId")), "memberId") : r.param("memberId");
		if (japi && memberId.isEmpty()) {
			return map("status", "FAIL");
		}
		boolean mine = japi || "me".equals(r.param("type"));
		int size = r.param("everyPageNum").isEmpty() ? PAGE : (int) parse(r.param("everyPageNum"));
		List<Map<String, Object>> clubs = new ArrayList<>();
		synchronized (store) {
			for (Map<String, Object> club : store.table("clubs")) {
				String clubId = text(club, "clubId");
				int type = memberType(store, clubId, memberId);
				if ((type > 0) != mine) {
					continue;
				}
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("clubId", (int) num(club, "clubId"));
				for (String key : new String[] {"clubName", "clubUrl", "coverUrl", "noticeUrl", "rongGroupId", "slogan"}) {
					item.put(key, text(club, key));
				}
				item.put("memberCount", memberCount(store, clubId));
				item.put("memberType", type);
				item.put("newMsg", type > 0 ? newMessages(store, clubId, memberId) : 0);
				clubs.add(item);
			}
		}
		Map<String, Object> answer = japi ? map("status", "OK") : ok();
		answer.put("clubList", page(clubs, r.param("currentPageNum"), size));
		return answer;
	}

	static Object getClubMemberList(Request r, Store store) {
		Map<String, Object> club = store.find("clubs", "rongGroupId", r.param("rongGroupId"));
		if (club == null) {
			return fail("300", "俱乐部不存在");
		}
		List<Map<String, Object>> members = new ArrayList<>();
		synchronized (store) {
			for (Map<String, Object> row : store.table("club_members")) {
				if (text(club, "clubId").equals(text(row, "clubId"))) {
					Map<String, Object> member = member(store, text(row, "memberId"));
					Map<String, Object> item = new LinkedHashMap<>();
					item.put("headerUrl", text(member, "photoUrl"));
					item.put("memberId", text(row, "memberId"));
					item.put("memberType", (int) num(row, "memberType"));
					item.put("name", text(member, "nickname", "name"));
					item.put("rongcloudToken", text(member, "rongToken"));
					members.add(item);
				}
			}
		}
		int size = r.param("everyPageNum").isEmpty() ? PAGE : (int) parse(r.param("everyPageNum"));
		Map<String, Object> answer = ok();
		answer.put("photourl", "http://health-app.example/VHS-RUN/uploads/member/");
		answer.put("clubMemberList", page(members, r.param("currentPageNum"), size));
		return answer;
	}

	/** The club menu (table club_menu): its pages for members, "add notice" for managers, and quitting. */
	static Object getClubMore(Request r, Store store) {
		String clubId = r.param("clubId");
		String memberId = r.param("memberId");
		Map<String, Object> club = store.find("clubs", "clubId", clubId);
		if (club == null) {
			return fail("300", "俱乐部不存在");
		}
		int type;
		int unread;
		synchronized (store) {
			type = memberType(store, clubId, memberId);
			unread = newMessages(store, clubId, memberId);
			for (Map<String, Object> row : store.table("club_members")) {
				if (clubId.equals(text(row, "clubId")) && memberId.equals(text(row, "memberId"))) {
					row.put("seen", now());
				}
			}
		}
		List<Map<String, Object>> more = new ArrayList<>();
		if (type == 0) {
			return fail("300", "您不是该俱乐部成员");
		}
		// the rows of table club_menu the member's type reaches; a path goes under the club's page
		for (Map<String, Object> row : store.table("club_menu")) {
			if (type >= num(row, "memberType")) {
				String path = text(row, "path");
				more.add(moreItem(text(row, "moreName"), text(row, "moreType"), path.isEmpty() ? "" : text(club, "clubUrl") + path,
						num(row, "unread") > 0 && unread > 0 ? 1 : 0));
			}
		}
		Map<String, Object> answer = ok();
		answer.put("moreList", more);
		return answer;
	}

	private static Map<String, Object> moreItem(String name, String type, String url, int newMsg) {
		Map<String, Object> item = new LinkedHashMap<>();
		item.put("moreName", name);
		item.put("moreType", type);
		item.put("newMsg", newMsg);
		item.put("url", url);
		return item;
	}

	static Object getNewClubNotice(Request r, Store store) {
		String clubId = r.param("clubId");
		Map<String, Object> latest = null;
		synchronized (store) {
			for (Map<String, Object> row : store.table("club_notices")) {
				if (clubId.equals(text(row, "clubId")) && (latest == null || text(row, "time").compareTo(text(latest, "time")) >= 0)) {
					latest = row;
				}
			}
		}
		Map<String, Object> answer = ok();
		answer.put("noticeContent", text(latest, "noticeContent"));
		answer.put("noticeUrl", latest == null ? "" : text(store.find("clubs", "clubId", clubId), "clubUrl") + "/notice/" + text(latest, "noticeId"));
		return answer;
	}

	static Object doClubQuit(Request r, Store store) {
		String clubId = r.param("clubId");
		String memberId = r.param("memberId");
		synchronized (store) {
			if (memberType(store, clubId, memberId) == 0) {
				return fail("300", "您不是该俱乐部成员");
			}
			store.table("club_members").removeIf(row -> clubId.equals(text(row, "clubId")) && memberId.equals(text(row, "memberId")));
		}
		return ok();
	}

	/** Multipart: description (URL-encoded), clubId, memberId and pictrueFile_1..n. */
	static Object addPhotograph(Request r, Store store) throws Exception {
		String clubId = r.param("clubId");
		String memberId = r.param("memberId");
		if (memberType(store, clubId, memberId) == 0) {
			return fail("300", "您不是该俱乐部成员");
		}
		List<byte[]> photos = new ArrayList<>();
		for (Map.Entry<String, byte[]> e : r.files.entrySet()) {
			if (e.getKey().startsWith("pictrueFile_")) {
				photos.add(e.getValue());
			}
		}
		if (photos.isEmpty()) {
			return fail("300", "请选择照片");
		}
		Map<String, Object> note = new LinkedHashMap<>();
		note.put("bbsId", String.valueOf(store.table("club_notes").size() + 1));
		note.put("clubId", clubId);
		note.put("memberId", memberId);
		note.put("description", java.net.URLDecoder.decode(r.param("description"), StandardCharsets.UTF_8));
		note.put("photos", photos);
		note.put("time", now());
		store.insert("club_notes", note);
		return ok();
	}

	static Object addClubNotice(Request r, Store store) {
		String clubId = r.param("clubId");
		if (memberType(store, clubId, r.param("memberId")) != 2) {
			return fail("300", "只有管理员可以发布公告");
		}
		if (r.param("noticeTitle").isEmpty() || r.param("noticeContent").isEmpty()) {
			return fail("300", "标题和内容不能为空");
		}
		Map<String, Object> notice = new LinkedHashMap<>();
		notice.put("noticeId", String.valueOf(store.table("club_notices").size() + 1));
		notice.put("clubId", clubId);
		notice.put("memberId", r.param("memberId"));
		notice.put("noticeTitle", r.param("noticeTitle"));
		notice.put("noticeContent", r.param("noticeContent"));
		notice.put("top", r.param("top"));
		notice.put("time", now());
		store.insert("club_notices", notice);
		return ok();
	}

	static Object upClubNotice(Request r, Store store) {
		Map<String, Object> notice = store.find("club_notices", "noticeId", r.param("noticeId"));
		if (notice == null || !text(notice, "clubId").equals(r.param("clubId"))) {
			return fail("300", "公告不存在");
		}
		if (memberType(store, r.param("clubId"), r.param("memberId")) != 2) {
			return fail("300", "只有管理员可以修改公告");
		}
		notice.put("noticeContent", r.param("noticeContent"));
		if (!r.param("noticeTitle").isEmpty()) {
			notice.put("noticeTitle", r.param("noticeTitle"));
		}
		if (!r.param("top").isEmpty()) {
			notice.put("top", r.param("top"));
		}
		notice.put("time", now());
		return ok();
	}

	/** The older notice editor (GlubNoticeActivity): memberId enciphered; status "OK". */
	static Object updateNotice(Request r, Store store) throws Exception {
		String memberId = text(memberByDes(store, r.param("memberId")), "memberId");
		Map<String, Object> notice = store.find("club_notices", "noticeId", r.param("noticeId"));
		if (memberId.isEmpty() || notice == null || memberType(store, text(notice, "clubId"), memberId) != 2) {
			return map("status", "FAIL");
		}
		notice.put("noticeContent", r.param("noticeContent"));
		notice.put("time", now());
		return map("status", "OK");
	}

	static Object addClubbbsReply(Request r, Store store) {
		String clubId = r.param("clubId");
		Map<String, Object> note = store.find("club_notes", "bbsId", r.param("bbsId"));
		if (note == null || !clubId.equals(text(note, "clubId"))) {
			return fail("300", "帖子不存在");
		}
		if (memberType(store, clubId, r.param("memberId")) == 0) {
			return fail("300", "您不是该俱乐部成员");
		}
		if (r.param("replyContent").isEmpty()) {
			return fail("300", "回复内容不能为空");
		}
		store.insert("club_replies", map("clubId", clubId, "bbsId", r.param("bbsId"), "memberId", r.param("memberId"),
				"replyType", r.param("replyType"), "replyContent", r.param("replyContent"), "time", now()));
		return ok();
	}

	// ---- meetings ----

	private static final String[] MEETING_KEYS = {"ID", "BEGIN_DATE", "END_DATE", "MEETING_IMAGE", "STATUS", "MEETING_ADDRESS",
			"MEETING_HOST", "MEETING_TITLE", "MEETING_JOIN_INFO", "MEETING_PEOPLE", "MEETING_SEAT_IMAGE"};

	private static Map<String, Object> meetingItem(Store store, Map<String, Object> meeting, String memberId) {
		Map<String, Object> item = new LinkedHashMap<>();
		for (String key : MEETING_KEYS) {
			item.put(key, text(meeting, key));
		}
		// STATUS: "1" when the member has signed in (MeetingListAdapter shows 会议已签到), else "0"
		item.put("STATUS", signOf(store, text(meeting, "ID"), memberId) != null ? "1" : "0");
		return item;
	}

	private static Map<String, Object> signOf(Store store, String meetingId, String memberId) {
		for (Map<String, Object> row : store.table("meeting_signs")) {
			if (meetingId.equals(text(row, "meeting_id")) && memberId.equals(text(row, "member_id"))) {
				return row;
			}
		}
		return null;
	}

	/** type 1 (sign-in): meetings not over; 2 (documents), 3 (attendance): all; 10 a page, newest first. */
	static Object getMeetingList(Request r, Store store) {
		String today = now().substring(0, 10);
		List<Map<String, Object>> meetings = new ArrayList<>();
		synchronized (store) {
			for (Map<String, Object> meeting : store.table("meetings")) {
				if ("1".equals(r.param("type")) && text(meeting, "END_DATE").compareTo(today) < 0) {
					continue;
				}
				meetings.add(meetingItem(store, meeting, r.param("member_id")));
			}
		}
		meetings.sort((a, b) -> text(b, "BEGIN_DATE").compareTo(text(a, "BEGIN_DATE")));
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("allPage", String.valueOf(pages(meetings)));
		answer.put("content", page(meetings, r.param("page"), PAGE));
		return answer;
	}

	/**
	 * Signs a member in (meeting_id, or qr_code holding the meeting id): code 2 the first time (the
	 * list is reloaded to show it signed), 1 again (SignResultActivity's "again" image), -1 with
	 * info when the meeting is unknown or over; the order number counts the sign-ins, the seat
	 * ("C_5") follows from it row by row.
	 */
	static Object meetingSingle(Request r, Store store) {
		String meetingId = r.param("meeting_id").isEmpty() ? r.param("qr_code") : r.param("meeting_id");
		String memberId = r.param("member_id");
		Map<String, Object> meeting = store.find("meetings", "ID", meetingId);
		Map<String, Object> answer = new LinkedHashMap<>();
		if (meeting == null || memberId.isEmpty()) {
			answer.put("code", "-1");
			answer.put("info", "会议不存在");
			return answer;
		}
		if (text(meeting, "END_DATE").compareTo(now().substring(0, 10)) < 0) {
			answer.put("code", "-1");
			answer.put("info", "会议已经结束");
			return answer;
		}
		Map<String, Object> sign = null;
		synchronized (store) {
			int count = 0;
			for (Map<String, Object> row : store.table("meeting_signs")) {
				if (meetingId.equals(text(row, "meeting_id"))) {
					count++;
					if (memberId.equals(text(row, "member_id"))) {
						sign = row;
					}
				}
			}
			answer.put("code", sign == null ? "2" : "1");
			if (sign == null) {
				int columns = Math.max(1, (int) num(meeting, "SEAT_COLUMNS"));
				sign = new LinkedHashMap<>();
				sign.put("meeting_id", meetingId);
				sign.put("member_id", memberId);
				sign.put("order_number", String.valueOf(count + 1));
				sign.put("seat_info", (char) ('A' + count / columns) + "_" + (count % columns + 1));
				sign.put("join_date", now());
				store.insert("meeting_signs", sign);
			}
		}
		answer.put("order_number", text(sign, "order_number"));
		answer.put("seat_info", text(sign, "seat_info"));
		answer.put("join_date", text(sign, "join_date"));
		answer.put("meetingInfo", meetingItem(store, meeting, memberId));
		return answer;
	}

	static Object getMeetingDocsList(Request r, Store store) {
		List<Map<String, Object>> docs = new ArrayList<>();
		for (Map<String, Object> doc : rows(store, "meeting_docs", "MEETING_ID", r.param("meeting_id"))) {
			Map<String, Object> item = new LinkedHashMap<>();
			for (String key : new String[] {"DOCS_IMAGE", "DOCS_DESCRIPTION", "DOCS_TITLE", "PAPER_ID", "DOCS_CONTENT"}) {
				item.put(key, text(doc, key));
			}
			docs.add(item);
		}
		return docs;
	}

	static Object getPeopleJoinList(Request r, Store store) {
		List<Map<String, Object>> people = new ArrayList<>();
		for (Map<String, Object> row : rows(store, "meeting_signs", "meeting_id", r.param("meeting_id"))) {
			people.add(map("MEMBER_ID", text(row, "member_id"), "NICKNAME", text(member(store, text(row, "member_id")), "nickname"),
					"JOIN_DATE", text(row, "join_date")));
		}
		return people;
	}

	// ---- friends and chat: result "8" is ok ----

	private static Map<String, Object> data(Object data) {
		return map("result", "8", "data", data);
	}

	/** A chat group: members "a;b;...", verify_status 0 until a greeting is answered, kind greet/run. */
	private static Map<String, Object> newGroup(Store store, List<String> members, String verify, String kind) {
		Map<String, Object> group = new LinkedHashMap<>();
		group.put("group_id", String.valueOf(store.table("chat_groups").size() + 1));
		group.put("members", String.join(";", members));
		group.put("verify_status", verify);
		group.put("kind", kind);
		store.insert("chat_groups", group);
		return group;
	}

	private static List<String> groupMembers(Map<String, Object> group) {
		return new ArrayList<>(Arrays.asList(text(group, "members").split(";")));
	}

	private static Map<String, Object> pairGroup(Store store, String a, String b) {
		for (Map<String, Object> group : store.table("chat_groups")) {
			List<String> members = groupMembers(group);
			if (members.size() == 2 && members.contains(a) && members.contains(b)) {
				return group;
			}
		}
		return null;
	}

	private static boolean friends(Store store, String a, String b) {
		for (Map<String, Object> row : store.table("friendships")) {
			if (a.equals(text(row, "member_id")) && b.equals(text(row, "friend_id"))) {
				return true;
			}
		}
		return false;
	}

	private static void befriend(Store store, List<String> members) {
		for (String a : members) {
			for (String b : members) {
				if (!a.equals(b) && !friends(store, a, b)) {
					Map<String, Object> row = new LinkedHashMap<>();
					row.put("member_id", a);
					row.put("friend_id", b);
					store.insert("friendships", row);
				}
			}
		}
	}

	/** message_type 1 greeting, 0 other; content_type (content_kbn) 1 text, 2 voice (content = file name), 3 red packet. */
	private static Map<String, Object> addMessage(Store store, String groupId, String sender, String messageType, String contentType, String content) {
		Map<String, Object> member = member(store, sender);
		Map<String, Object> message = new LinkedHashMap<>();
		message.put("chat_id", String.valueOf(store.table("chat_messages").size() + 1));
		message.put("group_id", groupId);
		message.put("send_member_id", sender);
		message.put("send_member_photo", text(member, "photoUrl"));
		message.put("send_member_nickname", text(member, "nickname"));
		message.put("message_type", messageType);
		message.put("content_type", contentType);
		message.put("content", content);
		message.put("voice_file", "");
		message.put("send_time", now());
		store.insert("chat_messages", message);
		return message;
	}

	/** kbn 1: the latest 10; 2: the 10 before chat_id; 3: all after chat_id. more "1" when older ones remain. */
	private static Map<String, Object> messages(Store store, String groupId, String kbn, String chatId) {
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> m : store.table("chat_messages")) {
			if (groupId.equals(text(m, "group_id"))) {
				Map<String, Object> copy = new LinkedHashMap<>(m);
				copy.remove("voice");
				all.add(copy);
			}
		}
		long id = (long) parse(chatId);
		int from;
		int to;
		if ("2".equals(kbn)) {
			to = 0;
			while (to < all.size() && num(all.get(to), "chat_id") < id) {
				to++;
			}
			from = Math.max(0, to - PAGE);
		} else if ("3".equals(kbn)) {
			from = 0;
			while (from < all.size() && num(all.get(from), "chat_id") <= id) {
				from++;
			}
			to = all.size();
		} else {
			to = all.size();
			from = Math.max(0, to - PAGE);
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("more", from > 0 ? "1" : "0");
		data.put("message_data", all.subList(from, to));
		return data;
	}

	static Object getChatDetail(Request r, Store store) {
		if (store.find("chat_groups", "group_id", r.param("group_id")) == null) {
			return map("result", "9");
		}
		synchronized (store) {
			return data(messages(store, r.param("group_id"), r.param("kbn"), r.param("chat_id")));
		}
	}

	/** Text (content_kbn 1), voice (2, multipart part "voice") or red packet (3); answers the messages after chat_id. */
	static Object sendMessage(Request r, Store store) {
		String groupId = r.param("group_id");
		String sender = r.param("send_member_id");
		Map<String, Object> group = store.find("chat_groups", "group_id", groupId);
		if (group == null || !groupMembers(group).contains(sender)) {
			return map("result", "9");
		}
		String kind = r.param("content_kbn");
		synchronized (store) {
			if ("2".equals(kind)) {
				byte[] voice = r.files.get("voice");
				if (voice == null) {
					return map("result", "9");
				}
				Map<String, Object> message = addMessage(store, groupId, sender, "0", "2", "");
				String name = "voice" + text(message, "chat_id");
				message.put("content", name + ".mp3");
				message.put("voice", voice);
				// GET http://server.example/VHS-RUN/uploads/chat/<chat_id>/voiceN.mp3
				LocalServer.route(name, (request, s) -> voice);
			} else {
				if (r.param("content").isEmpty()) {
					return map("result", "9");
				}
				addMessage(store, groupId, sender, "0", kind.isEmpty() ? "1" : kind, r.param("content"));
			}
			return data(messages(store, groupId, "3", r.param("chat_id")));
		}
	}

	/** Accepting a greeting: the group is verified and its two members become friends. */
	static Object replyGreetRequest(Request r, Store store) {
		Map<String, Object> group = store.find("chat_groups", "group_id", r.param("group_id"));
		if (group == null || !groupMembers(group).contains(r.param("send_member_id"))) {
			return map("result", "9");
		}
		synchronized (store) {
			group.put("verify_status", "1");
			befriend(store, groupMembers(group));
		}
		return map("result", "8");
	}

	/** The member's chat groups, each with the other members and its latest message, newest first. */
	static Object getNewChatRecord(Request r, Store store) {
		String memberId = r.param("member_id");
		List<Map<String, Object>> records = new ArrayList<>();
		synchronized (store) {
			for (Map<String, Object> group : store.table("chat_groups")) {
				List<String> members = groupMembers(group);
				if (!members.remove(memberId)) {
					continue;
				}
				Map<String, Object> last = null;
				for (Map<String, Object> m : store.table("chat_messages")) {
					if (text(group, "group_id").equals(text(m, "group_id"))) {
						last = m;
					}
				}
				List<String> photos = new ArrayList<>();
				List<String> names = new ArrayList<>();
				for (String other : members) {
					photos.add(text(member(store, other), "photoUrl"));
					names.add(text(member(store, other), "nickname"));
				}
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("group_id", text(group, "group_id"));
				item.put("verify_status", text(group, "verify_status"));
				item.put("receive_member_id", String.join(";", members));
				item.put("receive_member_photo", String.join(";", photos));
				item.put("receive_member_nickname", String.join("、", names));
				// an unanswered greeting reads "我是..." to its receiver (FriendMessageAdapter's agree button)
				// and a waiting note to its sender, who may open the chat but not write yet
				boolean waiting = "0".equals(text(group, "verify_status")) && memberId.equals(text(last, "send_member_id"));
				item.put("content", waiting ? "打招呼成功，等待对方验证"
						: "2".equals(text(last, "content_type")) ? "[语音]" : text(last, "content"));
				item.put("send_time", text(last, "send_time"));
				records.add(item);
			}
		}
		records.sort((a, b) -> text(b, "send_time").compareTo(text(a, "send_time")));
		return data(records);
	}

	/** By staff number, member id or nickname: 8 with the member, 1 when none matches. */
	static Object searchFriends(Request r, Store store) {
		String key = r.param("search_key").trim();
		synchronized (store) {
			for (Map<String, Object> member : store.table("members")) {
				if (!key.isEmpty() && (key.equals(text(member, "euifUserId")) || key.equals(text(member, "memberId"))
						|| key.equals(text(member, "nickname")))) {
					Map<String, Object> found = new LinkedHashMap<>();
					found.put("nickname", text(member, "nickname"));
					found.put("member_id", text(member, "memberId"));
					return data(found);
				}
			}
		}
		return map("result", "1");
	}

	static Object getContactList(Request r, Store store) {
		List<Map<String, Object>> friends = new ArrayList<>();
		synchronized (store) {
			for (Map<String, Object> row : store.table("friendships")) {
				if (r.param("member_id").equals(text(row, "member_id"))) {
					Map<String, Object> member = member(store, text(row, "friend_id"));
					Map<String, Object> item = new LinkedHashMap<>();
					item.put("friend_id", text(row, "friend_id"));
					item.put("nickname", text(member, "nickname"));
					item.put("photo", text(member, "photoUrl"));
					friends.add(item);
				}
			}
		}
		return data(friends);
	}

	/** A run invitation: a verified group of the sender and his friends receive_member_id "a;b". */
	static Object createRunningRequest(Request r, Store store) {
		String sender = r.param("send_member_id");
		Set<String> members = new LinkedHashSet<>();
		members.add(sender);
		synchronized (store) {
			for (String id : r.param("receive_member_id").split(";")) {
				if (!id.isEmpty() && friends(store, sender, id)) {
					members.add(id);
				}
			}
			if (members.size() < 2) {
				return map("result", "9");
			}
			Map<String, Object> group = newGroup(store, new ArrayList<>(members), "1", "run");
			addMessage(store, text(group, "group_id"), sender, "0", "1", text(member(store, sender), "nickname") + "邀请大家一起跑步");
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("group_id", text(group, "group_id"));
			return data(data);
		}
	}

	/** The runner's profile and last run; data is JSON text. */
	static Object getRunnerDetail(Request r, Store store) {
		String me = r.param("member_id");
		String runnerId = r.param("runner_id");
		Map<String, Object> runner = member(store, runnerId);
		if (runner.isEmpty()) {
			return map("result", "9");
		}
		List<Map<String, Object>> runs = SportRoutes.runsOf(store, runnerId);
		Map<String, Object> last = runs.isEmpty() ? null : runs.get(runs.size() - 1);
		Map<String, Object> group;
		synchronized (store) {
			group = pairGroup(store, me, runnerId);
		}
		Map<String, Object> detail = new LinkedHashMap<>();
		detail.put("friend_flg", friends(store, me, runnerId) ? "1" : "0");
		detail.put("group_id", text(group, "group_id"));
		detail.put("photo", text(runner, "photoUrl"));
		detail.put("sex", text(runner, "sex"));
		detail.put("sign", text(runner, "sign"));
		detail.put("recent_time", text(last, "start_time"));
		detail.put("recent_distance", text(last, "distance"));
		detail.put("recent_seconds", text(last, "seconds"));
		// the upload carries no track, so the last run has no points
		detail.put("recent_gps", new ArrayList<>());
		return data(new Gson().toJson(detail));
	}

	/** A greeting opens (or finds) the pair's group, unverified, with a greeting message; 7 when the peer has no account. */
	static Object getGreetRequest(Request r, Store store) {
		String sender = r.param("send_member_id");
		String receiver = r.param("receive_member_id");
		if (member(store, receiver).isEmpty() || sender.equals(receiver)) {
			return map("result", "7");
		}
		synchronized (store) {
			Map<String, Object> group = pairGroup(store, sender, receiver);
			if (group == null) {
				group = newGroup(store, Arrays.asList(sender, receiver), "0", "greet");
				addMessage(store, text(group, "group_id"), sender, "1", "1", "我是" + text(member(store, sender), "nickname") + "，我们做跑友吧");
			}
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("group_id", text(group, "group_id"));
			return data(data);
		}
	}

	/** System messages for everyone, and the red packets the member received. */
	static Object getSystemMessageList(Request r, Store store) {
		String memberId = r.param("member_id");
		synchronized (store) {
			List<Map<String, Object>> rows = new ArrayList<>(store.table("system_messages"));
			for (Map<String, Object> packet : store.table("red_papers")) {
				if (memberId.equals(text(packet, "target_member_id"))) {
					Map<String, Object> row = new LinkedHashMap<>();
					row.put("type", "2");
					row.put("content", text(member(store, text(packet, "send_member_id")), "nickname") + "送给您" + text(packet, "score")
							+ "积分红包：" + text(packet, "wish_word"));
					row.put("publish_time", text(packet, "time"));
					rows.add(row);
				}
			}
			return messageList(rows, "system_message", r.param("page"));
		}
	}

	private static Object messageList(List<Map<String, Object>> rows, String key, String page) {
		List<Map<String, Object>> items = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			Map<String, Object> item = new LinkedHashMap<>();
			if (row.containsKey("type")) {
				item.put("type", text(row, "type"));
			}
			item.put("content", text(row, "content"));
			item.put("publish_time", text(row, "publish_time"));
			items.add(item);
		}
		items.sort((a, b) -> text(b, "publish_time").compareTo(text(a, "publish_time")));
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("total_page", String.valueOf(pages(items)));
		data.put(key, page(items, page, PAGE));
		return data(data);
	}

	/**
	 * Stores the caller's position, then lists the others: type 1 those whose last position is
	 * within 5 km, nearest first; type 2 his colleagues (same company). sex 0 all, 1 men, 2 women.
	 * data is JSON text.
	 */
	static Object getNearBoyOrColleague(Request r, Store store) {
		String me = r.param("member_id");
		double lon = parse(r.param("lon"));
		double lat = parse(r.param("lat"));
		String sex = r.param("sex");
		List<Map<String, Object>> runners = new ArrayList<>();
		synchronized (store) {
			store.table("positions").removeIf(row -> me.equals(text(row, "member_id")));
			Map<String, Object> position = new LinkedHashMap<>();
			position.put("member_id", me);
			position.put("lon", lon);
			position.put("lat", lat);
			store.insert("positions", position);
			String company = AccountRoutes.companyId(store, member(store, me));
			for (Map<String, Object> other : store.table("members")) {
				String id = text(other, "memberId");
				if (id.equals(me) || (!"0".equals(sex) && !sex.isEmpty() && !sex.equals(text(other, "sex")))) {
					continue;
				}
				Map<String, Object> at = store.find("positions", "member_id", id);
				double km = at == null ? -1 : AMapUtils.calculateLineDistance(new LatLng(lat, lon), new LatLng(num(at, "lat"), num(at, "lon"))) / 1000.0;
				if ("1".equals(r.param("type")) ? (km < 0 || km > 5) : !company.equals(AccountRoutes.companyId(store, other))) {
					continue;
				}
				List<Map<String, Object>> runs = SportRoutes.runsOf(store, id);
				Map<String, Object> last = runs.isEmpty() ? null : runs.get(runs.size() - 1);
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("runner_id", id);
				item.put("nickname", text(other, "nickname"));
				item.put("photo", text(other, "photoUrl"));
				item.put("sex", text(other, "sex"));
				item.put("sign", text(other, "sign"));
				item.put("recent_time", text(last, "start_time"));
				item.put("recent_distance", last == null ? "0" : text(last, "distance"));
				item.put("gps_distance", String.format("%.3f", Math.max(0, km)));
				runners.add(item);
			}
		}
		runners.sort((a, b) -> Double.compare(parse(text(a, "gps_distance")), parse(text(b, "gps_distance"))));
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("total_page", String.valueOf(pages(runners)));
		data.put("runner_data", page(runners, r.param("page"), PAGE));
		return data(new Gson().toJson(data));
	}

	// ---- RongCloud glue (health-app.example) ----

	/** GET userId = 3DES+Base64 of the member id: data{nickName, photo (full URL)}. */
	static Object viewMember(Request r, Store store) throws Exception {
		Map<String, Object> member = memberByCipher(store, r.param("userId").replace(' ', '+'), DesBase64Encoder::tripleDesEncrypt);
		Map<String, Object> data = new LinkedHashMap<>();
		if (member != null) {
			data.put("nickName", text(member, "nickname"));
			data.put("photo", text(member, "photoUrl").isEmpty() ? "" : "http://health-app.example/VHS-RUN/uploads/member/" + text(member, "memberId") + "/" + text(member, "photoUrl"));
		}
		return map("data", data);
	}

	/** Multipart module + "file": stored and served back at the photoUrl answered. */
	static Object uploadPhoto(Request r, Store store) {
		byte[] image = r.files.get("file");
		if (image == null) {
			return map("status", "FAIL");
		}
		String name = "upload" + (store.table("uploads").size() + 1);
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("name", name);
		row.put("module", r.param("module"));
		row.put("data", image);
		store.insert("uploads", row);
		LocalServer.route(name, (request, s) -> image);
		return map("status", "OK", "result", map("photoUrl", "http://health-app.example/VHS-RUN/uploads/" + r.param("module") + "/" + name + ".jpg"));
	}

	static Object saveRongCloudChatRoomMsg(Request r, Store store) throws Exception {
		String memberId = text(memberByDes(store, r.param("memberId")), "memberId");
		if (memberId.isEmpty() || r.param("chatRoomId").isEmpty()) {
			return map("status", "FAIL");
		}
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("member_id", memberId);
		row.put("chatRoomId", r.param("chatRoomId"));
		row.put("objectName", r.param("objectName"));
		row.put("content", r.param("content"));
		row.put("time", now());
		store.insert("chatroom_messages", row);
		return map("status", "OK");
	}
}
