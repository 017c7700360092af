/*
 * Robolectric tests that drive the questionnaire screens end to end against LocalServer. Each test
 * seeds score and settings rows for its own user and then opens the home screen. setUp gives every
 * test a fresh user id and clears the module's static preference holders, so state does not carry
 * over between tests. Helpers open home and wait for it to settle, wait for a dialog holding a
 * given view, and follow the answer and result screens in the order the app starts them. waitFor,
 * click, text, next, start, setUpScreen and controllers come from AppTestSupport.
 */
package agree.agree.vhs.healthrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agree.agree.vhs.healthrun.activity.AnswerActivity;
import agree.agree.vhs.healthrun.activity.GrowUpHappyActivity;
import agree.agree.vhs.healthrun.activity.GuideCTActivity;
import agree.agree.vhs.healthrun.activity.TestHomeActivity;
import agree.agree.vhs.healthrun.activity.TestReportActivity;
import agree.agree.vhs.healthrun.activity.TestReportWebViewActivity;
import agree.agree.vhs.healthrun.bean.AllEntity;
import agree.agree.vhs.healthrun.utils.PreferenceUtils;
import agree.agree.vhs.healthrun.utils.SPUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import velravo.vhs.healthrun.AppTestRunner;
import velravo.vhs.healthrun.AppTestSupport;
import velravo.vhs.healthrun.R;

/** The questionnaire module's jobs, from TestHomeActivity as MenuFragment starts it, against the local server. */
@RunWith(AppTestRunner.class)
public class AgreeJobsTest extends AppTestSupport {

	/**
	 * Unique per test through nanoTime, so server rows and preference keys from one test are not
	 * seen by another.
	 */
	private String userId;

	@Before
	public void setUp() throws Exception {
		// the module keeps its preference stores in static fields: a new test gets new ones
		for (Class<?> c : new Class<?>[] {PreferenceUtils.class, SPUtils.class}) {
			for (Field f : c.getDeclaredFields()) {
				// Only static reference fields other than String are nulled; primitives and string
				// constants stay as they are.
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive() && f.getType() != String.class) {
					f.setAccessible(true);
					// For a static field the instance argument is ignored, so null is passed.
					f.set(null, null);
				}
			}
		}
		userId = "agree" + System.nanoTime();
	}

	private TestHomeActivity home() {
		// The user id extra ties the screen to the rows this test seeded.
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("userName", "王小明").putExtra("userId", userId).putExtra("isForeign", "0");
		ActivityController<TestHomeActivity> c = setUpScreen(TestHomeActivity.class, intent);
		// the first answer of b001.04 brings a new happinessVersion: the screen clears its prefs and recreates itself
		waitFor(() -> c.get().findViewById(R.id.test_start).getVisibility() == View.VISIBLE
				|| c.get().findViewById(R.id.tv_ahf_finish).getVisibility() == View.VISIBLE
				|| ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_yes) != null);
		return c.get();
	}

	private static Dialog dialogWith(int id) {
		// Waits until the newest dialog is showing and contains the view; older dialogs are not
		// searched.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return text(d.findViewById(id));
	}

	private void keepScore(int assessmentId, double score) {
		keepScore(assessmentId, score, LocalDate.now());
	}

	/**
	 * Adds one agree_scores row per call, with the assessment id stored as a string and the score
	 * as a number; the other overload dates it today.
	 */
	private void keepScore(int assessmentId, double score, LocalDate date) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("userId", userId);
		row.put("assessmentId", String.valueOf(assessmentId));
		row.put("score", score);
		row.put("date", date.toString());
		LocalServer.store().insert("agree_scores", row);
	}

	/**
	 * Adds a settings row for this user that carries a single key, such as endDate or appVersion.
	 */
	private void settings(String key, String value) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("userId", userId);
		row.put(key, value);
		LocalServer.store().insert("agree_settings", row);
	}

	// job 1: home with the registration info of b001.04; rules, help and report
	@Test
	public void homeShowsTheWindowAndOpensRulesHelpAndReports() {
		TestHomeActivity home = home();
		assertEquals(View.VISIBLE, home.findViewById(R.id.test_start).getVisibility());
		assertEquals("开始测评", text(home, R.id.test_start));

		click(home, R.id.test_guize_layout);
		Dialog rules = dialogWith(R.id.tv_guize_time);
		// the window of the seeded settings
		assertEquals("2024-01-01--2099-12-31", text(rules, R.id.tv_guize_time));
		rules.dismiss();

		click(home, R.id.test_bagnzhu_layout);
		// The help dialog's phone view should start an ACTION_CALL intent to the configured
		// number.
		click(dialogWith(R.id.test_tel_phone).findViewById(R.id.test_tel_phone));
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:021-55501234", call.getDataString());

		click(home, R.id.test_baogao_layout);
		// The report entry passes the user's name on to the report list.
		assertEquals("王小明", next(home, TestReportActivity.class).getStringExtra("userName"));
	}

	@Test
	public void homeOutsideTheWindowShowsOnlyTheFinishText() {
		// An end date of yesterday puts today outside the answering window.
		settings("endDate", LocalDate.now().minusDays(1).toString());
		TestHomeActivity home = home();
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_ahf_finish).getVisibility());
		// The start button is INVISIBLE rather than GONE, so it keeps its space.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.test_start).getVisibility());
	}

	@Test
	public void aNewerAppVersionAsksForTheUpdateAndCloses() {
		// A version setting higher than the app's own makes home show the update dialog, whose yes
		// button closes the screen.
		settings("appVersion", "2.0");
		TestHomeActivity home = home();
		click(dialogWith(R.id.common_dialog_yes).findViewById(R.id.common_dialog_yes));
		assertTrue(home.isFinishing());
	}

	@Test
	public void aThreePartAppVersionAsksForTheUpdateToo() {
		// A three-part version string must trigger the update just like a two-part one.
		settings("appVersion", "1.0.1");
		TestHomeActivity home = home();
		click(dialogWith(R.id.common_dialog_yes).findViewById(R.id.common_dialog_yes));
		assertTrue(home.isFinishing());
	}

	@Test
	public void homeWithoutAStartDateStillShowsTheStart() {
		// An empty start date must not hide the start button.
		settings("startDate", "");
		TestHomeActivity home = home();
		assertEquals(View.VISIBLE, home.findViewById(R.id.test_start).getVisibility());
	}

	// job 2: first start: guide, pressure dialog, b001.02, work-pressure dialog
	@Test
	public void firstStartGuidesThenScoresTheWorkPressure() {
		TestHomeActivity home = home();
		click(home, R.id.test_start);
		GuideCTActivity guide = start(GuideCTActivity.class, next(home, GuideCTActivity.class));
		// The third guide button shows only after the first two are pressed, and pressing it
		// finishes the guide.
		click(guide, R.id.bt_acg_01);
		click(guide, R.id.bt_acg_02);
		assertEquals(View.VISIBLE, guide.findViewById(R.id.bt_acg_03).getVisibility());
		click(guide, R.id.bt_acg_03);
		assertTrue(guide.isFinishing());

		// Half a second of main-looper time lets home show the pressure dialog after the guide
		// closes.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		Dialog pressure = dialogWith(R.id.circle_seekbar);
		View seekBar = pressure.findViewById(R.id.circle_seekbar);
		// a touch left of the centre is three quarters of the ring: 75, the fourth band (option D, score 4)
		float y = seekBar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at x 0 on the vertical centre, at the same instant, pick the value
		// without a drag.
		seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, y, 0));
		click(pressure.findViewById(R.id.test_sure));

		// score 4 against the norm 3 +- 1 is z = 1: 84 %
		Dialog work = dialogWith(R.id.test_work_num);
		assertEquals("您的工作压力高于84%的同事", text(work, R.id.test_work_num));
		// The first-visit flag is stored under a key prefixed by the user id.
		assertTrue(PreferenceUtils.getBoolean(home, userId + "isFirstCome", false));
		click(work.findViewById(R.id.test_start_ceping));
		// Starting from the work dialog leads to the enterprise dialog.
		dialogWith(R.id.hv_xinfu1);
	}

	// job 3: the enterprise dialog with its eight tiles
	private Dialog enterprise(TestHomeActivity home) {
		// Callers seed a score for assessment 10 first. With it, the start button opens the
		// enterprise dialog directly instead of the guide.
		click(home, R.id.test_start);
		return dialogWith(R.id.hv_zuzhi);
	}

	private static String tileTop(Dialog d, int id) {
		return ((TextView) d.findViewById(id).findViewById(R.id.tv_attr_enterprisehappiness_top)).getText().toString();
	}

	@Test
	public void enterpriseDialogShowsTheTilesAndAFinishedOneSaysSo() {
		// The score already kept for assessment 3 makes the hv_gongzuo tile show it with two
		// decimals and count as finished.
		keepScore(10, 4);
		keepScore(3, 8.5);
		TestHomeActivity home = home();
		Dialog d = enterprise(home);
		assertEquals("企业幸福指数", text(d, R.id.tv_enterprise_title));
		assertEquals("幸福感", tileTop(d, R.id.hv_xinfu1));
		assertEquals("组织认同", tileTop(d, R.id.hv_zuzhi));
		assertEquals("8.50", ((TextView) d.findViewById(R.id.hv_gongzuo).findViewById(R.id.tv_attr_enterprisehappiness_bottom)).getText().toString());

		click(d.findViewById(R.id.hv_gongzuo));
		assertEquals("该测评已完成", ShadowToast.getTextOfLatestToast());
		// A finished tile only shows a toast and starts no screen.
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		click(d.findViewById(R.id.hv_xinfu1));
		Intent answer = next(home, AnswerActivity.class);
		// The hv_xinfu1 tile carries assessment 2 and its name to the answer screen.
		assertEquals(2, ((AllEntity.AssessmentBean) answer.getSerializableExtra("assessmentBean")).assessmentId);
		assertEquals("幸福感", answer.getStringExtra("questionnaireName"));
	}

	// job 4: answering, one test per layout
	private AnswerActivity answer(int tile) {
		keepScore(10, 4);
		TestHomeActivity home = home();
		click(enterprise(home).findViewById(tile));
		return start(AnswerActivity.class, next(home, AnswerActivity.class));
	}

	private GrowUpHappyActivity result(AnswerActivity answer) {
		// Submitting starts the result screen and finishes the answer screen; the wait covers that
		// work.
		waitFor(() -> shadowOf(answer).peekNextStartedActivity() != null);
		assertTrue(answer.isFinishing());
		GrowUpHappyActivity result = start(GrowUpHappyActivity.class, next(answer, GrowUpHappyActivity.class));
		// The strengths text is filled only once the result arrives, so a non-empty text marks a
		// loaded screen.
		waitFor(() -> text(result, R.id.grow_up_yinsu).length() > 0);
		return result;
	}

	@Test
	public void pairsRejectEqualRowsAndHastyAnswersThenScoreTheDimensions() {
		AnswerActivity a = answer(R.id.hv_gongzuo);
		// The work tile uses the paired layout, with a can-do row and a cannot-do row per
		// question.
		assertEquals(View.VISIBLE, a.findViewById(R.id.answer_subject_type_one).getVisibility());
		assertEquals("1/2", text(a, R.id.textViewAnswerProgress));
		click(a, R.id.answer_can_a);
		click(a, R.id.answer_no_can_a);
		click(a, R.id.answer_next_question);
		// Picking the same row for both is refused. After one pick changes, moving on within three
		// seconds of showing the question is refused too, until the looper clock advances.
		assertEquals("能做到和做不到不能选同一项", ShadowToast.getTextOfLatestToast());
		click(a, R.id.answer_no_can_b);
		click(a, R.id.answer_next_question);
		assertEquals("答题时间不足3秒，请认真作答", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		click(a, R.id.answer_next_question);
		assertEquals("2/2", text(a, R.id.textViewAnswerProgress));

		// back and forth: the first pair comes back with its rows
		click(a, R.id.answer_last_question);
		assertEquals("1/2", text(a, R.id.textViewAnswerProgress));
		// One second is enough here, so the three-second rule does not hold back moving on from a
		// question already answered.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		click(a, R.id.answer_next_question);
		assertEquals("2/2", text(a, R.id.textViewAnswerProgress));
		click(a, R.id.answer_can_c);
		click(a, R.id.answer_no_can_b);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		click(a, R.id.answer_next_question);

		// pairs 3+2 and 1+2 under dimension 30 (norm 8 +- 2): 8, the 50th percentile
		GrowUpHappyActivity r = result(a);
		assertEquals("8", text(r, R.id.grow_up_num));
		assertTrue(text(r, R.id.grow_up_more_friend).contains("50.0%"));
		assertTrue(text(r, R.id.grow_up_yinsu).contains("执行力强;学习能力强;"));
		assertTrue(text(r, R.id.grow_up_xuyao).contains("执行力待提升;学习能力待提升;"));
		// Submitting marks assessment 3 as committed under a key made of the user id and the
		// assessment id.
		assertTrue(PreferenceUtils.getBoolean(a, userId + "3isCommit", false));
	}

	private static void choose(Activity a, int radio) {
		((RadioButton) a.findViewById(radio)).setChecked(true);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void singleChoiceOverThreeLevelsIsScoredWhole() {
		AnswerActivity a = answer(R.id.hv_xinfu1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.answer_subject_type_two).getVisibility());
		// Moving on with nothing chosen is refused with a toast.
		click(a, R.id.answer_next_question);
		assertEquals("请选择答案", ShadowToast.getTextOfLatestToast());
		// Three questions, each answered E after three seconds of looper time.
		for (int i = 0; i < 3; i++) {
			choose(a, R.id.answer_radio_group_type_one_e);
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			click(a, R.id.answer_next_question);
		}
		// E scores 5 where questionPro is "0" and 1 where it is "1": 5 + 1 + 5 = 11
		GrowUpHappyActivity r = result(a);
		assertEquals("11", text(r, R.id.grow_up_num));
		assertEquals("幸福感", text(r, R.id.tv_group_title));
	}

	@Test
	public void iconChoiceResumesWhereItWasLeft() {
		AnswerActivity a = answer(R.id.hv_shenghuo);
		// The hv_shenghuo tile uses the icon layout, with two questions.
		assertEquals(View.VISIBLE, a.findViewById(R.id.answer_subject_type_three).getVisibility());
		choose(a, R.id.answer_radio_group_type_two_c);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		click(a, R.id.answer_next_question);
		assertEquals("2/2", text(a, R.id.textViewAnswerProgress));
		// Leaving after the first question keeps its answer, so reopening the tile resumes at the
		// second.
		click(a, R.id.btn_back);
		assertTrue(a.isFinishing());

		// the back posts the event that reopens the enterprise dialog; the tile shows half done
		Dialog d = dialogWith(R.id.hv_shenghuo);
		click(d.findViewById(R.id.hv_shenghuo));
		// Home is the first controller this test set up.
		Activity home = controllers.get(0).get();
		AnswerActivity again = start(AnswerActivity.class, next(home, AnswerActivity.class));
		assertEquals("2/2", text(again, R.id.textViewAnswerProgress));
		choose(again, R.id.answer_radio_group_type_two_c);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		click(again, R.id.answer_next_question);
		// C and C score 3 + 3; CH1 and CH2 answered alike in the middle: acceptable earnestness
		GrowUpHappyActivity r = result(again);
		assertEquals("6", text(r, R.id.grow_up_num));
		assertEquals("答题态度：可以接受", text(r, R.id.grow_up_status));
	}

	// job 5: the report list of b001.03 and a report page
	@Test
	public void reportListOpensTheIndexPageWithItsDetail() {
		// scores two years ago only: that half-year's two reports, none of the years since
		LocalDate then = LocalDate.now().minusYears(2);
		keepScore(2, 50, then);
		TestHomeActivity home = home();
		click(home, R.id.test_baogao_layout);
		TestReportActivity reports = start(TestReportActivity.class, next(home, TestReportActivity.class));
		ListView list = reports.findViewById(R.id.rlv_report_rlv);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("王小明", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_report_people_name)).getText().toString());
		// Row 2 is a happiness index report titled with the year and half-year of the kept score.
		View row = list.getAdapter().getView(2, null, list);
		assertTrue(((TextView) row.findViewById(R.id.tv_report_des)).getText().toString().contains("幸福指数报告"));
		assertEquals(then.getYear() + (then.getMonthValue() <= 6 ? "上半年" : "下半年"), text(row.findViewById(R.id.tv_report_title)));

		// Clicking the row opens the web report page with type 1, which loads the happiness index
		// page from the app's assets.
		list.performItemClick(row, 2, 2);
		Intent page = next(reports, TestReportWebViewActivity.class);
		assertEquals(1, page.getIntExtra("type", -1));
		TestReportWebViewActivity web = start(TestReportWebViewActivity.class, page);
		WebView webView = web.findViewById(R.id.wv_report_webView);
		assertEquals("file:///android_asset/www/happiness_index.html", shadowOf(webView).getLastLoadedUrl());
		// The page reads its detail JSON through this JavaScript bridge; the JSON must name this
		// test's user.
		Object js = shadowOf(webView).getJavascriptInterface("AndroidAndIos");
		String detail = ((agree.agree.vhs.healthrun.common.AndroidJsValue) js).androidAndIosJs();
		assertTrue(detail, detail.contains("\"userId\":\"" + userId + "\""));
		click(web, R.id.iv_report_icon);
		assertTrue(web.isFinishing());
		// Closing the page clears the stored detail.
		assertEquals("", SPUtils.getInstance(web).getStr("detail"));
	}
}
