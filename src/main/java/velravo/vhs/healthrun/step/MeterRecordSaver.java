/*
 * Writes the step counter's current day to the database as one activity record, run on its own
 * thread by StepCounter.flushSteps. It reads the user's height once at construction, snapshots the
 * counter's step count and date under the counter's lock, and fills the cached or reloaded record
 * with distance, calories and steps. It then updates that day's row, or inserts one. When the
 * snapshot's date is no longer today, it asks the counter to reset, which is how the count is
 * zeroed after the previous day's total has been saved.
 */
package velravo.vhs.healthrun.step;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.dao.ActionLstDao;
import velravo.vhs.healthrun.entity.ActionLst;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.TagLogger;

public class MeterRecordSaver implements Runnable{
	static final TagLogger LOG = LoggerProvider.getLoggerForTag(MeterRecordSaver.class.getSimpleName());
	
	private Context context;
	private String memberId;
	private String height;
	private ActionLstDao dbHelper;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private App app;
	
	public MeterRecordSaver(Context context, String memberId) {
		this.context = context;
		this.memberId = memberId;
		// The height comes from the user preferences, with an empty string when none is stored;
		// prefs is then reassigned to the shared step preferences.
		prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		this.height = prefs.getString("height", "");	
		prefs = context.getSharedPreferences("accelerometerStep", Context.MODE_MULTI_PROCESS);
		prefsEditor = prefs.edit();
		this.app = App.getInstance();
	}
	
	@Override
	public void run() {
		StepCounter counter = StepCounter.getInstanceFromApp();
		int currentSteps;
		int healthSteps;
		String currentDate;
		// Locking on the counter matches the lock resetCurrent holds, so the count and the date
		// are read from the same day rather than from a half-finished reset.
		synchronized (counter) {
			healthSteps = counter.getHealthSteps();
			currentSteps = counter.getCurrentSteps();
			currentDate = counter.getCurrentDate();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");		
		String today = format.format(new Date());
		ActionLst record = counter.getOrLoadRecord();
		record.setAction_id(String.valueOf(System.currentTimeMillis()));
		record.setMember_id(this.memberId);
		record.setAction_mode(0);
		record.setAction_type("4");
		record.setTest_method("4");
		float distance = AppConfig.calcDistance(currentSteps, this.height);
		record.setDistance(distance);
		record.setSeconds(AppConfig.distanceToSteps(distance));
		float current = app.calcCalories(distance, 6.0F);
		record.setCalorie(current);
		record.setStep(currentSteps);  // The current count, not the health count.
		record.setStart_time(currentDate);			
		record.setScore(0);		    
		record.setUpload("0");
		// 在这里写入数据库
		dbHelper = ActionLstDao.getInstance(context);
		// The row is keyed by the snapshot date, not today, so a count taken just before midnight
		// is stored under the day it belongs to. Any result other than exactly one updated row
		// falls through to an insert.
		int daos = dbHelper.updateActionByDay(this.memberId, currentDate, record);
		if(daos != 1) {
			dbHelper.insertAction(record);
			LOG.debugIfEnabled("Insert the new meter record.");
		} else {
			LOG.debugIfEnabled("Update the current meter record.");
		}
		if(!currentDate.equals(today)) {
			// 发现新的一天，需要刷新记录
			LOG.debugIfEnabled("Next date detected, initialize the meter.");
			counter.checkDateReset();
		}
		LOG.errorIfEnabled("Flush current steps as " + currentSteps + " steps & " +
				"health steps as " + healthSteps + " steps.");	
	}

}
