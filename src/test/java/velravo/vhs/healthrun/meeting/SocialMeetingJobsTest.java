/*
 * Drives the meeting screens under Robolectric against the local server: each test starts the
 * meetings main screen, opens a meeting list through one of its buttons, taps a row and follows
 * the activity it starts to check what it shows. Sign-ins live in the server's meeting_signs
 * table, which is emptied before every test, so order numbers and seats always start from 1. The
 * signIn helper stores the list it passed through in a field, so a test can then wait on that same
 * list's reload. Rows are built straight from the adapter, and position 0 of an XListView is its
 * header.
 */
package velravo.vhs.healthrun.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import velravo.vhs.healthrun.AppTestRunner;
import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.AppTestSupport;
import velravo.vhs.healthrun.web.WebMainTwoActivity;

/** Meetings, from MetingMainActivity as MenuFragment opens it: sign-in, documents, attendance. */
@RunWith(AppTestRunner.class)
public class SocialMeetingJobsTest extends AppTestSupport {

	/**
	 * Runs before each test; without it, sign-ins left by an earlier test would shift the order
	 * numbers and seats asserted below.
	 */
	@Before
	public void nobodySignedIn() {
		LocalServer.store().table("meeting_signs").clear();
	}

	/**
	 * Clicks the given main-screen button, follows the list screen it starts and waits until the
	 * adapter holds more than two items. That means at least one meeting row has loaded, at
	 * position 1.
	 */
	private MeetingListActivity list(MetingMainActivity main, int button) {
		click(main, button);
		MeetingListActivity list = follow(main, MeetingListActivity.class);
		// XListView's header and footer around the meetings
		waitFor(() -> ((ListView) list.findViewById(R.id.xListView)).getAdapter().getCount() > 2);
		return list;
	}

	/**
	 * Builds a fresh, unattached row view from the adapter rather than reading a laid-out child,
	 * so it works before the list has been measured.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Set on each signIn call; the first test reads it to watch the list that a first sign-in
	 * reloads.
	 */
	private MeetingListActivity signInList;

	/** Signs the logged-in member in to the first meeting of the sign-in list; the result screen. */
	private SignResultActivity signIn() {
		MetingMainActivity main = start(MetingMainActivity.class, new Intent());
		MeetingListActivity list = list(main, R.id.signIV);
		signInList = list;
		ListView meetings = list.findViewById(R.id.xListView);
		// Position 1 is the first meeting because position 0 is the header; the same number is
		// passed as the item id.
		meetings.performItemClick(row(meetings, 1), 1, 1);
		// The sign-in answer arrives asynchronously, so this waits until the list has started its
		// next screen before following it.
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		return follow(list, SignResultActivity.class);
	}

	/**
	 * Takes the frame's last child as the label added for this sign-in; its text is the seat
	 * number.
	 */
	private static TextView seatLabel(SignResultActivity result) {
		FrameLayout seats = result.findViewById(R.id.seatFrameLayout);
		View last = seats.getChildAt(seats.getChildCount() - 1);
		return (TextView) last;
	}

	@Test
	public void signInGivesTheOrderNumberAndMarksTheSeat() {
		login("10000001");
		SignResultActivity first = signIn();
		assertEquals("您是第1个签到的，座位号为：A排1列", text(first, R.id.orderNumberTV));
		assertEquals("主题：年度健康大会", text(first, R.id.meetingTitleTV));
		assertEquals(R.drawable.sign_first_succssf,
				shadowOf(((ImageView) first.findViewById(R.id.signResultInfoIV)).getDrawable()).getCreatedFromResId());
		TextView firstSeat = seatLabel(first);
		assertEquals("1", firstSeat.getText().toString());
		// a first sign-in reloads the list, which now shows the meeting signed
		ListView meetings = signInList.findViewById(R.id.xListView);
		waitFor(() -> meetings.getAdapter().getCount() > 2
				&& "会议已签到".contentEquals(((TextView) row(meetings, 1).findViewById(R.id.signStatusTV)).getText()));

		// the next member sits one column right; the first, signing again, keeps his seat
		login("10000002");
		SignResultActivity second = signIn();
		assertEquals("您是第2个签到的，座位号为：A排2列", text(second, R.id.orderNumberTV));
		TextView secondSeat = seatLabel(second);
		assertEquals("2", secondSeat.getText().toString());
		// The second label's left margin minus the first label's must be positive, so seat 2 sits
		// to the right of seat 1.
		int column = ((FrameLayout.LayoutParams) secondSeat.getLayoutParams()).leftMargin
				- ((FrameLayout.LayoutParams) firstSeat.getLayoutParams()).leftMargin;
		assertTrue(column > 0);

		// The first member signs in again: order 1 and seat A1 are unchanged, and only the result
		// image switches to the repeat drawable.
		login("10000001");
		SignResultActivity again = signIn();
		assertEquals("您是第1个签到的，座位号为：A排1列", text(again, R.id.orderNumberTV));
		assertEquals(R.drawable.sign_agin_succssf,
				shadowOf(((ImageView) again.findViewById(R.id.signResultInfoIV)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void documentsOpenInTheWebPage() {
		login("10000001");
		SignResultActivity result = signIn();
		click(result, R.id.docsBtn);
		DocsListActivity docs = follow(result, DocsListActivity.class);
		ListView items = docs.findViewById(R.id.xListView);
		// Exactly two items, read at positions 0 and 1, are the meeting's two documents.
		waitFor(() -> items.getAdapter().getCount() == 2);
		assertEquals("年度健康大会", text(docs, R.id.docsMeetingTitleTV));

		// The first document opens the paper-detail address carrying its paper id and the
		// signed-in member id; the second opens its own address with the member id appended as
		// mid.
		items.performItemClick(row(items, 0), 0, 0);
		Intent agenda = next(docs, WebMainTwoActivity.class);
		assertEquals("会议议程", agenda.getStringExtra("pageTitle"));
		assertEquals("http://meeting-server.example/index.php?m=Interface&a=getPaperDetail&paper_id=11&member_id=10000001",
				agenda.getStringExtra("urlStr"));
		items.performItemClick(row(items, 1), 1, 1);
		assertEquals("http://meeting-server.example/docs/12.html?mid=10000001", next(docs, WebMainTwoActivity.class).getStringExtra("urlStr"));
	}

	@Test
	public void attendanceCountsAgainstTwoThirds() {
		login("10000001");
		signIn();
		// Writes meeting_status "3" into the user_info preferences before the main screen is
		// restarted; the test then expects the countIV button to be visible.
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("meeting_status", "3").commit();
		MetingMainActivity main = start(MetingMainActivity.class, new Intent());
		assertEquals(View.VISIBLE, main.findViewById(R.id.countIV).getVisibility());
		MeetingListActivity list = list(main, R.id.countIV);
		ListView meetings = list.findViewById(R.id.xListView);
		// newest first: 春季工作会, then 年度健康大会
		assertEquals("春季工作会", ((TextView) row(meetings, 1).findViewById(R.id.titleTV)).getText().toString());
		// Position 2 is the older meeting, the one this member just signed in to.
		meetings.performItemClick(row(meetings, 2), 2, 2);
		PeopleAcountActivity count = follow(list, PeopleAcountActivity.class);
		waitFor(() -> !text(count, R.id.acountInfoTV).isEmpty());
		// Worked numbers: 60 expected, 1 signed in, 59 absent; one is not more than two thirds of
		// 60 (40), so the text says the meeting cannot open yet.
		assertEquals("本次会议应到职工代表60名,实到1名,缺席59名,实到会代表没有超过规定的三分之二,暂不可以开会。", text(count, R.id.acountInfoTV));
	}

	@Test
	public void aMeetingWithoutDocumentsSaysSo() {
		login("10000001");
		MetingMainActivity main = start(MetingMainActivity.class, new Intent());
		MeetingListActivity list = list(main, R.id.docsIV);
		ListView meetings = list.findViewById(R.id.xListView);
		// newest first: 春季工作会 has no documents
		meetings.performItemClick(row(meetings, 1), 1, 1);
		DocsListActivity docs = follow(list, DocsListActivity.class);
		// An empty document list shows the campaign layout instead of rows, so the test waits for
		// it to become visible.
		waitFor(() -> docs.findViewById(R.id.layout_campaign).getVisibility() == View.VISIBLE);
		assertEquals("暂无内容", text(docs, R.id.tv_campaign_sjjzsb));
	}
}
