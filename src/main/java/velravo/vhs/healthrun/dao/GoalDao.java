/*
 * Reads and writes daily goal rows in goal_history, keyed by member_id and ymd, through one shared
 * GoalDao instance. Each method is synchronized on that instance. It opens the database through
 * the helper, runs one query or write, and closes the database before returning. The database
 * field therefore only holds the handle of the call in progress.
 */
package velravo.vhs.healthrun.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velravo.vhs.healthrun.entity.Goal;

/**
 * 目标汇总
 */
public class GoalDao extends DatabaseHolder {
	/**
	 * Built once from the first context passed to getInstance; contexts passed in later calls are
	 * ignored.
	 */
	private static GoalDao instance;
	SQLiteDatabase database = null;

	private GoalDao(Context context) {
		super(context);
	}

	public synchronized static GoalDao getInstance(Context context) {
		if (instance == null) {
			instance = new GoalDao(context);
		}
		return instance;
	}

	/**
	 * Takes the first row in descending ymd order as the current goal. For a member with no rows
	 * it returns a new Goal whose fields keep their default values, not null.
	 */
	public synchronized Goal getGoal(String member_id) {

		database = getHelper().getReadableDatabase();

		Cursor cursor = database.query("goal_history", new String[] { "ymd",
				"member_id", "mode", "calorie", "distance", "step",
				"slim_month", "slim_weight" }, "member_id = ?",
				new String[] { member_id }, null, null, "ymd desc");

		Goal goal = new Goal();

		if (cursor.moveToFirst()) {
			goal.setYmd(cursor.getString(0));
			goal.setMember_id(cursor.getString(1));
			goal.setMode(cursor.getString(2));
			goal.setCalorie(cursor.getInt(3));
			goal.setDistance(cursor.getFloat(4));
			goal.setStep(cursor.getInt(5));
			goal.setSlim_month(cursor.getInt(6));
			goal.setSlim_weight(cursor.getInt(7));
		}

		cursor.close();
		database.close();

		return goal;
	}

	public synchronized void insertGoal(Goal goal) {

		ContentValues values = new ContentValues();
		database = getHelper().getWritableDatabase();

		values.put("ymd", goal.getYmd());
		values.put("member_id", goal.getMember_id());
		values.put("mode", goal.getMode());
		values.put("calorie", goal.getCalorie());
		values.put("distance", goal.getDistance());
		values.put("step", goal.getStep());
		values.put("slim_month", goal.getSlim_month());
		values.put("slim_weight", goal.getSlim_weight());

		// Plain insert: with the primary key (member_id, ymd), a second goal for the same member
		// and day is rejected, insert returns -1, and the row already stored stays unchanged.
		database.insert("goal_history", "ymd", values);

		database.close();
	}

	public synchronized void replaceGoal(Goal goal) {
		ContentValues values = new ContentValues();
		database = getHelper().getWritableDatabase();

		values.put("ymd", goal.getYmd());
		values.put("member_id", goal.getMember_id());
		values.put("mode", goal.getMode());
		values.put("calorie", goal.getCalorie());
		values.put("distance", goal.getDistance());
		values.put("step", goal.getStep());
		values.put("slim_month", goal.getSlim_month());
		values.put("slim_weight", goal.getSlim_weight());

		// replace deletes any row with the same member_id and ymd and then inserts this one, so
		// calling it again for the same day overwrites that day's goal.
		database.replace("goal_history", "ymd", values);

		database.close();
	}
}
