/*
 * Checks the start area's other screens one by one, each started directly. Where a screen needs a
 * member, loggedIn first stores the seeded member through the real login. Screens driven by time
 * are moved on with ShadowLooper's virtual clock, and screens that wait on the server are awaited
 * with waitFor, so assertions see the state after posted work has run. Some tests read or change
 * activity fields (adapter, failLayout, loadingLayout, messageListUrl) to watch or redirect
 * loading.
 */
package velravo.vhs.healthrun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import uk.co.senab.photoview.PhotoView;
import velravo.vhs.healthrun.AppTestRunner;
import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.dao.SummaryDao;
import velravo.vhs.healthrun.fragment.TabHomeActivity;
import velravo.vhs.healthrun.pultorefreshlist.view.XListView;
import velravo.vhs.healthrun.score.HealthStoreActivity;
import velravo.vhs.healthrun.util.PreferenceStore;
import velravo.vhs.healthrun.web.InviteWebActivity;
import velravo.vhs.healthrun.widget.ScrollViewGroup;

/** The start area's other screens: the guide splash, sharing a picture, the card, company messages, paper detail, pictures, the tutorial. */
@RunWith(AppTestRunner.class)
public class StartScreensTest extends StartTestSupport {

	/** Logs the seeded member in through LoginActivity, as the screens after it expect. */
	private void loggedIn() {
		// Reaching the guide shows the login has finished writing the member's preferences and
		// summary row.
		awaitNext(login(MOBILE, PASSWORD), GuideActivity.class);
	}

	// ---- guide ----

	@Test
	public void guideCountsDownThenOpensHome() {
		GuideActivity guide = start(GuideActivity.class);
		// One second into the countdown, the label holds a single digit before the skip text, and
		// nothing has started yet.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(((TextView) guide.findViewById(R.id.tv_jump)).getText().toString().matches("\\d秒  跳过"));
		assertNull(shadowOf(guide).getNextStartedActivity());
		// Five more seconds end the countdown; the guide then opens home and finishes.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		awaitNext(guide, TabHomeActivity.class);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void guideSkippedTheFourthTimeMarksTheAgreementRead() {
		GuideActivity guide = start(GuideActivity.class);
		click(guide, R.id.tv_jump);
		awaitNext(guide, TabHomeActivity.class);
		// After this visit the counter reads 2; the two increments bring it to 4 before the next
		// start, which the test treats as the fourth showing.
		assertEquals(2, PreferenceStore.getGuideTimes(guide));
		PreferenceStore.increaseGuideTimes(guide);
		PreferenceStore.increaseGuideTimes(guide);
		GuideActivity fourth = start(GuideActivity.class);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// On that showing the label ends with the close text instead, and the agreement is still
		// unread until it is tapped.
		assertTrue(((TextView) fourth.findViewById(R.id.tv_jump)).getText().toString().endsWith("关闭"));
		assertFalse(PreferenceStore.isAgreementRead(fourth));
		click(fourth, R.id.tv_jump);
		awaitNext(fourth, TabHomeActivity.class);
		assertTrue(PreferenceStore.isAgreementRead(fourth));
	}

	@Test
	public void guideAdOpensTheReadingPageForTheMember() {
		loggedIn();
		GuideActivity guide = start(GuideActivity.class);
		// The ad has no id here; it is the second child of the jump label's parent.
		View ad = ((ViewGroup) guide.findViewById(R.id.tv_jump).getParent()).getChildAt(1);
		assertTrue(ad.performClick());
		Intent web = awaitNext(guide, InviteWebActivity.class);
		assertEquals("交享阅", web.getStringExtra("title"));
		// The reading link carries the logged-in member's id as memberId.
		assertTrue(web.getStringExtra("webUrl").matches("http://service\\.example/jaction/book/index\\?memberId=\\w+"));
	}

	// ---- share a picture ----

	@Test
	public void sharingAPictureRecordsItAndAddsTenPoints() throws Exception {
		loggedIn();
		SummaryDao dao = SummaryDao.getInstance(RuntimeEnvironment.getApplication());
		// The score before sharing comes from the local summary, so the later check measures only
		// this share's points.
		int before = dao.getSummary("10000001").getScore();
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "run.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// An 8 by 8 PNG in the cache gives the share screen a real file to send.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A nanoTime-based action id makes the server-side lookup match only this share.
		String actionId = "share" + System.nanoTime();
		SharePictureActivity share = start(SharePictureActivity.class, new Intent(RuntimeEnvironment.getApplication(), SharePictureActivity.class)
				.putExtra("picture_path", picture.getPath()).putExtra("action_id", actionId));
		click(share, R.id.imageV_share);
		AlertDialog platforms = ShadowAlertDialog.getLatestAlertDialog();
		// Picking the first platform in the chooser dialog triggers the share.
		shadowOf(platforms).clickOnItem(0);
		// The points arrive after the server answers, so the test waits for exactly ten more.
		waitFor(() -> dao.getSummary("10000001").getScore() == before + 10);
		Map<String, Object> kept = LocalServer.store().find("shares", "share_action_id", actionId);
		assertEquals("2", kept.get("share_type"));
	}

	// ---- card ----

	@Test
	public void aSixteenDigitCardIsSavedThenTheStoreOpens() {
		loggedIn();
		CreditActivity credit = start(CreditActivity.class);
		type(credit, R.id.et_credit, "6222");
		click(credit, R.id.btn_save);
		// Four digits are refused with a bar; the full sixteen-digit number is saved to
		// login_info, and the store opens.
		assertEquals("输入的卡号有误", awaitBar(credit));
		type(credit, R.id.et_credit, "6222020200112233");
		click(credit, R.id.btn_save);
		awaitNext(credit, HealthStoreActivity.class);
		assertEquals("6222020200112233", prefs("login_info").getString("credit_number", ""));
	}

	// ---- company messages ----

	@Test
	public void companyMessagesLoadAPageThenTheNext() {
		loggedIn();
		AboutCompanyActivity about = start(AboutCompanyActivity.class);
		XListView list = (XListView) about.findViewById(R.id.xListView);
		// The first page holds ten rows; the footer is the last row of the header-wrapping
		// adapter, and clicking it asks for the next page.
		waitFor(() -> about.adapter.getCount() == 10);
		ListAdapter rows = list.getAdapter();
		View footer = ((HeaderViewListAdapter) rows).getView(rows.getCount() - 1, null, list);
		assertTrue(footer.performClick());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The second page adds two rows, making twelve.
		waitFor(() -> about.adapter.getCount() == 12);
		assertEquals(View.GONE, about.failLayout.getVisibility());
	}

	@Test
	public void companyMessagesShowAfterAFailedLoadIsRetried() {
		loggedIn();
		AboutCompanyActivity about = start(AboutCompanyActivity.class);
		XListView list = (XListView) about.findViewById(R.id.xListView);
		waitFor(() -> about.adapter.getCount() == 10);
		String url = about.messageListUrl;
		// Pointing the list at a missing action makes the next-page load fail, and the failure
		// hides the list.
		about.messageListUrl = "http://server.example/index.php?m=Interface&a=noSuchList";
		ListAdapter rows = list.getAdapter();
		assertTrue(((HeaderViewListAdapter) rows).getView(rows.getCount() - 1, null, list).performClick());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor(() -> list.getVisibility() == View.GONE);
		// The real URL is restored before the retry, so tapping the failure view loads again
		// successfully.
		about.messageListUrl = url;
		click(about.failLayout);
		// After the retry the adapter holds two rows, not twelve, so the retry does not keep the
		// first ten.
		waitFor(() -> about.adapter.getCount() == 2);
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void noCompanyMessagesShowTheEmptyView() {
		// a member the server doesn't know: the failure view, and the loading ends
		prefs("user_info").edit().putString("member_id", "F0000009").commit();
		AboutCompanyActivity unknown = start(AboutCompanyActivity.class);
		waitFor(() -> unknown.loadingLayout.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, unknown.failLayout.getVisibility());

		prefs("user_info").edit().putString("member_id", "F0000001").commit();
		AboutCompanyActivity about = start(AboutCompanyActivity.class);
		waitFor(() -> about.failLayout.getVisibility() == View.VISIBLE);
		// A known member with no messages also gets the failure view, but with the no-messages
		// text.
		assertEquals("暂无消息", ((TextView) about.findViewById(R.id.tv_company_sjjzsb)).getText().toString());
	}

	// ---- paper detail, pictures, tutorial ----

	@Test
	public void bannerDetailLoadsThePaperOfItsExtra() {
		BannerDetailActivity detail = start(BannerDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BannerDetailActivity.class).putExtra("paper_id", "42"));
		WebView web = (WebView) detail.findViewById(R.id.wv_banner_detail);
		// The loaded URL is the paper detail address with paper_id 42 taken from the extra.
		assertEquals("http://service.example/index.php?m=Interface&a=getPaperDetail&paper_id=42&title=yes", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void cropShowsAnUprightPictureAtItsOwnSize() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "portrait.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// The 100 by 60 picture is wider than tall, so any rotation or scaling would change
			// the shown size.
			Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		CropActivity crop = setUpScreen(CropActivity.class, new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
				.putExtra("string", picture.getPath()).putExtra("activity", "ModifyPersonalInformationActivity"))
				// left a moment and come back to: the picture is still there
				.pause().stop().restart().resume().get();
		Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) crop.findViewById(R.id.src_pic)).getDrawable()).getBitmap();
		assertEquals(100, shown.getWidth());
		assertEquals(60, shown.getHeight());
	}

	@Test
	public void showPictureShowsThePortraitOfTheSexAndClosesOnATap() {
		// Sex "2" selects the female portrait, and a tap on it closes the screen.
		prefs("user_info").edit().putString("sex", "2").commit();
		ShowPictureActivity picture = start(ShowPictureActivity.class);
		PhotoView photo = (PhotoView) picture.findViewById(R.id.iv_show_picture);
		assertEquals(R.drawable.portrait_female, shadowOf(photo.getDrawable()).getCreatedFromResId());
		tap(photo);
		assertTrue(picture.isFinishing());
	}

	@Test
	public void userGuideClosesFromItsLastPage() {
		UserGuideActivity guide = start(UserGuideActivity.class);
		ScrollViewGroup pages = (ScrollViewGroup) guide.findViewById(R.id.scrollViewGroup_user_guide);
		// The tutorial has four pages; snapping to index 3 reaches the last one, where the back
		// button closes the screen.
		assertEquals(4, pages.getChildCount());
		pages.snapToScreen(3);
		assertEquals(3, pages.getCurrentScreenIndex());
		click(guide, R.id.ib_back_user_guide);
		assertTrue(guide.isFinishing());
	}
}
