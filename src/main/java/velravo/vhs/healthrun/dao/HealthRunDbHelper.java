/*
 * Defines the local SQLite database HealthRunUser.db at schema version 2, creating tables for run
 * summaries, run lists and track points, goals, alarms, sensor test logs, accelerometer samples
 * and step records. Every statement uses "if not exists", so onCreate can run again over an
 * existing database without error, and onUpgrade relies on this.
 */
package velravo.vhs.healthrun.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DbHelper
 */
public class HealthRunDbHelper extends SQLiteOpenHelper {

	public HealthRunDbHelper(Context context) {
		// Raising this version number makes SQLiteOpenHelper call onUpgrade for databases created
		// at a lower version.
		super(context, "HealthRunUser.db", null, 2);		
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {		
		// member_id is the primary key, so each member has at most one summary row; SummaryDao
		// inserts it and later updates it in place.
		db.execSQL("create table if not exists action_summary(member_id varchar(11) primary key not null,rank integer not null,score integer not null,experience integer not null,honor_num integer not null,"
				+ "honor_action_times varchar(32) not null,honor_action_distance varchar(32) not null,distance float not null,seconds integer not null,calorie integer not null,"
				+ "step integer not null,times integer not null,voice char(1) not null)");

		db.execSQL("create table if not exists action_lst(action_id varchar(64) primary key not null,member_id varchar(11) not null,"
				+ "action_mode integer not null,action_type char(1) not null,test_method char(1) not null,distance float not null,seconds integer not null,"
				+ "calorie integer not null,step integer not null,start_time datetime not null,score integer not null,upload char(1) not null)");
		// Track points are keyed by (record_no, action_id), so each record number may occur only
		// once within one action_id.
		db.execSQL("create table if not exists action_detail(action_id varchar(64)  not null,record_no integer not null,"
				+ "record_time datetime not null,lon double not null,lat double not null,primary key(record_no,action_id))");
		db.execSQL("create table if not exists goal_history(ymd char(10) not null,member_id varchar(11) not null,mode char(1) not null,calorie integer not null,"
				+ "distance float not null,step integer not null,slim_month integer not null,slim_weight integer not null,primary key(member_id,ymd))");
		db.execSQL("create table if not exists alarm_lst(alarm_id integer primary key autoincrement not null,member_id varchar(11) not null,"
				+ "label varchar(20) not null,repeat char(7) not null,time char(4) not null,status char(1) not null)");
		db.execSQL("create table if not exists action_test(date datetime primarykey not null,latitude double not null,longitude double not null,accuracy double not null,periodtime float not null," +
				"distance double not null,instantaneousvelocity double not null,totaltime float not null," +
				"totaldistance double not null,totalspeed double not null,bearing float not null,provider_speed float not null," +
				"provider varchar(20) not null)");
		db.execSQL("create table if not exists action_acceler(record_time datetime  primarykey not null,x float not null,y float not null,z float not null)");
		// action_step uses the same (record_no, action_id) key as action_detail, giving one step
		// count per record number of an action.
		db.execSQL("create table if not exists action_step(action_id varchar(64)  not null,record_no integer not null,"
				+ "record_time datetime not null,step integer not null,primary key(record_no,action_id))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version 1 database is given the action_step and action_acceler tables here before
		// onCreate runs.
		if (oldVersion == 1) {
			db.execSQL("create table if not exists action_step(action_id varchar(64)  not null,record_no integer not null,"
					+ "record_time datetime not null,step integer not null,primary key(record_no,action_id))");
			db.execSQL("create table if not exists action_acceler(record_time datetime  primarykey not null,x float not null,y float not null,z float not null)");
		}
		// Runs on every upgrade, whatever the old version. Any table listed in onCreate but
		// missing is added, while existing tables and their rows are left as they are.
		onCreate(db);
	}
}
