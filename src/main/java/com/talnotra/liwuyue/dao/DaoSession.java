/*
 * Builds one RCUserInfoDao and one PushMessageDao from the master's configs and registers each
 * under its entity class. Each config is cloned first and given its own identity scope, so entity
 * caches are not shared between sessions.
 */
package com.talnotra.liwuyue.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the DAOs of one session (hand-written in the form of greenDAO's generator output).
 */
public class DaoSession extends AbstractDaoSession {

	private final DaoConfig rCUserInfoDaoConfig;
	private final DaoConfig pushMessageDaoConfig;

	private final RCUserInfoDao rCUserInfoDao;
	private final PushMessageDao pushMessageDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// get returns null for a DAO that DaoMaster did not register, so the DaoMaster constructor
		// must register every DAO built here.
		rCUserInfoDaoConfig = daoConfigMap.get(RCUserInfoDao.class).clone();
		rCUserInfoDaoConfig.initIdentityScope(type);

		pushMessageDaoConfig = daoConfigMap.get(PushMessageDao.class).clone();
		pushMessageDaoConfig.initIdentityScope(type);

		rCUserInfoDao = new RCUserInfoDao(rCUserInfoDaoConfig, this);
		pushMessageDao = new PushMessageDao(pushMessageDaoConfig, this);

		// Lets the session's generic insert, load and delete methods find the DAO by entity class.
		registerDao(RCUserInfo.class, rCUserInfoDao);
		registerDao(PushMessage.class, pushMessageDao);
	}

	public RCUserInfoDao getRCUserInfoDao() {
		return rCUserInfoDao;
	}

	public PushMessageDao getPushMessageDao() {
		return pushMessageDao;
	}
}
