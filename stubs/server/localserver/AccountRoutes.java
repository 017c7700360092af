/*
 * Part of the local server (stubs/server): the account endpoints (login, registration, identity, profile).
 * Tables: "members" (app accounts, passwords kept as md5; the one member row that every area's
 * routes read, keyed as here, each adding the fields it needs), "employees" (the staff directory the
 * identity screens search), "orgs" (the org tree: the group at its root, its companies under it),
 * "invites" (invite codes of members). Verify codes go to Store.sentCodes, where a test reads them
 * as the SMS would bring them.
 */
package localserver;

import static localserver.Helpers.map;
import static localserver.Helpers.md5;
import static localserver.Helpers.memberByCipher;
import static localserver.Helpers.memberByDes;
import static localserver.Helpers.num;
import static localserver.Helpers.text;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import velravo.vhs.healthrun.util.DesUtil;

final class AccountRoutes {
	/** wrong passwords in a row after which logins are refused for a while */
	private static final int MAX_FAILURES = 5;
	private static final long LOCK_MILLIS = 10 * 60 * 1000L;
	/** the shortest time between two partner codes to one number */
	private static final long RESEND_MILLIS = 60 * 1000L;
	/** the profile keys answered as the member row holds them */
	private static final String[] PROFILE_KEYS = {"userType", "nickname", "photoUrl", "sex", "height", "weight",
			"birth", "sign", "mobile", "email", "jobTitle", "rank", "gradLevel", "name", "isForeign"};
	/** where an uploaded member photo is served, whatever the host */
	private static final String PHOTO_PATH = "/VHS-RUN/uploads/member/";

	private AccountRoutes() {
	}

	static void register() {
		// the seed holds plain passwords; the store keeps their md5, as the app sends it where it hashes
		for (Map<String, Object> member : LocalServer.store().table("members")) {
			if (member.containsKey("password")) {
				String plain = text(member, "password");
				member.put("passwordMd5", plain.isEmpty() ? "" : md5(plain));
				member.remove("password");
			}
		}
		route("login", (request, store) -> login(request, store, false));
		route("foreignLogin", (request, store) -> login(request, store, true));
		route("checkMemberIdIsEnable", AccountRoutes::checkMemberIdIsEnable);
		route("sendVerifyCode", (request, store) -> request.path.contains("/partner/")
				? sendPartnerCode(request, store) : sendInviteCode(request, store));
		route("registerByInviteCode", AccountRoutes::registerByInviteCode);
		route("checkVerifyCode", AccountRoutes::checkVerifyCode);
		route("changePassword", (request, store) -> request.path.endsWith("index.php")
				? changeOldPassword(request, store) : changePasswordByMobile(request, store));
		route("changePasswordByMemberId", AccountRoutes::changePasswordByMemberId);
		route("registerUser", (request, store) -> request.path.endsWith("index.php")
				? registerOldUser(request, store) : registerPartnerUser(request, store));
		route("findPartnerUser", AccountRoutes::findPartnerUser);
		route("confirmAccount", AccountRoutes::confirmAccount);
		route("findOrgInfo", AccountRoutes::findOrgInfo);
		route("updateMobile", AccountRoutes::updateMobile);
		route("getMemberInfo", AccountRoutes::getMemberInfo);
		route("modifyInformation", AccountRoutes::modifyInformation);
		route("getCompanyArchitecture", AccountRoutes::getCompanyArchitecture);
	}

	/** Registers a route that works on the store alone while it answers (HTTP and HTTPS run at once). */
	private static void route(String name, LocalServer.Route route) {
		LocalServer.route(name, (request, store) -> {
			synchronized (store) {
				return route.answer(request, store);
			}
		});
	}

	// ---- login ----

	/** Partner login by mobile, or foreign login by member id (its own error codes 1-4). */
	private static Object login(Request request, Store store, boolean foreign) {
		String account = request.param(foreign ? "loginMemberId" : "loginMobile");
		Map<String, Object> member = first(store, "members", foreign ? "memberId" : "mobile", account);
		if (member == null) {
			if (foreign) {
				return fail("1");
			}
			// not a member yet: staff found by this mobile pick themselves (4), others identify (5)
			return fail(first(store, "employees", "mobile", account) != null ? "4" : "5");
		}
		long now = System.currentTimeMillis();
		if (now < (long) num(member, "lockedUntil")) {
			return fail(foreign ? "3" : "7");
		}
		if (!passwordIs(member, md5(request.param("loginPassword")))) {
			long failures = (long) num(member, "failures") + 1;
			if (failures >= MAX_FAILURES) {
				member.put("lockedUntil", now + LOCK_MILLIS);
				failures = 0;
			}
			member.put("failures", failures);
			return fail(foreign ? "1" : "3");
		}
		member.put("failures", 0L);
		if (hasLeft(store, member)) {
			return fail(foreign ? "2" : "6");
		}
		if (foreign && !"1".equals(text(member, "isForeign"))) {
			return fail("4");
		}
		if (!foreign && !confirmed(member)) {
			return fail(unconfirmedCode(store, member));
		}
		return signedIn(store, member);
	}

	/** TabHome's check that the saved account still holds: member_id and the md5 of its password. */
	private static Object checkMemberIdIsEnable(Request request, Store store) {
		Map<String, Object> member = first(store, "members", "memberId", request.param("member_id"));
		boolean enabled = member != null && passwordIs(member, request.param("login_password"))
				&& !hasLeft(store, member);
		return enabled ? ok() : fail("1");
	}

	// ---- verify codes ----

	/** Invite registration's code: refused for a number that is a member already (1) or malformed (2). */
	private static Object sendInviteCode(Request request, Store store) {
		String mobile = request.param("mobile");
		if (!isMobile(mobile)) {
			return fail("2");
		}
		if (first(store, "members", "mobile", mobile) != null) {
			return fail("1");
		}
		store.sendCode(mobile);
		return ok();
	}

	/** The partner code (password reset, registration, new number): malformed (2) or too soon again (3). */
	private static Object sendPartnerCode(Request request, Store store) {
		String mobile = request.param("objectAddress");
		if (!isMobile(mobile)) {
			return fail("2");
		}
		Map<String, Object> sent = first(store, "verifySends", "mobile", mobile);
		long now = System.currentTimeMillis();
		if (sent != null && now - (long) num(sent, "at") < RESEND_MILLIS) {
			return fail("3");
		}
		if (sent == null) {
			sent = store.insert("verifySends", map("mobile", mobile));
		}
		sent.put("at", now);
		store.sendCode(mobile);
		return ok();
	}

	private static Object checkVerifyCode(Request request, Store store) {
		return codeIs(store, request.param("objectAddress"), request.param("verifyCode")) ? ok() : fail("1");
	}

	// ---- registration ----

	/** A new member in the inviter's company and branch; the answer tells the place and the order number. */
	private static Object registerByInviteCode(Request request, Store store) {
		String mobile = request.param("mobile");
		if (!codeIs(store, mobile, request.param("verifyCode"))) {
			return fail("1");
		}
		if (first(store, "members", "mobile", mobile) != null) {
			return fail("3");
		}
		Map<String, Object> invite = first(store, "invites", "code", request.param("inviteCode"));
		if (invite == null) {
			return fail("2");
		}
		if (LocalDate.parse(text(invite, "expires")).isBefore(LocalDate.now())) {
			return fail("4");
		}
		Map<String, Object> inviter = first(store, "members", "memberId", text(invite, "memberId"));
		List<Map<String, Object>> place = inviter == null ? Collections.emptyList() : chain(store, text(inviter, "orgId"));
		if (place.isEmpty()) {
			return fail("5");
		}
		store.insert("members", map("memberId", mobile, "mobile", mobile, "passwordMd5", md5(request.param("password")),
				"userType", "5", "orgId", text(inviter, "orgId"), "invitedBy", text(inviter, "memberId"),
				"isForeign", "0"));
		store.sentCodes.remove(mobile);
		Map<String, Object> company = place.get(0);
		int count = 0;
		for (Map<String, Object> member : store.table("members")) {
			List<Map<String, Object>> its = chain(store, text(member, "orgId"));
			if (!its.isEmpty() && its.get(0) == company) {
				count++;
			}
		}
		Map<String, Object> result = map("count", count, "companyName", text(company, "orgName"),
				"companyBanner", text(company, "banner"));
		for (int level = 2; level <= 3 && level <= place.size(); level++) {
			result.put("rank" + level, text(place.get(level - 1), "orgId"));
			result.put("rank" + level + "Name", text(place.get(level - 1), "orgName"));
		}
		return ok("result", result);
	}

	/**
	 * Registration after the identity screens: the chosen staff entry (euifUserId) and, when the user
	 * had an account of the old system (oldMemberId), that account taken over; or the member who holds
	 * this mobile, tied to no staff entry or to the one chosen, registers himself.
	 */
	private static Object registerPartnerUser(Request request, Store store) {
		String mobile = request.param("mobile");
		if (!codeIs(store, mobile, request.param("verifyCode"))) {
			return fail("1");
		}
		String euifUserId = request.param("euifUserId");
		String oldMemberId = request.param("oldMemberId");
		Map<String, Object> member = first(store, "members", "mobile", mobile);
		String held = member == null ? "" : text(member, "euifUserId");
		if (member != null && (!oldMemberId.isEmpty() || !held.isEmpty() && !held.equals(euifUserId))) {
			return fail("4");
		}
		if (!oldMemberId.isEmpty()) {
			member = first(store, "members", "memberId", oldMemberId);
			if (member == null) {
				return fail("2");
			}
			if (!text(member, "mobile").isEmpty() || !text(member, "euifUserId").isEmpty()) {
				return fail("5");
			}
		}
		Map<String, Object> employee = null;
		if (!euifUserId.isEmpty()) {
			Map<String, Object> holder = first(store, "members", "euifUserId", euifUserId);
			if (holder != null && holder != member) {
				return fail("6");
			}
			employee = first(store, "employees", "userId", euifUserId);
			if (employee == null) {
				return fail("3");
			}
		}
		if (member == null) {
			member = store.insert("members", map("memberId", mobile, "userType", "1", "isForeign", "0"));
		}
		member.put("mobile", mobile);
		member.put("passwordMd5", md5(request.param("password")));
		copyIfGiven(request, member, "nikeName", "nickname");
		for (String key : new String[] {"height", "weight", "birth", "sign"}) {
			copyIfGiven(request, member, key, key);
		}
		if (employee != null) {
			bind(member, employee);
		}
		store.sentCodes.remove(mobile);
		return signedIn(store, member);
	}

	/** The old nickname registration: 1 = nickname taken, 8 = done (data.member_id), 9 = nothing given. */
	private static Object registerOldUser(Request request, Store store) {
		String nickname = request.param("nickname");
		String password = request.param("password");
		if (nickname.isEmpty() || password.isEmpty()) {
			return map("result", "9");
		}
		if (first(store, "members", "nickname", nickname) != null) {
			return map("result", "1");
		}
		int next = store.table("members").size() + 1;
		while (first(store, "members", "memberId", String.valueOf(20000000 + next)) != null) {
			next++;
		}
		String memberId = String.valueOf(20000000 + next);
		store.insert("members", map("memberId", memberId, "nickname", nickname, "passwordMd5", md5(password),
				"userType", "1", "isForeign", "0"));
		return map("result", "8", "data", map("member_id", memberId));
	}

	// ---- identity: staff directory and org tree ----

	/** Staff entries by mobile (objectType 0) or by document type and number (objectType 1). */
	private static Object findPartnerUser(Request request, Store store) {
		boolean byDocument = "1".equals(request.param("objectType"));
		String account = request.param("account");
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> employee : store.table("employees")) {
			boolean match = byDocument
					? account.equals(text(employee, "cardNo")) && request.param("userIdType").equals(text(employee, "cardType"))
					: !account.isEmpty() && account.equals(text(employee, "mobile"));
			if (match) {
				found.add(map("userId", text(employee, "userId"), "name", text(employee, "name"),
						"cardNo", text(employee, "cardNo"), "email", text(employee, "email"),
						"orgId", text(employee, "orgId")));
			}
		}
		return found.isEmpty() ? fail("2") : ok("result", found);
	}

	/**
	 * Ties the member of this mobile to a staff entry (euifUserId), or, without one, to the org the
	 * user chose: 1 = no such member, 2 = no such staff entry (or org), 3 = entry taken by another member.
	 */
	private static Object confirmAccount(Request request, Store store) {
		Map<String, Object> member = first(store, "members", "mobile", request.param("mobile"));
		if (member == null) {
			return fail("1");
		}
		String euifUserId = request.param("euifUserId");
		if (euifUserId.isEmpty()) {
			String orgId = request.param("orgId");
			if (first(store, "orgs", "orgId", orgId) == null) {
				return fail("2");
			}
			member.put("orgId", orgId);
		} else {
			Map<String, Object> employee = first(store, "employees", "userId", euifUserId);
			if (employee == null) {
				return fail("2");
			}
			Map<String, Object> holder = first(store, "members", "euifUserId", euifUserId);
			if (holder != null && holder != member) {
				return fail("3");
			}
			bind(member, employee);
		}
		return signedIn(store, member);
	}

	/** The orgs under parentOrgId; an empty parent gives the companies (the orgs under the group). */
	private static Object findOrgInfo(Request request, Store store) {
		String parentOrgId = request.param("parentOrgId");
		if (parentOrgId.isEmpty()) {
			List<Map<String, Object>> roots = children(store, "");
			parentOrgId = roots.isEmpty() ? "" : text(roots.get(0), "orgId");
		}
		List<Map<String, Object>> result = new ArrayList<>();
		for (Map<String, Object> org : children(store, parentOrgId)) {
			result.add(map("orgId", text(org, "orgId"), "orgName", text(org, "orgName")));
		}
		return ok("result", result);
	}

	/** Branches, sub-branches and departments of the member's company. */
	private static Object getCompanyArchitecture(Request request, Store store) {
		Map<String, Object> member = first(store, "members", "memberId", request.param("member_id"));
		String companyId = member == null ? "" : companyId(store, member);
		if (companyId.isEmpty()) {
			return map("result", "9", "data", new ArrayList<>());
		}
		List<Map<String, Object>> data = new ArrayList<>();
		for (Map<String, Object> rank2 : children(store, companyId)) {
			List<Map<String, Object>> rank3Data = new ArrayList<>();
			for (Map<String, Object> rank3 : children(store, text(rank2, "orgId"))) {
				List<Map<String, Object>> rank4Data = new ArrayList<>();
				for (Map<String, Object> rank4 : children(store, text(rank3, "orgId"))) {
					rank4Data.add(map("rank4_cd", text(rank4, "orgId"), "rank4_name", text(rank4, "orgName")));
				}
				rank3Data.add(map("rank3_cd", text(rank3, "orgId"), "rank3_name", text(rank3, "orgName"),
						"rank4_data", rank4Data));
			}
			data.add(map("rank2_cd", text(rank2, "orgId"), "rank2_name", text(rank2, "orgName"), "rank3_data", rank3Data));
		}
		return map("result", "8", "data", data);
	}

	/** Whether an old account exists (status OK) and is already a staff member's (isEuif). */
	private static Object getMemberInfo(Request request, Store store) throws Exception {
		Map<String, Object> member = memberByCipher(store, request.param("userId"), DesUtil::encrypt);
		if (member == null) {
			return fail("1");
		}
		Map<String, Object> answer = ok();
		if (!text(member, "euifUserId").isEmpty()) {
			answer.put("isEuif", "1");
		}
		return answer;
	}

	// ---- passwords ----

	/** Password reset by mobile and code: -1 = bad code, 0 = no member, 1/2 = identity first, 6 = left. */
	private static Object changePasswordByMobile(Request request, Store store) {
		String mobile = request.param("loginMobile");
		Map<String, Object> member = first(store, "members", "mobile", mobile);
		if (member == null) {
			return fail("0");
		}
		if (!codeIs(store, mobile, request.param("verifyCode"))) {
			return fail("-1");
		}
		if (hasLeft(store, member)) {
			return fail("6");
		}
		if (!confirmed(member)) {
			return fail(unconfirmedCode(store, member));
		}
		store.sentCodes.remove(mobile);
		member.put("passwordMd5", md5(request.param("newPassword")));
		return signedIn(store, member);
	}

	/** old/new plain, or md5 when oldmd is "2": result 8 = done, 0 = no member, 1 = old wrong, 6 = left. */
	private static Object changePasswordByMemberId(Request request, Store store) {
		Map<String, Object> member = first(store, "members", "memberId", request.param("member_id"));
		if (member == null) {
			return map("result", "0");
		}
		boolean hashed = "2".equals(request.param("oldmd"));
		String oldMd5 = hashed ? request.param("old") : md5(request.param("old"));
		String newMd5 = hashed ? request.param("new") : md5(request.param("new"));
		if (hasLeft(store, member)) {
			return map("result", "6");
		}
		if (!passwordIs(member, oldMd5)) {
			return map("result", "1");
		}
		member.put("passwordMd5", newMd5.toLowerCase());
		return map("result", "8");
	}

	/** The old first-login change: 8 = done, 1 = old wrong, 5 = new one is weak, 9 = no member. */
	private static Object changeOldPassword(Request request, Store store) throws Exception {
		Map<String, Object> member = first(store, "members", "memberId", request.param("member_id"));
		if (member == null) {
			return map("result", "9");
		}
		if (!passwordIs(member, md5(request.param("old")))) {
			return map("result", "1");
		}
		String password = request.param("new");
		if (isWeak(password)) {
			return map("result", "5");
		}
		member.put("passwordMd5", md5(password));
		return map("result", "8");
	}

	// ---- profile ----

	/** A new number for the member (memberId enciphered): 1 = wrong code, 2 = number taken, 3 = no code sent. */
	private static Object updateMobile(Request request, Store store) throws Exception {
		String mobile = request.param("mobile");
		String code = store.sentCodes.get(mobile);
		if (code == null) {
			return fail("3");
		}
		if (!code.equals(request.param("verifyCode"))) {
			return fail("1");
		}
		Map<String, Object> member = memberByDes(store, request.param("memberId"));
		Map<String, Object> holder = first(store, "members", "mobile", mobile);
		if (holder != null && holder != member) {
			return fail("2");
		}
		if (member == null) {
			return map("status", "FAIL");
		}
		member.put("mobile", mobile);
		store.sentCodes.remove(mobile);
		return ok();
	}

	/**
	 * The profile form (multipart): 1 = e-mail taken, 2 = mobile taken, 3 = no such member, 8 = saved,
	 * with "photo" the name of the kept photo (served under PHOTO_PATH/<member id>/).
	 */
	private static Object modifyInformation(Request request, Store store) {
		Map<String, Object> member = first(store, "members", "memberId", request.param("member_id"));
		if (member == null) {
			return map("result", "3");
		}
		for (String[] unique : new String[][] {{"email", "1"}, {"mobile", "2"}}) {
			Map<String, Object> holder = first(store, "members", unique[0], request.param(unique[0]));
			if (holder != null && holder != member) {
				return map("result", unique[1]);
			}
		}
		String[][] fields = {{"nickname", "nickname"}, {"sex", "sex"}, {"height", "height"}, {"weight", "weight"},
				{"birth", "birth"}, {"sign", "sign"}, {"mobile", "mobile"}, {"email", "email"}, {"rank", "rank"},
				{"level", "gradLevel"}, {"company", "companyId"}, {"profession", "jobTitle"}, {"habit", "habit"}};
		for (String[] field : fields) {
			if (request.params.containsKey(field[0])) {
				member.put(field[1], request.param(field[0]));
			}
		}
		byte[] photo = request.files.get("photo");
		if (photo != null) {
			String name = "portrait" + System.currentTimeMillis() + ".jpg";
			store.files.put(PHOTO_PATH + text(member, "memberId") + "/" + name, photo);
			member.put("photoUrl", name);
		}
		return map("result", "8", "photo", text(member, "photoUrl"));
	}

	// ---- members ----

	/** A token and the profile, as login, confirmation, registration and password reset answer. */
	private static Map<String, Object> signedIn(Store store, Map<String, Object> member) {
		String token = UUID.randomUUID().toString();
		member.put("token", token);
		return ok("result", map("token", token, "profile", profile(store, member)));
	}

	/** The member's profile, every field the app reads, empty ones as "". */
	private static Map<String, Object> profile(Store store, Map<String, Object> member) {
		Map<String, Object> profile = new LinkedHashMap<>();
		profile.put("memberId", text(member, "memberId"));
		for (String key : PROFILE_KEYS) {
			profile.put(key, text(member, key));
		}
		profile.put("companyId", companyId(store, member));
		List<Map<String, Object>> place = chain(store, text(member, "orgId"));
		for (int level = 2; level <= 4; level++) {
			profile.put("rank" + level + "Name", level <= place.size() ? text(place.get(level - 1), "orgName") : "");
		}
		return profile;
	}

	/** A member is confirmed once tied to a staff entry or an org (an invited member takes the inviter's). */
	private static boolean confirmed(Map<String, Object> member) {
		return !text(member, "euifUserId").isEmpty() || !text(member, "orgId").isEmpty();
	}

	/** For an unconfirmed member: staff found by its mobile verify who they are (2), others identify (1). */
	private static String unconfirmedCode(Store store, Map<String, Object> member) {
		return first(store, "employees", "mobile", text(member, "mobile")) != null ? "2" : "1";
	}

	private static boolean hasLeft(Store store, Map<String, Object> member) {
		Map<String, Object> employee = first(store, "employees", "userId", text(member, "euifUserId"));
		return "1".equals(text(member, "left")) || employee != null && "1".equals(text(employee, "left"));
	}

	private static void bind(Map<String, Object> member, Map<String, Object> employee) {
		member.put("euifUserId", text(employee, "userId"));
		member.put("orgId", text(employee, "orgId"));
		member.put("name", text(employee, "name"));
		if (text(member, "email").isEmpty()) {
			member.put("email", text(employee, "email"));
		}
	}

	private static boolean passwordIs(Map<String, Object> member, String md5) {
		String kept = text(member, "passwordMd5");
		return !kept.isEmpty() && kept.equalsIgnoreCase(md5);
	}

	private static boolean codeIs(Store store, String mobile, String code) {
		return !code.isEmpty() && code.equals(store.sentCodes.get(mobile));
	}

	/** Listed in the app's own weak password list (src/main/assets/WeakPassword.txt), when there is one. */
	private static boolean isWeak(String password) throws Exception {
		File list = new File("src/main/assets/WeakPassword.txt");
		if (!list.exists()) {
			return false;
		}
		for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
			if (line.length() > 3 && line.equals(password)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isMobile(String mobile) {
		return mobile.matches("1\\d{10}");
	}

	private static void copyIfGiven(Request request, Map<String, Object> member, String param, String key) {
		if (!request.param(param).isEmpty()) {
			member.put(key, request.param(param));
		}
	}

	// ---- org tree ----

	/** The orgs from the company down to orgId (empty when orgId is unknown or the group). */
	private static List<Map<String, Object>> chain(Store store, String orgId) {
		List<Map<String, Object>> path = orgPath(store, orgId);
		return path.isEmpty() ? path : path.subList(1, path.size());
	}

	/** The orgs from the group at the root of the tree down to orgId (empty when orgId is unknown). */
	static List<Map<String, Object>> orgPath(Store store, String orgId) {
		List<Map<String, Object>> chain = new ArrayList<>();
		Map<String, Object> org = first(store, "orgs", "orgId", orgId);
		while (org != null && !chain.contains(org)) {
			chain.add(0, org);
			org = first(store, "orgs", "orgId", text(org, "parentOrgId"));
		}
		return chain;
	}

	/** The member's company: the top of his place under the group, else the company his profile names. */
	static String companyId(Store store, Map<String, Object> member) {
		List<Map<String, Object>> place = chain(store, text(member, "orgId"));
		return place.isEmpty() ? text(member, "companyId") : text(place.get(0), "orgId");
	}

	private static List<Map<String, Object>> children(Store store, String parentOrgId) {
		List<Map<String, Object>> children = new ArrayList<>();
		for (Map<String, Object> org : store.table("orgs")) {
			if (parentOrgId.equals(text(org, "parentOrgId"))) {
				children.add(org);
			}
		}
		return children;
	}

	// ---- small helpers ----

	/** The first row whose key equals a non-empty value. */
	private static Map<String, Object> first(Store store, String table, String key, String value) {
		return value == null || value.isEmpty() ? null : store.find(table, key, value);
	}

	private static Map<String, Object> ok(Object... more) {
		Map<String, Object> answer = map(more);
		answer.put("status", "OK");
		return answer;
	}

	private static Map<String, Object> fail(String errorCode) {
		return map("status", "FAIL", "errorCode", errorCode);
	}
}
