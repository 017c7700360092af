/*
 * Robolectric tests of the settings screen: alarm clocks scheduled through AlarmManager, and the
 * feedback conversation held with LocalServer. setAlarm walks the add, label and repeat screens,
 * with returnResult passing each sub-screen's answer back by hand. fire sends the next scheduled
 * alarm's PendingIntent and returns whatever screen the receiver opened. The alarm tests inspect
 * the schedule through ShadowAlarmManager, then ring the alarm, fire it on the wrong day, or edit
 * and delete it.
 */
package velravo.vhs.healthrun.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Map;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import velravo.vhs.healthrun.AppTestRunner;
import velravo.vhs.healthrun.HomeTestBase;
import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.fragment.TabHomeActivity;
import velravo.vhs.healthrun.web.AdvicePageActivity;
import velravo.vhs.healthrun.wheel.WheelView;

@RunWith(AppTestRunner.class)
public class HomeSettingsTest extends HomeTestBase {

	private SettingActivity settings() {
		TabHomeActivity home = home();
		click(home, R.id.iv_me);
		click(home, R.id.layout_setting_me);
		return start(SettingActivity.class, next(home, SettingActivity.class));
	}

	/** Sets a new alarm at hh:mm with a label, ringing on the given day of the week (0 = Sunday). */
	private AlarmClocksActivity setAlarm(SettingActivity settings, int hour, int minute, String label, int day) {
		// The wheel items map straight to values: item 7 is hour 7 and item 30 is minute 30, as
		// the schedule and edit checks confirm.
		click(settings, R.id.layout_AlarmClocks_auth_setting);
		AlarmClocksActivity clocks = start(AlarmClocksActivity.class, next(settings, AlarmClocksActivity.class));
		click(clocks, R.id.img_more_alarmclock);
		AlarmClocksAddActivity add = start(AlarmClocksAddActivity.class, next(clocks, AlarmClocksAddActivity.class));
		((WheelView) add.findViewById(R.id.hour)).setCurrentItem(hour);
		((WheelView) add.findViewById(R.id.mins)).setCurrentItem(minute);

		click(add, R.id.layout_alarmclock_lable);
		SettingstabActivity tab = start(SettingstabActivity.class, next(add, SettingstabActivity.class));
		((TextView) tab.findViewById(R.id.edit_table)).setText(label);
		click(tab, R.id.relayt_calte);
		returnResult(add, tab, 1);

		click(add, R.id.layout_alarmclock_repeat);
		AlarmClocksWeekActivity week = start(AlarmClocksWeekActivity.class, next(add, AlarmClocksWeekActivity.class));
		ListView days = week.findViewById(R.id.listView_week);
		// performItemClick needs the row view, which is built here with getView; day 3 later reads
		// back as Wednesday.
		days.performItemClick(days.getAdapter().getView(day, null, days), day, day);
		click(week, R.id.layout_alarmclock_week_return);
		returnResult(add, week, 2);

		check(add, R.id.checkox_manager);
		// The button must read as a save, not as an edit, before it is pressed.
		assertEquals("保存", text(add.findViewById(R.id.tv_preserve_alarmclock)));
		click(add, R.id.tv_preserve_alarmclock);
		return clocks;
	}

	private static void returnResult(Activity to, Activity from, int request) {
		// The sub-screen must have finished itself; its result code and intent are then delivered
		// to the parent's onActivityResult.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
				shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Fires the next scheduled alarm as AlarmManager would, and answers the screen the receiver opened, or null. */
	private static Intent fire() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		// getNextScheduledAlarm takes the alarm off the shadow's list, and send() fires its
		// PendingIntent as the system would.
		alarms.getNextScheduledAlarm().operation.send();
		// Idling the main looper lets the receiver run and start its screen before the screen is
		// looked for.
		ShadowLooper.idleMainLooper();
		// Returns null when the receiver started no screen.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void anAlarmSetForTodayRingsWithItsLabel() throws Exception {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives the
		// helper's 0-to-6 numbering.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		AlarmClocksActivity clocks = setAlarm(settings(), 7, 30, "晨跑", today);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) clocks.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The alarm repeats daily and wakes the device; which days actually ring is decided when
		// it fires.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		// The trigger must lie in the future, so a 7:30 already past today is scheduled for a
		// later day.
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

		// back on the list, the alarm shows
		clocks = start(AlarmClocksActivity.class, new Intent(clocks, AlarmClocksActivity.class));
		ListView list = clocks.findViewById(R.id.listV_alarmclock);
		waitAdvancing(() -> list.getAdapter().getCount() > 0);

		Intent ring = fire();
		assertEquals(AlarmAlertActivity.class.getName(), ring.getComponent().getClassName());
		// Every media source reports a 1000 ms length with no preparation delay, so the ring sound
		// can be prepared under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		AlarmAlertActivity alert = start(AlarmAlertActivity.class, ring);
		assertEquals("晨跑", text(alert.findViewById(R.id.tv_alarm_deloag_context)));
		assertTrue(shadowOf((Vibrator) alert.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		click(alert, R.id.tv_alarm_deloag_queding);
		assertTrue(alert.isFinishing());
	}

	@Test
	public void anAlarmForAnotherDayStaysSilentToday() throws Exception {
		// The result is tomorrow in 0-based numbering: Monday gives DAY_OF_WEEK 2 and 2 = Tuesday,
		// and Saturday gives 7 % 7 = 0 = Sunday.
		int otherDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7;
		setAlarm(settings(), 6, 0, "游泳", otherDay);
		// Fired on a day that was not chosen, the receiver must open no screen.
		assertNull(fire());
	}

	@Test
	public void anAlarmOpenedFromTheListIsEditedOrDeletedWithItsSchedule() {
		AlarmClocksActivity clocks = setAlarm(settings(), 21, 5, "拉伸", 3);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) clocks.getSystemService(Context.ALARM_SERVICE));
		// Exactly one alarm must be scheduled for the one that was saved.
		assertEquals(1, alarms.getScheduledAlarms().size());
		clocks = start(AlarmClocksActivity.class, new Intent(clocks, AlarmClocksActivity.class));
		ListView list = clocks.findViewById(R.id.listV_alarmclock);
		waitAdvancing(() -> list.getAdapter().getCount() > 0);
		// The last row is clicked, taken to be the alarm just added.
		int last = list.getAdapter().getCount() - 1;
		list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
		AlarmClocksAddActivity edit = start(AlarmClocksAddActivity.class, next(clocks, AlarmClocksAddActivity.class));
		assertEquals("编辑提醒", text(edit.findViewById(R.id.tv_add_alarmclock)));
		assertEquals("拉伸", text(edit.findViewById(R.id.tv_labelcontext_alarmclock)));
		// The repeat text for day 3 ends with two spaces.
		assertEquals("周三  ", text(edit.findViewById(R.id.tv_repeatcontext_alarmclock)));
		assertEquals(21, ((WheelView) edit.findViewById(R.id.hour)).getCurrentItem());
		assertEquals(5, ((WheelView) edit.findViewById(R.id.mins)).getCurrentItem());
		click(edit, R.id.btn_delete);
		// Deleting must both cancel the schedule and remove the stored row; getText3 is compared
		// with the label.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		for (velravo.vhs.healthrun.entity.Alarm alarm : new velravo.vhs.healthrun.dao.AlarmDao(edit).getAll()) {
			assertTrue(!"拉伸".equals(alarm.getText3()));
		}
	}

	@Test
	public void feedbackIsSentAndTheConversationShowsTheReply() {
		SettingActivity settings = settings();
		click(settings, R.id.layout_opinion_setting);
		Intent open = next(settings, AdvicePageActivity.class);
		// nothing said yet: the conversation hands over to the feedback form
		AdvicePageActivity first = start(AdvicePageActivity.class, open);
		// With nothing said yet, the conversation page finishes itself and starts the feedback
		// form.
		waitAdvancing(first::isFinishing);
		FeedBackActivity form = start(FeedBackActivity.class, next(first, FeedBackActivity.class));
		click(form, R.id.btn_send_feed_back);
		// Sending empty content only shows the hint message.
		assertEquals(AppConfig.feedbackHintMsg, bar(form));
		((TextView) form.findViewById(R.id.et_content_feed_back)).setText("计步不准");
		// Four characters typed leave 124, so the limit is 128.
		assertEquals("124", text(form.findViewById(R.id.tv_left_feed_back)));
		click(form, R.id.btn_send_feed_back);
		waitAdvancing(form::isFinishing);
		// On success the form returns code 101 with "hasUpdate" set to "s".
		assertEquals(101, shadowOf(form).getResultCode());
		assertEquals("s", shadowOf(form).getResultIntent().getStringExtra("hasUpdate"));

		Map<String, Object> advice = LocalServer.store().find("advices", "content", "计步不准");
		// The reply is written straight into LocalServer's advice row, as a staff answer would be.
		advice.put("reply_member_id", "admin01");
		advice.put("reply_content", "已修复");
		advice.put("reply_time", "2099-01-01 08:00:00");
		AdvicePageActivity page = start(AdvicePageActivity.class, open);
		ListView talk = page.findViewById(R.id.adviceListvew);
		waitAdvancing(() -> talk.getAdapter() != null);
		// The reopened page lists the question and then the reply, two rows in all.
		assertEquals(2, talk.getAdapter().getCount());
		assertEquals("计步不准", text(talk.getAdapter().getView(0, null, talk).findViewById(R.id.tv_content)));
		assertEquals("已修复", text(talk.getAdapter().getView(1, null, talk).findViewById(R.id.tv_content)));
	}
}
