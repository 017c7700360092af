/*
 * Reads and writes the per-record step rows of an action in the action_step table.
 * listStepsByAction maps each row into a MixedCounter by position: action_id to text1, record_no
 * to count, record_time to text3 and step to level. insertSteps writes the same four fields back
 * in that order, so the two methods must change together. Both methods open the database into the
 * shared field and close it before returning.
 */
package velravo.vhs.healthrun.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import velravo.vhs.healthrun.entity.MixedCounter;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.TagLogger;

/**
 * Singleton DAO over the action_step table. It is a separate instance from ActionLstDao, so the two
 * do not share a lock or a database field.
 */
public class ActionStepDao extends DatabaseHolder{
	
	SQLiteDatabase database = null;
	private static ActionStepDao instance;
	private static final TagLogger config = LoggerProvider.getLogger(); 
	
	private ActionStepDao(Context context) {
		super(context);
	}
	public static synchronized ActionStepDao getInstance(Context _context){
		if(instance == null){
			instance = new ActionStepDao(_context);
		}
		return instance;
	}
	
	/*
	 * Query the step records of an action,
	 * ordered by record number
	 */
	public synchronized ArrayList<MixedCounter> listStepsByAction(String action_id){
		// Returns the rows of one action in ascending record_no order, or an empty list when the
		// action has none.
		database = getHelper().getReadableDatabase();
		
		Cursor cursor = database.query("action_step", 
					new String[] { "action_id", "record_no", "record_time", "step" }, 
					"action_id = ?",
					new String[] { action_id }, null, null, "record_no asc");

		ArrayList<MixedCounter> stepArray = new ArrayList<MixedCounter>();

		// The row under the cursor after moveToFirst is mapped first; the loop then maps each
		// later row into a new MixedCounter.
		if (cursor.moveToFirst()) {
			
			MixedCounter segdetail = null;

			segdetail = new MixedCounter();
			
			segdetail.setText1(cursor.getString(0));  
			segdetail.setCount(cursor.getInt(1)); 
			segdetail.setText3(cursor.getString(2)); 
			segdetail.setLevel(cursor.getInt(3)); 
			
			stepArray.add(segdetail);
			
			while (cursor.moveToNext()) {
				segdetail = new MixedCounter();
				
				segdetail.setText1(cursor.getString(0));  
				segdetail.setCount(cursor.getInt(1)); 
				segdetail.setText3(cursor.getString(2)); 
				segdetail.setLevel(cursor.getInt(3)); 
				
				stepArray.add(segdetail);
			}
		}

		cursor.close();
		database.close();
		return stepArray;
	}
	
	public synchronized void insertSteps(ArrayList<MixedCounter> segmentStep) {
		database = getHelper().getWritableDatabase();
		database.beginTransaction();
		try{ 
			// All rows go in one transaction. If any insert throws, the exception is printed and
			// endTransaction rolls back every row written so far, so either the whole list is
			// stored or none of it. An empty list stores nothing, and a null list fails on size()
			// and is handled the same way.
			for(int i = 0; i < segmentStep.size(); i++){
				database.execSQL("insert into action_step(action_id, record_no, record_time, step) values(?,?,?,?)",  
					  new Object[]{segmentStep.get(i).getText1(),segmentStep.get(i).getCount(), segmentStep.get(i).getText3(),segmentStep.get(i).getLevel()});
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{ 
			database.endTransaction();
			database.close();
		}
		
	}
	
	
}
