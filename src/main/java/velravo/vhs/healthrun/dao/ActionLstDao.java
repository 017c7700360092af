/*
 * Stores and queries workout records in the action_lst table through one process-wide instance.
 * Every public method is synchronized on that instance. Each one opens a database through
 * getHelper(), assigns it to the shared database field, runs one query or write, and then closes
 * the cursor and database before returning, so the field only holds a usable database inside a
 * call. Reads map the twelve columns, in the fixed order action_id through upload, onto ActionLst
 * setters by position, and inserts write them in the same order. Several queries keep action_type
 * "4" rows apart from the rest, and day or month lookups compare leading substrings of start_time.
 */
package velravo.vhs.healthrun.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velravo.vhs.healthrun.entity.ActionLst;
import velravo.vhs.healthrun.entity.ChartViewKilometer;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.TagLogger;

public class ActionLstDao extends DatabaseHolder{

	/**
	 * Reassigned at the start of every method and closed at its end; because all methods are
	 * synchronized, two calls cannot overwrite it at the same moment.
	 */
	SQLiteDatabase database = null;
	private static ActionLstDao instance;
	private static final TagLogger config = LoggerProvider.getLogger();
	
	private ActionLstDao(Context context) {
		super(context);
	}
	/**
	 * Creates the single instance on the first call; later calls return it and ignore their
	 * context argument. Synchronizing on the class stops two first calls from building two
	 * instances.
	 */
	public static synchronized ActionLstDao getInstance(Context _context){
		if(instance == null){
			instance = new ActionLstDao(_context);
		}
		return instance;
	}
	
	public synchronized int countSince(String member_id, String oldestTime) {
		database = getHelper().getReadableDatabase(); 
		Cursor cursor;
		int num=0;
		
		// Counts the member's rows whose start_time is greater than oldestTime, compared as text.
		// count(*) always yields exactly one row, so reading column 0 right after moveToFirst
		// needs no emptiness check.
		cursor = database.rawQuery("select count(*) as num from action_lst where member_id=? and start_time >? ", new String[]{member_id,oldestTime});		
		
		cursor.moveToFirst();
		num = cursor.getInt(0);
		
		cursor.close(); 
		database.close(); 
    	return num; 		
	}
	public synchronized int sumCalories(String member_id, String start_time, int action_mode) {
		database = getHelper().getReadableDatabase(); 
		Cursor cursor;
		int calorie=0;
		
		// Totals column 7, calorie, over the member's rows after start_time that have the given
		// action_mode, which is bound as its decimal text. Returns 0 when nothing matches.
		cursor = database.query("action_lst", new String[] { "action_id", "member_id", "action_mode", "action_type",
				"test_method", "distance", "seconds", "calorie", "step", "start_time", "score", "upload" }, "member_id = ? and start_time>? and action_mode=?", new String[] { member_id,start_time,""+action_mode }, null, null, null);
		
		// moveToFirst already positions on the first row, so that row is added before the loop and
		// moveToNext then covers the rest.
		if (cursor.moveToFirst()) { 
			calorie += cursor.getInt(7);   
			while (cursor.moveToNext()) { 
				calorie += cursor.getInt(7); 
			}

		}
		
		cursor.close(); 
		database.close(); 
    	return calorie; 	
	}
	/**
	 * Overwrites distance, calorie, step, upload and seconds on every action_type "4" row of the
	 * member whose first ten start_time characters equal day. Returns the number of rows changed;
	 * 0 means none matched, and no row is created in that case.
	 */
	public synchronized int updateActionByDay(String member_id, String day, ActionLst action) {
		int returnvalue = 0;
		database = getHelper().getWritableDatabase();  
	    ContentValues cv = new ContentValues();  
	    cv.put("distance", action.getDistance());   
	    cv.put("calorie", action.getCalorie());   
	    cv.put("step", action.getStep());
	    cv.put("upload", action.getUpload());
	    cv.put("seconds", action.getSeconds());
	    String whereClause = "member_id = ? and action_type = ? and substr(start_time,1,10) = ?";
	    returnvalue = database.update("action_lst", cv, whereClause, new String[] {member_id, "4", day});
	    database.close(); 
	    return returnvalue;
	}
	/**
	 * Returns start_time of the member's first row when sorted by start_time descending as text,
	 * or null when the member has no rows.
	 */
	public synchronized String getLatestStartTime(String member_id) {
		database = getHelper().getReadableDatabase(); 
		Cursor cursor;
		String start_time = null;
		
		cursor = database.query("action_lst", 
				new String[] { "action_id", "member_id", "action_mode", "action_type", "test_method",
								"distance", "seconds", "calorie", "step",  "start_time", "score", "upload" }, 
								"member_id = ?", 
								new String[] { member_id }, null, null,"start_time desc");
		
		if (cursor.moveToFirst()) { 
			start_time = cursor.getString(9); 			
		}

		cursor.close(); 
		database.close(); 
    	return start_time; 	
	}
	/*
	 * member's actions started between startTime and endTime;
	 * isLoadStep selects the step records (action_type 4) or all others
	 */
	public synchronized ArrayList<ActionLst> queryActionsInRange(String member_id, String startTime, String endTime, boolean isLoadStep) {
		database = getHelper().getReadableDatabase(); 
		Cursor cursor;
		String where = "";
		String[] selectionArgs;
		
		// The type filter compares against the text '4', and both range bounds are exclusive.
		if(isLoadStep) {
			where = "member_id=? and start_time > ? and start_time<? and action_type='4' ";
		}else{
			where = "member_id=? and start_time > ? and start_time<? and action_type!='4' ";
		}
		selectionArgs = new String[] { member_id, startTime, endTime };
		cursor = database.query("action_lst", 
				new String[] { "action_id", "member_id", "action_mode", "action_type", "test_method", 
								"distance", "seconds", "calorie",  "step", "start_time", "score", "upload" }, 
								where, 
								selectionArgs, null, null, "start_time desc");
		
		ArrayList<ActionLst> lst = new ArrayList<ActionLst>();
		
        // Reading by position relies on the projection order above: 5 is distance, 9 is start_time
        // and 11 is upload. The list comes back newest first, and it is empty, not null, when
        // nothing matches.
        if (cursor.moveToFirst()) {  
            ActionLst action = new ActionLst();
            
        	action.setAction_id(cursor.getString(0));
            action.setMember_id(cursor.getString(1));
            action.setAction_mode(cursor.getInt(2));  
            action.setAction_type(cursor.getString(3));
            action.setTest_method(cursor.getString(4));
            
            action.setDistance(cursor.getFloat(5));
            action.setSeconds(cursor.getInt(6));
            action.setCalorie(cursor.getInt(7));
            action.setStep(cursor.getInt(8));
            action.setStart_time(cursor.getString(9));
            action.setScore(cursor.getInt(10));
            action.setUpload(cursor.getString(11));
   
            lst.add(action);
            while (cursor.moveToNext()) {
            	action = new ActionLst();
            	 
            	action.setAction_id(cursor.getString(0));
                action.setMember_id(cursor.getString(1));
                action.setAction_mode(cursor.getInt(2));  
                action.setAction_type(cursor.getString(3));
                action.setTest_method(cursor.getString(4));
                
                action.setDistance(cursor.getFloat(5));
                action.setSeconds(cursor.getInt(6));
                action.setCalorie(cursor.getInt(7));
                action.setStep(cursor.getInt(8));

                action.setStart_time(cursor.getString(9));
                action.setScore(cursor.getInt(10));
                action.setUpload(cursor.getString(11));
                
                lst.add(action);
            }
        } 
        
        cursor.close(); 
        database.close(); 
        return lst; 
	}
	
	public synchronized List<ActionLst> listActionsByStep() {
		database = getHelper().getReadableDatabase(); 
		
		// Returns rows of all members whose step equals Integer.MAX_VALUE, passed in its text
		// form, newest first.
		Cursor cursor = database.query("action_lst", 
				new String[] { "action_id", "member_id", "action_mode", "action_type", "test_method", 
								"distance", "seconds", "calorie",  "step", "start_time", "score", "upload" }, 
								"step = ?", 
								new String[] { Integer.MAX_VALUE+"" }, null, null,"start_time desc");
		
		List<ActionLst> lst = new ArrayList<ActionLst>(); 
		
        if (cursor.moveToFirst()) {  
        	
            // The do-while reads the row that moveToFirst landed on and then each following row,
            // creating a new ActionLst for every row so no list entries share an object.
            do{
            	ActionLst action = new ActionLst();
				action.setAction_id(cursor.getString(0));   
	            action.setMember_id(cursor.getString(1));  
	            action.setAction_mode(cursor.getInt(2));  
	            action.setAction_type(cursor.getString(3)); 
	            action.setTest_method(cursor.getString(4));  
	            
	            action.setDistance(cursor.getFloat(5));  
	            action.setSeconds(cursor.getInt(6));  
	            action.setCalorie(cursor.getInt(7));  
	            action.setStep(cursor.getInt(8));  

	            action.setStart_time(cursor.getString(9));   
	            action.setScore(cursor.getInt(10));  
	            action.setUpload(cursor.getString(11)); 
	            
	            lst.add(action); 	
            }while(cursor.moveToNext());
            
		}
		
		cursor.close(); 
		database.close(); 
    	return lst; 	
	}
	
	/**
	 * Sets step and calorie on the row with the given action_id. The two ints are joined into the
	 * SQL text while action_id is bound. Nothing reports whether a row matched.
	 */
	public synchronized void updateStepAndCalorie(String action_id, int step, int calorie) {
		database = getHelper().getWritableDatabase();  
	    database.execSQL("update action_lst set step = " + step + ", calorie = " + calorie +" " + " where action_id = ?", new Object[]{action_id});
	    
	    database.close(); 
	}
	public synchronized void insertAction(ActionLst action) {

		database = getHelper().getWritableDatabase();
		// The insert is committed only if setTransactionSuccessful runs. If execSQL throws, the
		// exception is printed, endTransaction rolls the insert back, and the method still returns
		// normally, so callers cannot tell that the row is missing. The finally block ends the
		// transaction before closing the database.
		database.beginTransaction();
		try{
			database.execSQL("insert into action_lst(action_id, member_id, action_mode, action_type, test_method,distance,seconds,calorie,step,start_time,score,upload)"  
				  + " values(?,?,?,?,?,?,?,?,?,?,?,?)",  
				  new Object[]{action.getAction_id(),action.getMember_id(), action.getAction_mode(), 
							   action.getAction_type(), action.getTest_method(), action.getDistance(), 
							   action.getSeconds(), action.getCalorie(), action.getStep(), action.getStart_time(), 
							   action.getScore(), action.getUpload()});
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{  
			database.endTransaction();
			database.close();  
		} 
		
	}	
	
	/**
	 * Runs the same newest-first query as getLatestStartTime but returns column 0, action_id, or
	 * null when the member has no rows.
	 */
	public synchronized String getLatestActionId(String member_id) {
		database = getHelper().getReadableDatabase(); 
		Cursor cursor;
		String actionid = null;
		
		cursor = database.query("action_lst", 
				new String[] { "action_id", "member_id", "action_mode", "action_type", "test_method",
								"distance", "seconds", "calorie", "step",  "start_time", "score", "upload" }, 
								"member_id = ?", 
								new String[] { member_id }, null, null,"start_time desc");
		
		if (cursor.moveToFirst()) { 
			actionid = cursor.getString(0); 			
		}

		cursor.close(); 
		database.close(); 
    	return actionid; 	
	}
	
	public synchronized ActionLst getAction(String member_id, String action_id) {
		database = getHelper().getReadableDatabase(); 
		Cursor cursor;
		// A fresh ActionLst is returned in every case. When member_id and action_id match no row,
		// its fields keep the ActionLst defaults, so callers must test a field rather than compare
		// with null.
		ActionLst action = new ActionLst();
		
		cursor = database.query("action_lst", 
				new String[] { "action_id", "member_id", "action_mode", "action_type", "test_method",
								"distance", "seconds", "calorie", "step",  "start_time", "score", "upload" }, 
								"member_id=? and action_id = ?", 
								new String[] { member_id,action_id }, null, null,null);
		
		if (cursor.moveToFirst()) { 
			action.setAction_id(cursor.getString(0));    
		    action.setMember_id(cursor.getString(1));  
		    action.setAction_mode(cursor.getInt(2));  
		    action.setAction_type(cursor.getString(3)); 
		    action.setTest_method(cursor.getString(4));  
		    
		    action.setDistance(cursor.getFloat(5));   
		    action.setSeconds(cursor.getInt(6));   
		    action.setCalorie(cursor.getInt(7));  
		    action.setStep(cursor.getInt(8)); 
		    
		    action.setStart_time(cursor.getString(9));  
		    action.setScore(cursor.getInt(10)); 
		    action.setUpload(cursor.getString(11));
		}
		
		cursor.close(); 
		database.close(); 
    	return action; 	
	}
	/**
	 * Collects the action_id of each of the member's rows, with no ordering requested; the list is
	 * empty when there are none.
	 */
	public synchronized ArrayList<String> listActionIds(String member_id) {
		database  = getHelper().getReadableDatabase();
		
		Cursor cursor = database.query("action_lst", 
			new String[] { "action_id", "member_id", "action_mode", "action_type", "test_method",
							"distance", "seconds", "calorie",  "step",  "start_time", "score", "upload" }, 
							"member_id = ?", 
							new String[] { member_id }, null, null, null);
		
		ArrayList<String> actionids = new ArrayList<String>();
		
		if (cursor.moveToFirst()) { 
			actionids.add(cursor.getString(0));
			while (cursor.moveToNext()) { 
				actionids.add(cursor.getString(0));
			}	
		}
		
		cursor.close(); 
		database.close(); 
		return actionids; 
	}
	public synchronized ArrayList<ChartViewKilometer> getDailyDistances(String member_id, String startday) {
		database = getHelper().getReadableDatabase(); 
		Cursor cursor;

		// Sums distance per day for the member within one month. Rows are kept when the first
		// seven start_time characters equal startday, and they are grouped by the first ten. For
		// example, two rows on one day with distances 1.5 and 2.0 give one entry for that day
		// holding 3.5. Days without rows produce no entry, and no ORDER BY is given.
		cursor = database.query("action_lst",
								new String[] { "substr(start_time,1,10) as start_day", "sum(distance) as distance_day" }, 
								"member_id=? and substr(start_time,1,7) = ? ", 
								new String[] { member_id,startday }, "start_day", null, null);
		
		ArrayList<ChartViewKilometer> lstdist = new ArrayList<ChartViewKilometer>();
		
        if (cursor.moveToFirst()) {  
			
        	ChartViewKilometer weekdist = new ChartViewKilometer();
            
			weekdist.setStart_day(cursor.getString(0));  
			weekdist.setDistance_day(cursor.getFloat(1));   
            
			lstdist.add(weekdist); 	
            while (cursor.moveToNext()) { 
            	weekdist = new ChartViewKilometer();
            	
            	weekdist.setStart_day(cursor.getString(0));  
            	weekdist.setDistance_day(cursor.getFloat(1));  
            	
            	lstdist.add(weekdist);
            }
        }
		
		cursor.close(); 
		database.close(); 
		return lstdist; 
	}
	 
	/**
	 * Returns the action_ids of the member's rows whose upload column equals the text "0";
	 * updateUploadStatus is the method here that changes that column.
	 */
	public synchronized ArrayList<String> listUnuploadedActionIds(String member_id) {
		database  = getHelper().getReadableDatabase();
		
		Cursor cursor = database.query("action_lst", 
				new String[] { "action_id", "member_id", "action_mode", "action_type", "test_method",
								"distance", "seconds", "calorie",  "step",  "start_time", "score", "upload" }, 
								"member_id = ? and upload = ?", 
								new String[] { member_id,"0" }, null, null, null);
		
		ArrayList<String> actionids = new ArrayList<String>();
		
		if (cursor.moveToFirst()) { 
			actionids.add(cursor.getString(0));
			while (cursor.moveToNext()) { 
				actionids.add(cursor.getString(0));
			}	
		}
		
		cursor.close(); 
		database.close(); 
		return actionids; 	
	}
	
	/**
	 * Stores status in upload for one action_id; passing "0" makes the row appear again in
	 * listUnuploadedActionIds.
	 */
	public synchronized void updateUploadStatus(String action_id,  String status) {
		database = getHelper().getWritableDatabase();  
	    ContentValues cv = new ContentValues();  
	    cv.put("upload", status);   
	    String whereClause = "action_id = ?";
	    database.update("action_lst", cv, whereClause, new String[] {action_id});
	    database.close(); 
	}
	 
	/**
	 * Looks up the member's action_type "4" row whose first ten start_time characters equal
	 * startDay. When none matches, the returned object is empty rather than null.
	 */
	public synchronized ActionLst getActionOnDay(String member_id, String startDay) {
		database = getHelper().getReadableDatabase(); 
		Cursor cursor;
		ActionLst action = new ActionLst();
		
		cursor = database.query("action_lst", 
				new String[] { "action_id", "member_id", "action_mode", "action_type", "test_method",
								"distance", "seconds", "calorie", "step",  "start_time", "score", "upload" }, 
								"member_id = ? and substr(start_time,1,10) = ? and action_type = ?", 
								new String[] { member_id,startDay,"4" }, null, null, null);
		
		// every row overwrites the same object, so the last row wins
		if (cursor.moveToFirst()) { 
			do{
				action.setAction_id(cursor.getString(0));    
			    action.setMember_id(cursor.getString(1));  
			    action.setAction_mode(cursor.getInt(2));  
			    action.setAction_type(cursor.getString(3)); 
			    action.setTest_method(cursor.getString(4));  
			    
			    action.setDistance(cursor.getFloat(5));   
			    action.setSeconds(cursor.getInt(6));   
			    action.setCalorie(cursor.getInt(7));  
			    action.setStep(cursor.getInt(8)); 
			    
			    action.setStart_time(cursor.getString(9));  
			    action.setScore(cursor.getInt(10)); 
			    action.setUpload(cursor.getString(11));
			}while(cursor.moveToNext());
		}
		
		cursor.close(); 
		database.close(); 
		return action; 
	}

	/**
	 * Takes the member's row with the most seconds and returns {seconds as text, its start_time};
	 * with no rows the result is {"0", ""}.
	 */
	public synchronized String[] getMaxSecondsRecord(String member_id) {
		database = getHelper().getReadableDatabase(); 
		Cursor cursor;
		String duration = "0";
		String start_time_max_val = "";
		
		cursor = database.query("action_lst",
				new String[] { "action_id", "member_id", "action_mode", 
									"action_type", "test_method","distance", 
									"seconds", "calorie", "step",  "start_time", "score", "upload" }, 
									"member_id = ?", 
									new String[] {member_id}, null, null, "seconds desc");
		
		
		if (cursor.moveToFirst()) {  
			duration=cursor.getInt(6)+"";
			start_time_max_val=cursor.getString(9);
		}
		
		String[] rtn= {duration,start_time_max_val};
		
		cursor.close(); 
		database.close(); 
		return rtn; 
	}
	
	public synchronized ArrayList<ActionLst> listRecentNonTodayActions(String member_id, String memberInfo) {
		database = getHelper().getReadableDatabase();
		 
		// Today is formatted as year-month-day so it can be compared with the first ten characters
		// of start_time, which leaves today's rows out.
		SimpleDateFormat simpleDateFormate = new SimpleDateFormat("yyy-MM-dd");
		String today = simpleDateFormate.format(new Date()); 
		Cursor cursor;
	    
		// The last argument is the SQL limit "0,10": after sorting newest first, skip none and
		// take at most ten.
		cursor =database.query("action_lst", 
				new String[] { "action_id", "member_id", "action_mode", "action_type", "test_method", 
								"distance", "seconds", "calorie",  "step",  "start_time", "score", "upload" }, 
								"member_id = ?  and action_type = ? and substr(start_time,1,10) != ? ", 
								new String[] { member_id,"4",today }, null, null, "start_time desc","0,10");
		
		ArrayList<ActionLst> lstaction = new ArrayList<ActionLst>();
		
        if (cursor.moveToFirst()) {  
			do{
				ActionLst action = new ActionLst();
				action.setAction_id(cursor.getString(0));   
	    	    action.setMember_id(cursor.getString(1));  
		        action.setAction_mode(cursor.getInt(2));  
		        action.setAction_type(cursor.getString(3)); 
		        action.setTest_method(cursor.getString(4));  
                
		        action.setDistance(cursor.getFloat(5));   
		        action.setSeconds(cursor.getInt(6));   
		        action.setCalorie(cursor.getInt(7));  
		        action.setStep(cursor.getInt(8)); 
		        
		        action.setStart_time(cursor.getString(9));  
		        action.setScore(cursor.getInt(10)); 
		        action.setUpload(cursor.getString(11)); 
                
		        lstaction.add(action); 	
             }while(cursor.moveToNext());
        }
		
		cursor.close(); 
		database.close(); 
		return lstaction; 
	}
	/**
	 * Returns {largest distance as text, its start_time}. Java turns the float into text, so 3.5
	 * gives "3.5" and no rows give {"0.0", ""}.
	 */
	public synchronized String[] getMaxDistanceRecord(String member_id) {
		database = getHelper().getReadableDatabase(); 
		Cursor cursor;
		float distance_max_val = 0;
		String start_time_max_val = "";
		
		cursor = database.query("action_lst",
								new String[] { "action_id", "member_id", "action_mode",
												"action_type", "test_method","distance", 
												"seconds", "calorie", "step",  
												"start_time", "score", "upload" }, 
								"member_id = ?", 
								new String[] { member_id }, null, null, "distance desc");
		
		if (cursor.moveToFirst()) {  
			distance_max_val = cursor.getFloat(5);   
			start_time_max_val=cursor.getString(9);
		}
		
		String[] rtn= {distance_max_val+"",start_time_max_val};
		
		cursor.close(); 
		database.close(); 
		return rtn; 
	}
	/**
	 * Runs the same descending distance query as getMaxDistanceRecord but returns only the float,
	 * which is 0 when the member has no rows.
	 */
	public synchronized float getMaxDistance(String member_id) {
		database = getHelper().getReadableDatabase(); 
		Cursor cursor;
		float distance_max_val = 0;

		cursor = database.query("action_lst",
								new String[] { "action_id", "member_id", "action_mode",
												"action_type", "test_method","distance", 
												"seconds", "calorie", "step",  
												"start_time", "score", "upload" }, 
								"member_id = ?", 
								new String[] { member_id }, null, null, "distance desc");
		
		if (cursor.moveToFirst()) {  
			distance_max_val = cursor.getFloat(5);    
		}

		cursor.close(); 
		database.close(); 
    	return distance_max_val; 
	}
	
	/**
	 * Returns {highest calorie as text, its start_time}, or {"0", ""} when the member has no rows.
	 */
	public synchronized String[] getMaxCalorieRecord(String member_id) {
		database = getHelper().getReadableDatabase(); 
		Cursor cursor;
		String calorie_max_val = "0";
		String start_time_max_val = "";
		
		cursor = database.query("action_lst",
				new String[] { "action_id", "member_id", "action_mode", 
								"action_type", "test_method","distance", 
								"seconds", "calorie", "step",  
								"start_time", "score", "upload" }, 
				"member_id = ?", 
				new String[] { member_id }, null, null, "calorie desc");
		
		if (cursor.moveToFirst()) {  
			calorie_max_val = cursor.getInt(7)+"";   
			start_time_max_val = cursor.getString(9);
		}

		String[] rtn={calorie_max_val,start_time_max_val};
		
		cursor.close(); 
		database.close(); 
    	return rtn; 
	}
	public synchronized String[] getBestSpeedRecord(String member_id) {
		database = getHelper().getReadableDatabase(); 
		Cursor cursor;
		float best_speed = 0;
		String start_time_max_speed = "";

		// The computed speed column shifts every later index by one, so in this cursor calorie is
		// 8 and start_time is 10. SQLite sorts on distance/seconds, and rows with seconds 0 give
		// NULL, which SQLite places last in a descending sort.
		cursor = database.query("action_lst",
				new String[] { "action_id", "member_id", "action_mode", "action_type", "test_method",
								"distance", "seconds", "(distance/seconds) as speed", "calorie", "step",
								"start_time", "score", "upload" }, 
				"member_id = ?", 
				new String[] { member_id }, null, null, "speed desc");
		
		if (cursor.moveToFirst()) {
			float distance = cursor.getFloat(5);
			int seconds = cursor.getInt(6);
			// distance per hour, rounded to two decimals
			if (seconds > 0) {
				// Worked example: distance 4.2 over 1500 seconds gives 4.2 * 3600 / 1500 = 10.08,
				// which stays 10.08 after rounding half up.
				best_speed = new BigDecimal(distance * 3600.0F / seconds).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			}
			start_time_max_speed = cursor.getString(10); 
		}
		
		// With no rows, or a top row that has seconds 0, the speed text stays "0.0".
		String[] rtn = {best_speed+"",start_time_max_speed};
		
		cursor.close(); 
		database.close(); 
    	return rtn; 
	}
	/**
	 * Returns the member's newest row whose action_type is not "4", or an empty ActionLst when
	 * there is none.
	 */
	public synchronized ActionLst getLatestNonTestAction(String member_id) {
		database = getHelper().getReadableDatabase(); 
		Cursor cursor;
		ActionLst action = new ActionLst();

    	cursor = database.query("action_lst", 
				new String[] { "action_id", "member_id", "action_mode", "action_type", "test_method",
								"distance", "seconds", "calorie", "step",  "start_time", "score", "upload" }, 
								"member_id=? and action_type!=? ", 
								new String[] { member_id,"4" }, null, null,"start_time desc");
		
		if (cursor.moveToFirst()) { 
			action.setAction_id(cursor.getString(0));    
		    action.setMember_id(cursor.getString(1));  
		    action.setAction_mode(cursor.getInt(2));  
		    action.setAction_type(cursor.getString(3)); 
		    action.setTest_method(cursor.getString(4));  
		    
		    action.setDistance(cursor.getFloat(5));   
		    action.setSeconds(cursor.getInt(6));   
		    action.setCalorie(cursor.getInt(7));  
		    action.setStep(cursor.getInt(8)); 
		    
		    action.setStart_time(cursor.getString(9));  
		    action.setScore(cursor.getInt(10)); 
		    action.setUpload(cursor.getString(11));
		}

		cursor.close(); 
		database.close(); 
    	return action; 	
	}
	public synchronized int countActions(String member_id) {
		database = getHelper().getReadableDatabase();  
		Cursor cursor;
		
		int num=0;
		
		// Counts every row of the member, of any action_type.
		cursor = database.rawQuery("select count(*) as num from action_lst where member_id = ?", new String[]{member_id});		
	  	
		cursor.moveToFirst();
		num = cursor.getInt(0);
		
		cursor.close(); 
		database.close(); 
    	return num; 
	}
	/**
	 * Returns up to ten of the member's action_type "4" rows, newest first. Unlike
	 * listRecentNonTodayActions, it includes today's rows.
	 */
	public synchronized List<ActionLst> listRecentTestActions(String member_id){
		database = getHelper().getReadableDatabase();
		
		Cursor cursor = database.query("action_lst", 
				new String[] { "action_id", "member_id", "action_mode", "action_type", "test_method", 
								"distance", "seconds", "calorie",  "step",  "start_time", "score", "upload" }, 
								"action_type = ? and member_id = ?", 
								new String[] { "4",member_id }, null, null, "start_time desc","0,10");
		
		List<ActionLst> lstaction = new ArrayList<ActionLst>(); 
		
        if (cursor.moveToFirst()) {  
			do{
				ActionLst action = new ActionLst();
				action.setAction_id(cursor.getString(0));   
	    	    action.setMember_id(cursor.getString(1));  
		        action.setAction_mode(cursor.getInt(2));  
		        action.setAction_type(cursor.getString(3)); 
		        action.setTest_method(cursor.getString(4));  
                
		        action.setDistance(cursor.getFloat(5));   
		        action.setSeconds(cursor.getInt(6));   
		        action.setCalorie(cursor.getInt(7));  
		        action.setStep(cursor.getInt(8)); 
		        
		        action.setStart_time(cursor.getString(9));  
		        action.setScore(cursor.getInt(10)); 
		        action.setUpload(cursor.getString(11)); 
                
                lstaction.add(action); 	
             }while(cursor.moveToNext());
        }
		
		cursor.close(); 
		database.close(); 
		return lstaction; 	
	}
	public synchronized void deleteInvalidActions(String member_id) {
		database=getHelper().getWritableDatabase();  
	 
	 	// The first bound value is matched against action_id together with action_type "4". The
	 	// distance condition sits outside the parentheses, so any row of any member with distance
	 	// below 0.01 is deleted as well.
	 	database.delete("action_lst", "(action_id = ? and action_type = ?) or distance <0.01 ", new String[]{member_id,"4"});
	 	database.close();
	 
	}

}
