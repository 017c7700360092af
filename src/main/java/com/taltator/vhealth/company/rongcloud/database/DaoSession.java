/*
 * Wires the single UserInfosDao to a database. The constructor gives its DaoConfig a session-wide
 * identity scope, so entities loaded by key in this session are cached and reused. It then
 * registers the DAO for the UserInfos entity.
 */
package com.taltator.vhealth.company.rongcloud.database;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 融云用户缓存的 DAO 会话
 */
public class DaoSession extends AbstractDaoSession {

	private final UserInfosDao userInfosDao;

	public DaoSession(Database db) {
		super(db);
		DaoConfig userInfosDaoConfig = new DaoConfig(db, UserInfosDao.class);
		userInfosDaoConfig.initIdentityScope(IdentityScopeType.Session);
		userInfosDao = new UserInfosDao(userInfosDaoConfig, this);
		registerDao(UserInfos.class, userInfosDao);
	}

	public UserInfosDao getUserInfosDao() {
		return userInfosDao;
	}
}
