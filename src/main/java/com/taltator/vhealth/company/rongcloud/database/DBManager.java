/*
 * Lazily creates one process-wide DaoSession over a writable database file. getInstance builds it
 * on the first call using the application context. The helper creates the USER_INFOS table only
 * when the version 1 database file is first created.
 */
package com.taltator.vhealth.company.rongcloud.database;

import android.content.Context;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * 融云用户缓存数据库（单例）
 */
public class DBManager {
	private static final String DB_NAME = "rongcloud_userinfos.db";
	private static final int DB_VERSION = 1;
	private static DBManager instance;
	private DaoSession daoSession;

	private DBManager(Context context) {
		// Using the application context keeps the singleton from holding on to an Activity passed
		// in by the first caller.
		OpenHelper helper = new OpenHelper(context.getApplicationContext());
		daoSession = new DaoSession(helper.getWritableDb());
	}

	public static synchronized DBManager getInstance(Context context) {
		if (instance == null) {
			instance = new DBManager(context);
		}
		return instance;
	}

	public DaoSession getDaoSession() {
		return daoSession;
	}

	private static class OpenHelper extends DatabaseOpenHelper {
		OpenHelper(Context context) {
			super(context, DB_NAME, DB_VERSION);
		}

		@Override
		public void onCreate(Database db) {
			// onCreate runs only for a database that does not exist yet, so the table cannot
			// already be present and IF NOT EXISTS is not added.
			UserInfosDao.createTable(db, false);
		}
	}
}
