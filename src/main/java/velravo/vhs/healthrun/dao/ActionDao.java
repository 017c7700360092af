/*
 * Stores and reads GPS track points for an action in the action_detail table through one shared
 * instance that is created on first use. Each public method is synchronized on that instance. It
 * opens the database, keeps it in the shared db field and closes it before returning, so calls
 * never overlap on that field. Both save methods write the same five columns that getDetails reads
 * back in record_no order.
 */
package velravo.vhs.healthrun.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import velravo.vhs.healthrun.entity.GpsPoint;
import velravo.vhs.healthrun.entity.MixedRecord;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.TagLogger;

public class ActionDao  extends DatabaseHolder {
	private static final TagLogger repository = LoggerProvider.getLogger();
	SQLiteDatabase db = null;
    private static ActionDao instance;
    private ActionDao(Context context){
        super(context);
    }

    /**
     * The Context from the first call builds the instance, and contexts passed later are ignored.
     */
    public static synchronized ActionDao getInstance(Context context){
        if(instance==null){
            instance = new ActionDao(context);
        }
        return instance;
    }

    public synchronized ArrayList<MixedRecord> getDetails(String actionId){
        ArrayList<MixedRecord> records = new ArrayList<MixedRecord>();
        db = getHelper().getReadableDatabase();
        Cursor cursor = db.query("action_detail",
                new String[] { "action_id", "record_no", "record_time","lon", "lat" },
				"action_id = ?", new String[]{actionId}, null, null,
				"record_no asc");
		// Rows map by column position: action_id goes to text1, record_no to count, record_time to
		// text3, lon to value1 and lat to value2; no rows gives an empty list.
		int count = cursor.getCount();
		cursor.moveToFirst();
		for (int i=0; i<count; i++) {
			MixedRecord record = new MixedRecord();
			record.setText1(cursor.getString(0));
			record.setCount(cursor.getInt(1));
			record.setText3(cursor.getString(2));
			record.setValue1(cursor.getDouble(3));
			record.setValue2(cursor.getDouble(4));
            records.add(record);
			cursor.moveToNext();
		}
        cursor.close();
		db.close();
        return records;
    }

    public synchronized void saveTrack(String actionId, ArrayList<GpsPoint> records){
        db = getHelper().getWritableDatabase();
        db.beginTransaction();
        try{
            for(int i=0; i<records.size(); i++){
                // record_no comes from the list position starting at 1, so the list order becomes
                // the order that getDetails reads back.
                db.execSQL("insert into action_detail(action_id, record_no, record_time, lon, lat) values(?,?,?,?,?)",
                        new Object[]{actionId, i+1, records.get(i).getTime(), records.get(i).getLon(), records.get(i).getLat()});
            }
            db.setTransactionSuccessful();
        }catch(Exception e){
            // The exception is only printed; because the transaction was never marked successful,
            // endTransaction rolls back every row of this call and the caller gets no signal.
            e.printStackTrace();
        }finally{
            db.endTransaction();
            db.close();
        }
    }

    public synchronized void saveDetails(ArrayList<MixedRecord> details){
        db = getHelper().getWritableDatabase();
        db.beginTransaction();
        try{
            for(int i=0; i<details.size(); i++){
                db.execSQL("insert into action_detail(action_id, record_no, record_time, lon, lat) values(?,?,?,?,?)",
                        new Object[]{details.get(i).getText1(), details.get(i).getCount(), details.get(i).getText3(),
                                details.get(i).getValue1(), details.get(i).getValue2()});
            }
            db.setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();
            // Unlike saveTrack, this method rethrows the failure wrapped in a RuntimeException,
            // after the finally block has rolled back and closed the database.
            throw new RuntimeException(e);
        }finally{
            db.endTransaction();
            db.close();
        }
    }
}
