/*
 * Keeps each member's overall activity summary in action_summary, one row per member_id, through a
 * shared synchronized singleton built the same way as GoalDao. countSummary reports whether a row
 * exists. insertSummary adds the first row, and updateSummary and updateVoice change it
 * afterwards. Each method opens the database, performs a single operation and closes the database
 * before returning.
 */
package velravo.vhs.healthrun.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velravo.vhs.healthrun.entity.Summary;

/**
 * 健康汇总
 */
public class SummaryDao extends DatabaseHolder {
	private static SummaryDao instance;
	SQLiteDatabase database = null;

	private SummaryDao(Context context) {
		super(context);
	}

	public synchronized static SummaryDao getInstance(Context context) {
		if (instance == null) {
			instance = new SummaryDao(context);
		}
		return instance;
	}

	/**
	 * When the member has no row, this returns a new Summary whose fields keep their default
	 * values, not null.
	 */
	public synchronized Summary getSummary(String member_id) {

		database = getHelper().getReadableDatabase();

		Cursor cursor = database.query("action_summary", new String[] {
				"member_id", "rank", "score", "experience", "honor_num",
				"honor_action_times", "honor_action_distance", "distance",
				"seconds", "calorie", "step", "times", "voice" },
				"member_id = ?", new String[] { member_id }, null, null, null);

		Summary summary = new Summary();

		if (cursor.moveToFirst()) {
			summary.setMember_id(cursor.getString(0));
			summary.setRank(cursor.getInt(1));
			summary.setScore(cursor.getInt(2));
			summary.setExperience(cursor.getInt(3));
			summary.setHonor_num(cursor.getInt(4));
			summary.setHonor_action_times(cursor.getString(5));
			summary.setHonor_action_distance(cursor.getString(6));
			summary.setDistance(cursor.getFloat(7));
			summary.setSeconds(cursor.getInt(8));
			summary.setCalorie(cursor.getInt(9));
			summary.setStep(cursor.getInt(10));
			summary.setTimes(cursor.getInt(11));
			summary.setVoice(cursor.getString(12));
		}

		cursor.close();
		database.close();

		return summary;
	}
	//设置是否使用语音设置
	public synchronized void updateVoice(String member_id,String voice) {
		database = getHelper().getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("voice", voice);

		database.update("action_summary", values, "member_id = ?",
				new String[] { member_id });

		database.close();
	}

	public synchronized void insertSummary(Summary summary) {

		ContentValues values = new ContentValues();
		database = getHelper().getWritableDatabase();

		values.put("member_id", summary.getMember_id());
		values.put("rank", summary.getRank());
		values.put("score", summary.getScore());
		values.put("experience", summary.getExperience());
		values.put("honor_num", summary.getHonor_num());
		values.put("honor_action_times", summary.getHonor_action_times());
		values.put("honor_action_distance", summary.getHonor_action_distance());
		values.put("distance", summary.getDistance());
		values.put("seconds", summary.getSeconds());
		values.put("calorie", summary.getCalorie());
		values.put("step", summary.getStep());
		values.put("times", summary.getTimes());
		values.put("voice", summary.getVoice());

		// Because member_id is the primary key, inserting for a member who already has a row is
		// rejected and the old row stays.
		database.insert("action_summary", "member_id", values);

		database.close();
	}

	/**
	 * The result is 0 or 1 because member_id is the primary key. count(*) always returns exactly
	 * one row, so moveToFirst succeeds even when nothing matches.
	 */
	public synchronized int countSummary(String member_id) {
		database = getHelper().getReadableDatabase();

		Cursor cursor = database
				.rawQuery(
						"select count(*) as num from action_summary where member_id = ?",
						new String[] { member_id });

		cursor.moveToFirst();

		int count = cursor.getInt(0);

		cursor.close();
		database.close();

		return count;
	}

	/**
	 * Writes every column except member_id, which selects the row, and voice, which only
	 * updateVoice sets. For a member without a row this changes nothing, so the row must first be
	 * created with insertSummary.
	 */
	public synchronized void updateSummary(Summary summary) {
		database = getHelper().getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("rank", summary.getRank());
		values.put("score", summary.getScore());
		values.put("experience", summary.getExperience());
		values.put("honor_num", summary.getHonor_num());
		values.put("honor_action_times", summary.getHonor_action_times());
		values.put("honor_action_distance", summary.getHonor_action_distance());
		values.put("distance", summary.getDistance());
		values.put("seconds", summary.getSeconds());
		values.put("calorie", summary.getCalorie());
		values.put("step", summary.getStep());
		values.put("times", summary.getTimes());
		database.update("action_summary", values, "member_id = ?",
				new String[] { summary.getMember_id() });

		database.close();
	}
}
