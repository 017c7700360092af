/*
 * Base for the DAO singletons: each instance builds its own HealthRunDbHelper from the given
 * context and hands it out through getHelper.
 */
package velravo.vhs.healthrun.dao;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHolder {
	public SQLiteOpenHelper helper;

	public DatabaseHolder(Context context) {

		helper = new HealthRunDbHelper(context);
	}

	public SQLiteOpenHelper getHelper() {
		return helper;
	}
}
