/*
 * Robolectric tests drive the "me" tab of the home screen and the screens it opens: sport target,
 * history, records, medals, level bar, settings and log-off. Each test gets a home activity from
 * home(), clicks views, and follows each started intent with next() and start(). It then checks
 * the rendered text or the rows that GoalDao, SummaryDao and ActionLstDao read back for member
 * 10000001. Tests that change the shared summary row restore it in a finally block, so later tests
 * start from the same values. Where a screen's text arrives later, the test polls with
 * waitAdvancing instead of asserting at once.
 */
package velravo.vhs.healthrun.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;

import velravo.vhs.healthrun.AppTestRunner;
import velravo.vhs.healthrun.HomeTestBase;
import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.activity.SportHistoryActivity;
import velravo.vhs.healthrun.dao.ActionLstDao;
import velravo.vhs.healthrun.dao.GoalDao;
import velravo.vhs.healthrun.dao.SummaryDao;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.entity.ActionLst;
import velravo.vhs.healthrun.entity.Goal;
import velravo.vhs.healthrun.fragment.TabHomeActivity;
import velravo.vhs.healthrun.wheel.WheelView;

@RunWith(AppTestRunner.class)
public class HomeMeTest extends HomeTestBase {

	/**
	 * Reads the daily calorie target the sport target screen displays, as an int; text that is not
	 * a whole number makes parseInt throw and fails the test.
	 */
	private static int shown(SportTargetActivity target) {
		return Integer.parseInt(text(target.findViewById(R.id.tv_calorie_sport_target)));
	}

	@Test
	public void aSlimmingTargetIsSavedToTheGoalTableAndComesBack() {
		TabHomeActivity home = home();
		click(home, R.id.iv_me);
		click(home, R.id.layout_target_me);
		// The intent is kept so that the same intent can reopen the screen after the save and show
		// what was stored.
		Intent open = next(home, SportTargetActivity.class);
		SportTargetActivity target = start(SportTargetActivity.class, open);
		// Checking "recommended" first gives the base value that the slimming target is measured
		// against.
		check(target, R.id.rb_recommend_sport_target);
		int recommended = shown(target);
		check(target, R.id.rb_slim_sport_target);
		// 3 kg in 2 months: 3 * 30 / 2 = 45 kcal a day more than recommended
		((WheelView) target.findViewById(R.id.duration_select_sport_target)).setCurrentItem(1);
		((WheelView) target.findViewById(R.id.weight_select_sport_target)).setCurrentItem(2);
		// The saved goal below confirms the wheel indexes: duration item 1 is stored as 2 months
		// and weight item 2 as 3 kg.
		assertEquals(recommended + 45, shown(target));
		click(target, R.id.btn_save_sport_target);
		// Saving closes the screen; the goal row is then read straight from the database rather
		// than from the screen.
		assertTrue(target.isFinishing());

		Goal goal = GoalDao.getInstance(home).getGoal("10000001");
		// The slimming choice is stored as mode "3"; the custom test below expects "2".
		assertEquals("3", goal.getMode());
		assertEquals(2, goal.getSlim_month());
		assertEquals(3, goal.getSlim_weight());
		assertEquals(recommended + 45, goal.getCalorie());

		SportTargetActivity again = start(SportTargetActivity.class, open);
		// The reopened screen must restore the stored goal, with the slim radio, both wheel
		// positions and the same total; the radio is polled because it is set only after the goal
		// has been loaded.
		waitAdvancing(() -> ((RadioButton) again.findViewById(R.id.rb_slim_sport_target)).isChecked());
		assertEquals(1, ((WheelView) again.findViewById(R.id.duration_select_sport_target)).getCurrentItem());
		assertEquals(2, ((WheelView) again.findViewById(R.id.weight_select_sport_target)).getCurrentItem());
		assertEquals(recommended + 45, shown(again));
	}

	@Test
	public void aCustomTargetFollowsTheBarInWholeHundredsOfSteps() {
		TabHomeActivity home = home();
		SportTargetActivity target = start(SportTargetActivity.class, new Intent(home, SportTargetActivity.class));
		check(target, R.id.rb_custom_sport_target);
		((android.widget.SeekBar) target.findViewById(R.id.seek_sport_target)).setProgress(450);
		// In custom mode the shown calorie equals the bar's progress.
		assertEquals(450, shown(target));
		int steps = Integer.parseInt(text(target.findViewById(R.id.tv_step_sport_target)));
		// Only the rounding to whole hundreds is checked, not the exact step count; the count is
		// kept to compare with the saved goal.
		assertEquals(0, steps % 100);
		// below the floor the bar gives 100
		((android.widget.SeekBar) target.findViewById(R.id.seek_sport_target)).setProgress(20);
		assertEquals(100, shown(target));
		((android.widget.SeekBar) target.findViewById(R.id.seek_sport_target)).setProgress(450);
		// The bar is first put back to 450, so the saved calorie and steps match the values read
		// before the floor was tried.
		click(target, R.id.btn_save_sport_target);
		Goal goal = GoalDao.getInstance(home).getGoal("10000001");
		assertEquals("2", goal.getMode());
		assertEquals(450, goal.getCalorie());
		assertEquals(steps, goal.getStep());
	}

	@Test
	public void meShowsTheProfileAndItsRowsOpenTheirScreens() {
		TabHomeActivity home = home();
		click(home, R.id.iv_me);
		assertEquals("跑者张伟", text(home.findViewById(R.id.tv_nickname)));
		assertEquals("每天五公里", text(home.findViewById(R.id.tv_sign)));
		// Any whole number of kilocalories satisfies the pattern, so the check does not depend on
		// the current target.
		assertTrue(text(home.findViewById(R.id.tv_target_me)).matches("每天运动消耗\\d+千卡"));
		click(home, R.id.layout_history_me);
		// The default true makes a missing extra fail as well as a true one.
		assertEquals(false, next(home, SportHistoryActivity.class).getBooleanExtra("isFromStep", true));
		click(home, R.id.layout_record_me);
		// The records screen is started only to prove that it opens from this row.
		start(SportRecordActivity.class, next(home, SportRecordActivity.class));
		click(home, R.id.layout_medal_me);
		SportMedalActivity medals = start(SportMedalActivity.class, next(home, SportMedalActivity.class));
		click(medals, R.id.btn_rule);
		SportMedalRuleActivity rules = start(SportMedalRuleActivity.class, next(medals, SportMedalRuleActivity.class));
		ArrayList<View> tiers = new ArrayList<>();
		// findViewsWithText collects every view whose text contains the string; exactly one rule
		// line may mention this distance tier.
		rules.getWindow().getDecorView().findViewsWithText(tiers, "累计距离达到8000公里", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, tiers.size());
		click(home, R.id.layout_setting_me);
		next(home, SettingActivity.class);
	}

	@Test
	public void loggingOffForgetsTheAccountAndClosesTheApp() {
		TabHomeActivity home = home();
		click(home, R.id.iv_me);
		click(home, R.id.btn_logoff_me);
		// The confirm dialog is found by its full message, which embeds the app name from
		// resources; its positive button performs the log-off.
		click(dialog("您确定要退出" + home.getString(R.string.app_name) + "吗？").getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(home.isFinishing());
		// With the default "x", the check passes only if the password key is kept as an empty
		// string, not removed.
		assertEquals("", home.getSharedPreferences("login_info", Context.MODE_PRIVATE).getString("login_password", "x"));
		assertEquals("", home.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("member_id", ""));
	}

	/**
	 * Inserts a finished run for member 10000001 straight through ActionLstDao, with fixed mode
	 * and type fields; callers build each id from System.nanoTime so repeated runs never reuse an
	 * action id.
	 */
	private static void run(TabHomeActivity home, String id, float km, int seconds, int calorie, String start) {
		ActionLst run = new ActionLst();
		run.setAction_id(id);
		run.setMember_id("10000001");
		run.setAction_mode(1);
		run.setAction_type("4");
		run.setTest_method("0");
		run.setDistance(km);
		run.setSeconds(seconds);
		run.setCalorie(calorie);
		run.setStep(0);
		run.setStart_time(start);
		run.setUpload("1");
		ActionLstDao.getInstance(home).insertAction(run);
	}

	@Test
	public void recordsTakeEachBestFromItsOwnRun() {
		TabHomeActivity home = home();
		// a long slow run and a short fast one
		run(home, "rec" + System.nanoTime(), 50f, 5 * 3600, 4000, "2026-11-01 06:00:00");
		run(home, "rec" + System.nanoTime(), 10f, 900, 700, "2026-11-02 07:00:00");
		click(home, R.id.iv_me);
		click(home, R.id.layout_record_me);
		SportRecordActivity records = start(SportRecordActivity.class, next(home, SportRecordActivity.class));
		waitAdvancing(() -> text(records.findViewById(R.id.tv_time_sport_record)).equals("5:00:00"));
		assertEquals("2026-11-01 06:00:00", text(records.findViewById(R.id.tv_finish_time_time_sport_record)));
		assertEquals("50.00", text(records.findViewById(R.id.tv_distance_sport_record)));
		assertEquals("4000", text(records.findViewById(R.id.tv_calorie_sport_record)));
		// Speed is the best single run, not a total: 10 km in 900 s is 10 / 0.25 h = 40 km/h,
		// which beats 50 km in 5 h = 10 km/h. Time, distance and calorie come from the long run.
		assertEquals("40.00", text(records.findViewById(R.id.tv_speed_sport_record)));
		assertEquals("2026-11-02 07:00:00", text(records.findViewById(R.id.tv_finish_time_speed_sport_record)));
	}

	@Test
	public void theLevelBarShowsTheShareOfTheLevelReached() {
		TabHomeActivity home = home();
		SummaryDao summaries = SummaryDao.getInstance(home);
		Summary summary = summaries.getSummary("10000001");
		// The current experience is kept so the finally block can put the member back at its old
		// level.
		int kept = summary.getExperience();
		try {
			// 650 lies in LV2 (300 to 1000): (650 - 300) * 100 / 700 = 50
			summary.setExperience(650);
			summaries.updateSummary(summary);
			click(home, R.id.iv_me);
			// The title uses the lv2 string, and the bar is bounded by the LV2 and LV3 labels.
			assertEquals(home.getString(R.string.lv2), text(home.findViewById(R.id.tv_title_me)));
			assertEquals("LV2", text(home.findViewById(R.id.tv_low_level_me)));
			assertEquals("LV3", text(home.findViewById(R.id.tv_high_level_me)));
			assertEquals(50, ((android.widget.ProgressBar) home.findViewById(R.id.pb_rank_me)).getProgress());
		} finally {
			summary.setExperience(kept);
			summaries.updateSummary(summary);
		}
	}

	@Test
	public void medalsLightByTheHonoursAndTheDistanceTiers() {
		TabHomeActivity home = home();
		SummaryDao summaries = SummaryDao.getInstance(home);
		Summary summary = summaries.getSummary("10000001");
		// This second read, taken before any change, is what the finally block writes back.
		Summary kept = summaries.getSummary("10000001");
		try {
			// "10100000" holds two '1' digits, matching the times count of 2 expected below; the
			// distance string's single '1' plus the two tiers reached give the distance count of
			// 3.
			summary.setHonor_action_times("10100000");
			summary.setHonor_action_distance("010000000");
			// 3500 reaches the 2000 and 3000 tiers
			summary.setDistance(3500f);
			summaries.updateSummary(summary);
			SportMedalActivity medals = start(SportMedalActivity.class, new Intent(home, SportMedalActivity.class));
			waitAdvancing(() -> text(medals.findViewById(R.id.tv_sport_times_medal_number)).equals("2"));
			assertEquals("3", text(medals.findViewById(R.id.tv_sport_distance_medal_number)));
			// getCreatedFromResId shows which drawable the view was given: the lit images for the
			// third times medal and the eleventh distance medal.
			assertEquals(R.drawable.sport_times_medal3, shadowOf(((android.widget.ImageView) medals.findViewById(R.id.sport_times_medal_3)).getDrawable()).getCreatedFromResId());
			assertEquals(R.drawable.sport_distance_medal11, shadowOf(((android.widget.ImageView) medals.findViewById(R.id.sport_distance_medal_11)).getDrawable()).getCreatedFromResId());
		} finally {
			summaries.updateSummary(kept);
		}
	}

	@Test
	public void theVoiceSettingIsKept() {
		TabHomeActivity home = home();
		SettingActivity settings = start(SettingActivity.class, new Intent(home, SettingActivity.class));
		android.widget.CheckBox voice = settings.findViewById(R.id.cb_voice_setting);
		boolean was = voice.isChecked();
		// Each click flips the stored voice flag at once: "1" when the box ends up checked, "0"
		// when not. The second click restores the starting value for other tests.
		voice.performClick();
		assertEquals(was ? "0" : "1", SummaryDao.getInstance(home).getSummary("10000001").getVoice());
		voice.performClick();
		assertEquals(was ? "1" : "0", SummaryDao.getInstance(home).getSummary("10000001").getVoice());
	}
}
