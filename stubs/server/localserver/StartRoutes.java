/*
 * Part of the local server (stubs/server): the endpoints of the start screens that are not account
 * endpoints (CreditActivity, AboutCompanyActivity; SharePictureActivity's share record is SportRoutes').
 * Members are the rows AccountRoutes keeps; the card number is a field added here.
 */
package localserver;

import static localserver.Helpers.PAGE;
import static localserver.Helpers.map;
import static localserver.Helpers.page;
import static localserver.Helpers.pages;
import static localserver.Helpers.rows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class StartRoutes {
	private StartRoutes() {
	}

	static void register() {
		// CreditActivity: a 16-digit card number on a stored member
		LocalServer.route("modifyCreditCard", (r, s) -> {
			Map<String, Object> member = s.find("members", "memberId", r.param("member_id"));
			if (member == null || !r.param("credit_card_no").matches("\\d{16}")) {
				return map("result", "9");
			}
			member.put("creditCardNo", r.param("credit_card_no"));
			return map("result", "8");
		});
		// AboutCompanyActivity: the messages of the member's company, a page at a time
		LocalServer.route("getCompanyMessageList", (r, s) -> {
			Map<String, Object> member = s.find("members", "memberId", r.param("member_id"));
			if (member == null) {
				return map("result", "9");
			}
			List<Map<String, Object>> found = rows(s, "company_messages", "company_id", AccountRoutes.companyId(s, member));
			List<Object> messages = new ArrayList<>();
			for (Map<String, Object> row : page(found, r.param("page"), PAGE)) {
				messages.add(map("content", row.get("content"), "publish_time", row.get("publish_time")));
			}
			// no message at all: total_page "0", which the screen shows as its empty view
			String total = found.isEmpty() ? "0" : String.valueOf(pages(found));
			return map("result", "8", "data", map("total_page", total, "company_message", messages));
		});
	}
}
