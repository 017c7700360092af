/*
 * Checks the schema the app's SQLite helper builds, reached through DatabaseHolder: writing one
 * day's goal twice with replace leaves a single row in goal_history, and the database reports
 * version 2.
 */
package velravo.vhs.healthrun.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import velravo.vhs.healthrun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class HealthRunDbHelperTest {

	@Test
	public void goalOfOneDayIsReplacedByItsKey() {
		SQLiteDatabase db = new DatabaseHolder(RuntimeEnvironment.getApplication()).getHelper().getWritableDatabase();
		ContentValues goal = new ContentValues();
		goal.put("ymd", "2026-12-16");
		goal.put("member_id", "13800000000");
		goal.put("mode", "1");
		goal.put("calorie", 300);
		goal.put("distance", 5.0f);
		goal.put("step", 8000);
		goal.put("slim_month", 0);
		goal.put("slim_weight", 0);
		db.replace("goal_history", null, goal);
		// Only step differs, so replace, which deletes a row clashing on a unique key before
		// inserting, swaps the first row for this one.
		goal.put("step", 10000);
		db.replace("goal_history", null, goal);
		assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "goal_history"));
		assertEquals(2, db.getVersion());
		db.close();
	}
}
