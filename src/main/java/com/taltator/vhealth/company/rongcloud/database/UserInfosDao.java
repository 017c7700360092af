/*
 * Maps UserInfos rows for greenDAO. createTable defines four TEXT columns, bindValues writes the
 * fields in column order, and readEntity reads them back from a cursor offset. The key methods
 * treat the userid string as the primary key, so rows are found, updated and deleted by userid
 * rather than by rowid.
 */
package com.taltator.vhealth.company.rongcloud.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 表 USER_INFOS 的 DAO，主键为 userid
 */
public class UserInfosDao extends AbstractDao<UserInfos, String> {

	public static final String TABLENAME = "USER_INFOS";

	/**
	 * 实体属性与表字段
	 */
	public static class Properties {
		/**
		 * Ordinals 0–3 must match both the column order in createTable and the index order used in
		 * bindValues and readEntity.
		 */
		public final static Property Userid = new Property(0, String.class, "userid", true, "USERID");
		public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
		public final static Property Portrait = new Property(2, String.class, "portrait", false, "PORTRAIT");
		public final static Property Status = new Property(3, String.class, "status", false, "STATUS");
	}

	public UserInfosDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** 建表 */
	public static void createTable(Database db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"USER_INFOS\" (" + "\"USERID\" TEXT PRIMARY KEY NOT NULL ,"
				+ "\"USERNAME\" TEXT," + "\"PORTRAIT\" TEXT," + "\"STATUS\" TEXT);");
	}

	@Override
	protected void bindValues(DatabaseStatement stmt, UserInfos entity) {
		// Null fields are skipped rather than bound, so clearing first is what makes them SQL
		// NULL. Without it, a reused statement would keep the previous entity's value in that
		// slot.
		stmt.clearBindings();
		String[] values = { entity.getUserid(), entity.getUsername(), entity.getPortrait(), entity.getStatus() };
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				// Statement parameters are 1-based, so array index 0 (userid) binds to parameter
				// 1.
				stmt.bindString(i + 1, values[i]);
			}
		}
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, UserInfos entity) {
		// Wraps the raw SQLite statement so both overloads share one binding path.
		bindValues(new StandardDatabaseStatement(stmt), entity);
	}

	@Override
	protected String readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset) ? null : cursor.getString(offset);
	}

	@Override
	protected UserInfos readEntity(Cursor cursor, int offset) {
		UserInfos entity = new UserInfos();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	protected void readEntity(Cursor cursor, UserInfos entity, int offset) {
		// Columns are read from offset through offset+3. The offset lets this entity sit inside a
		// wider row, such as a join.
		entity.setUserid(cursor.isNull(offset) ? null : cursor.getString(offset));
		entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setPortrait(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
	}

	@Override
	protected String updateKeyAfterInsert(UserInfos entity, long rowId) {
		// With a text key, the SQLite rowid is ignored; the key is the userid already stored on
		// the entity.
		return entity.getUserid();
	}

	@Override
	protected String getKey(UserInfos entity) {
		return entity != null ? entity.getUserid() : null;
	}

	@Override
	protected boolean hasKey(UserInfos entity) {
		// Requires a non-null entity. An entity whose userid is null counts as having no key.
		return entity.getUserid() != null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Allows update calls, which match the row by userid.
		return true;
	}
}
