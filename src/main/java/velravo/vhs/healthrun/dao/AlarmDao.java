/*
 * Reads and writes alarm rows in the alarm_lst table, opening the database from the inherited
 * helper on each call and closing it before returning. The methods are not synchronized, and each
 * call overwrites the db field.
 */
package velravo.vhs.healthrun.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import velravo.vhs.healthrun.entity.Alarm;

public class AlarmDao extends DatabaseHolder {
	SQLiteDatabase db = null;
	
	public AlarmDao(Context context) {
		super(context);
	}
	
	public String getLast(){
		db = getHelper().getReadableDatabase();
		// The query sets no order, so "last" means the last row in the order returned; only that
		// row's first column is returned.
		Cursor cursor = db.query("alarm_lst", null, 
				null, null, null, null, null);
		Alarm alarm = null;
		if(cursor.moveToLast()) {
		    alarm = new Alarm();
		    alarm.setText1(cursor.getString(0));
		    alarm.setText2(cursor.getString(1));
		    alarm.setText3(cursor.getString(2));
		    alarm.setText4(cursor.getString(3));
		    alarm.setText5(cursor.getString(4));
		    alarm.setText6(cursor.getString(5));
		}
		cursor.close();
		db.close();
		// 表为空时没有记录
		if(alarm == null) {
			return null;
		}
		return alarm.getText1();
	}

	/**
	 * An id that matches no row deletes nothing.
	 */
	public void deleteAlarm(String id){
		db = getHelper().getWritableDatabase();
		db.delete("alarm_lst", "alarm_id=?", new String[]{id});
		db.close();
	}
	
	public void updateAlarm(String id, Alarm alarm){
		ContentValues cv = new ContentValues();
		db = getHelper().getWritableDatabase();
		cv.put("member_id", alarm.getText2());
		cv.put("label", alarm.getText3());
		cv.put("repeat", alarm.getText4());
		cv.put("time", alarm.getText5());
		cv.put("status", alarm.getText6());
		// text1 of the alarm is never written; the row is chosen by the separate id argument, and
		// if nothing matches, nothing is updated.
		db.update("alarm_lst", cv, "alarm_id=?", new String[]{id});
		db.close();
	}

	public void addAlarm(Alarm alarm){
		ContentValues cv = new ContentValues();
		db = getHelper().getWritableDatabase();
		cv.put("member_id", alarm.getText2());
		cv.put("label", alarm.getText3());
		cv.put("repeat", alarm.getText4());
		cv.put("time", alarm.getText5());
		cv.put("status", alarm.getText6());
		db.insert("alarm_lst", null, cv);
		db.close();
	}
	
	public ArrayList<Alarm> getAll(){
		ArrayList<Alarm> alarms = new ArrayList<Alarm>();
		db = getHelper().getReadableDatabase();
		Cursor cursor = db.query("alarm_lst", null, 
				null, null, null, null, null);
		while(cursor.moveToNext()) {
			Alarm alarm = new Alarm();
			// Columns are read by position 0 to 5 into text1 to text6, so these fields follow the
			// table's column order.
			alarm.setText1(cursor.getString(0));
			alarm.setText2(cursor.getString(1));
			alarm.setText3(cursor.getString(2));
			alarm.setText4(cursor.getString(3));
			alarm.setText5(cursor.getString(4));
			alarm.setText6(cursor.getString(5));
			alarms.add(alarm);
		}
		cursor.close();
		db.close();
		return alarms;
	}
}
