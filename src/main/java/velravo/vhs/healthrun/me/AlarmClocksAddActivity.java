/*
 * Creates or edits one alarm and keeps its system schedule in step with the stored row. onCreate
 * takes AlarmClocksActivity.selectedAlarm: when it is set, the wheels, label, repeat text and
 * checkbox are filled from it and its id is kept in alarmId; otherwise the wheels start at the
 * current time. The label and the repeat pattern are edited in two child activities (request codes
 * 1 and 2), whose results come back through onActivityResult. Saving writes the row through
 * AlarmDao and then either schedules a daily repeating broadcast to MyAlarmReceiver or cancels it,
 * with alarmId as the request code that pairs the two.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.broadcastreceiver.MyAlarmReceiver;
import velravo.vhs.healthrun.dao.AlarmDao;
import velravo.vhs.healthrun.entity.Alarm;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.wheel.WheelView;
import velravo.vhs.healthrun.wheel.adapters.NumericWheelAdapter;

public class AlarmClocksAddActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private static final TagLogger LOG = LoggerProvider.getLogger();

	RelativeLayout labelLayout;
	RelativeLayout repeatLayout;

	TextView cancelView;
	TextView saveView;
	TextView repeatView;
	TextView labelView;
	TextView addView;
	WheelView hourWheel;
	WheelView minuteWheel;
	CheckBox enableCheck;
	/**
	 * Seven '0'/'1' characters, index 0 for Sunday through index 6 for Saturday; all zeros means
	 * no repeat day.
	 */
	private String repeatWeek = "0000000";
	private Calendar calendar = Calendar.getInstance();
	private SharedPreferences prefs;
	private String memberId;
	private AlarmDao alarmDao;
	private Alarm alarm;
	Button deleteButton;
	/**
	 * Stored as the alarm's enabled column; it is '1' while the checkbox is checked.
	 */
	private String enabledFlag = "0";
	/**
	 * Doubles as the PendingIntent request code, so it must parse as an int; it stays "0" until an
	 * existing alarm is loaded or a new one is saved.
	 */
	String alarmId = "0";
	
	

	/**
	 * Turns a seven-character pattern into display text. All ones gives the every-day label;
	 * otherwise the short name of each set day is appended in Sunday-to-Saturday order, and no set
	 * day gives the never label. For example, "0100010" yields the Monday and Friday names. A
	 * pattern shorter than seven characters makes substring throw.
	 */
	public String weekText(String weektext) {
		String context = null;
		if (weektext.equals("1111111")) {
			context = "每天";
		} else {
			context = "";
			for (int i = 0; i < 7; i++) {
				if (i == 0) {
					if (Integer.parseInt(weektext.substring(i, i + 1)) == 1) {
						context = "周日  ";
					}
				} else if (i == 1) {
					if (Integer.parseInt(weektext.substring(i, i + 1)) == 1) {
						context += "周一  ";
					}

				} else if (i == 2) {
					if (Integer.parseInt(weektext.substring(i, i + 1)) == 1) {
						context += "周二  ";
					}

				} else if (i == 3) {
					if (Integer.parseInt(weektext.substring(i, i + 1)) == 1) {
						context += "周三  ";
					}

				} else if (i == 4) {
					if (Integer.parseInt(weektext.substring(i, i + 1)) == 1) {
						context += "周四  ";
					}

				} else if (i == 5) {
					if (Integer.parseInt(weektext.substring(i, i + 1)) == 1) {
						context += "周五  ";
					}

				} else if (i == 6) {
					if (Integer.parseInt(weektext.substring(i, i + 1)) == 1) {
						context += "周六";
					}

				}
			}
			if (context.length() == 0 || context == null) {
				context = "永不";
			}
		}
		return context;
	}

	/**
	 * Rebuilds an intent to the same receiver with the same request code; extras play no part in
	 * PendingIntent matching, so this finds the one that scheduleAlarm registered for this
	 * alarmId.
	 */
	public void cancelAlarm() {
		Intent intent = new Intent(this, MyAlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
				Integer.parseInt(alarmId), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
	}

	public void scheduleAlarm(int hour, int minute, String title, String repeat) {
		calendar.setTimeInMillis(System.currentTimeMillis());
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMinute = calendar.get(Calendar.MINUTE);

		// When the chosen time is earlier today, hour + 24 is set and the lenient Calendar rolls
		// it into tomorrow: at 14:30, an alarm for 09:00 gets HOUR_OF_DAY 33, which is 09:00 the
		// next day.
		if (!(hour < currentHour || (hour == currentHour && minute < currentMinute))) {
			calendar.set(Calendar.HOUR_OF_DAY, hour);
		} else {
			calendar.set(Calendar.HOUR_OF_DAY, hour + 24);
		}
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		Intent intent = new Intent(this, MyAlarmReceiver.class);
		LOG.infoIfEnabled("Adapter标签:" + title);
		LOG.infoIfEnabled("Repeat_week标签:" + repeat);
		intent.putExtra("lable_title", title);
		intent.putExtra("Repeat_week", repeat);

		// FLAG_UPDATE_CURRENT lets a re-save of the same alarm replace the title and repeat extras
		// on the existing PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
				Integer.parseInt(alarmId), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Fires every 24 hours from the first trigger whatever repeatWeek holds; the pattern only
		// reaches the receiver as an extra.
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	public void saveAlarm() {
		String hour = "";
		String minute = "";
		// Zero-padding keeps the stored time as "HH:mm", which onCreate parses back at fixed
		// positions 0-2 and 3-5; hour 7 and minute 5 become "07:05". The wheels start at 0, so the
		// item index equals the value.
		if (hourWheel.getCurrentItem() < 10) {
			hour = "0" + hourWheel.getCurrentItem();
		} else {
			hour = "" + hourWheel.getCurrentItem();
		}

		if (minuteWheel.getCurrentItem() < 10) {
			minute = "0" + minuteWheel.getCurrentItem();
		} else {
			minute = "" + minuteWheel.getCurrentItem();
		}
		Alarm alarmholder = new Alarm();

		alarmholder.setText2(memberId);
		alarmholder.setText3(labelView.getText().toString());
		alarmholder.setText4(repeatWeek);
		alarmholder.setText5(hour + ":" + minute);
		alarmholder.setText6(enabledFlag);
		// Inserts a new row; no id is set here, so the caller reads it back with getLast.
		alarmDao.addAlarm(alarmholder);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Backing out of a child screen delivers null data, which leaves the label and pattern
		// unchanged.
		if (data != null) {
			switch (requestCode) {
			case 1:
				if (data.getExtras().getString("lableContext") != null) {
					labelView.setText(data.getExtras().getString("lableContext"));
				}
				break;
			case 2:
				if (data.getExtras().getString("weekContext") != null) {
					repeatView.setText(weekText(data.getExtras().getString("weekContext")));
					repeatWeek = data.getExtras().getString("weekContext");
				}
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			enabledFlag = "1";
		} else {
			enabledFlag = "0";
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_alarmclock_lable:
			Intent intent1 = new Intent();
			intent1.putExtra("lableContext", labelView.getText().toString());
			intent1.setClass(this, SettingstabActivity.class);
			startActivityForResult(intent1, 1);
			break;
		case R.id.layout_alarmclock_repeat:
			Intent intent2 = new Intent();
			intent2.putExtra("weekContext", repeatWeek);
			intent2.setClass(this, AlarmClocksWeekActivity.class);
			startActivityForResult(intent2, 2);
			break;
		case R.id.tv_cancel_alarmclock:
			finish();
			break;
		case R.id.btn_delete:

			// The schedule is cancelled before the row is deleted, while alarmId still holds the
			// id loaded in onCreate.
			cancelAlarm();

			alarmDao.deleteAlarm(alarm.getText1());

			finish();

			break;
		case R.id.tv_preserve_alarmclock:
			String hour = "";
			String minute = "";
			if (hourWheel.getCurrentItem() < 10) {
				hour = "0" + hourWheel.getCurrentItem();
			} else {
				hour = "" + hourWheel.getCurrentItem();
			}

			if (minuteWheel.getCurrentItem() < 10) {
				minute = "0" + minuteWheel.getCurrentItem();
			} else {
				minute = "" + minuteWheel.getCurrentItem();
			}

			// A new alarm is inserted first so that a real id exists for the update below and for
			// the PendingIntent request code.
			if (alarm == null || alarm.equals("null")) {
				saveAlarm();
				alarmId = alarmDao.getLast();
				LOG.infoIfEnabled("start最新闹钟ID是:" + alarmId);
			}

			Alarm alarmholder = new Alarm();

			alarmholder.setText2(memberId);
			alarmholder.setText3(labelView.getText().toString());
			alarmholder.setText4(repeatWeek);
			alarmholder.setText5(hour + ":" + minute);
			alarmholder.setText6(enabledFlag);

			// Both branches rewrite the row with the current screen values; for a new alarm this
			// repeats what saveAlarm just inserted.
			if (alarm == null || alarm.equals("null")) {
				alarmDao.updateAlarm(alarmId, alarmholder);
			} else {
				alarmDao.updateAlarm(alarm.getText1(), alarmholder);
			}

			// Scheduling follows the checkbox itself, while the stored flag follows enabledFlag;
			// onCheckedChanged keeps the two equal.
			if(enableCheck.isChecked()){
				scheduleAlarm(Integer.parseInt(hour),
						Integer.parseInt(minute), labelView.getText().toString(),
						repeatWeek);
			}
			else{
				cancelAlarm();
			}

			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_alarmclock_add);
		alarm = AlarmClocksActivity.selectedAlarm;

		prefs = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		
		memberId = prefs.getString("member_id", null);

		alarmDao = new AlarmDao(this);

		labelLayout = (RelativeLayout) findViewById(R.id.layout_alarmclock_lable);
		labelLayout.setOnClickListener(this);
		repeatLayout = (RelativeLayout) findViewById(R.id.layout_alarmclock_repeat);
		repeatLayout.setOnClickListener(this);

		repeatView = (TextView) findViewById(R.id.tv_repeatcontext_alarmclock);
		labelView = (TextView) findViewById(R.id.tv_labelcontext_alarmclock);
		cancelView = (TextView) findViewById(R.id.tv_cancel_alarmclock);
		saveView = (TextView) findViewById(R.id.tv_preserve_alarmclock);
		cancelView.setOnClickListener(this);
		saveView.setOnClickListener(this);
		addView = (TextView) findViewById(R.id.tv_add_alarmclock);
		enableCheck = (CheckBox) findViewById(R.id.checkox_manager);
		enableCheck.setOnCheckedChangeListener(this);

		hourWheel = (WheelView) findViewById(R.id.hour);
		NumericWheelAdapter adapter = new NumericWheelAdapter(this, 0,
				23, "%02d");
		adapter.setItemResource(R.layout.wheel_text_item);
		adapter.setItemTextResource(R.id.text);
		hourWheel.setViewAdapter(adapter);

		minuteWheel = (WheelView) findViewById(R.id.mins);
		NumericWheelAdapter minadapter = new NumericWheelAdapter(this,
				0, 59, "%02d");
		minadapter.setItemResource(R.layout.wheel_text_item);
		minadapter.setItemTextResource(R.id.text);
		minuteWheel.setViewAdapter(minadapter);
		// Only the minute wheel wraps from 59 back to 0; the hour wheel stops at 0 and at 23.
		minuteWheel.setCyclic(true);

		deleteButton = (Button) findViewById(R.id.btn_delete);

		deleteButton.setOnClickListener(this);

		if (alarm != null && !alarm.equals("null")) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
		}

		Calendar calendar = Calendar.getInstance();

		if (alarm != null && !alarm.equals("null")) {
			// Text5 is read as "HH:mm", matching what saving writes.
			hourWheel.setCurrentItem(Integer.parseInt(alarm.getText5()
					.substring(0, 2)));
			minuteWheel.setCurrentItem(Integer.parseInt(alarm.getText5()
					.substring(3, 5)));

			labelView.setText(alarm.getText3());
			repeatView.setText(weekText(alarm.getText4()));

			addView.setText("编辑提醒");
		} else {
			hourWheel.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
			minuteWheel.setCurrentItem(calendar.get(Calendar.MINUTE));
		}
		if (alarm != null && !alarm.equals("null")) {
			alarmId = alarm.getText1();
			LOG.infoIfEnabled("oncreat最新闹钟ID是:" + alarmId);
			repeatWeek = alarm.getText4();
			// The checkbox starts unchecked, so only an enabled alarm needs setting here;
			// setChecked also fires onCheckedChanged, which sets the same flag.
			if (Integer.parseInt(alarm.getText6()) == 1) {
				enableCheck.setChecked(true);
				enabledFlag = "1";
			}

		}
	}

}
