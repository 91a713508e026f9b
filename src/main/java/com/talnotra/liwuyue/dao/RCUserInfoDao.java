/*
 * Maps RCUserInfo objects to rows of the RCUSER_INFO SQLite table for greenDAO. createTable and
 * dropTable manage the schema. bindValues writes an entity's fields into a prepared statement, and
 * readKey and the two readEntity methods read a cursor row back. Column order is fixed across all
 * of them: property ordinal n is SQL column n, bind index n + 1 and cursor column offset + n.
 * After an insert, updateKeyAfterInsert copies the new row id into the entity.
 */
package com.talnotra.liwuyue.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "RCUSER_INFO" (hand-written in the form of greenDAO's generator output).
 */
public class RCUserInfoDao extends AbstractDao<RCUserInfo, Long> {

	public static final String TABLENAME = "RCUSER_INFO";

	/**
	 * Properties of entity RCUserInfo, for QueryBuilder.
	 */
	public static class Properties {
		/**
		 * Ordinals here must match the column order in createTable and the indexes used when
		 * binding and reading; _id is the primary key.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
		public final static Property UserName = new Property(2, String.class, "userName", false, "USER_NAME");
		public final static Property PortraitUri = new Property(3, String.class, "portraitUri", false, "PORTRAIT_URI");
		public final static Property Status = new Property(4, String.class, "status", false, "STATUS");
		/**
		 * Stored as an INTEGER of epoch milliseconds, not as text.
		 */
		public final static Property InsertTime = new Property(5, java.util.Date.class, "insertTime", false, "INSERT_TIME");
	};

	public RCUserInfoDao(DaoConfig config) {
		super(config);
	}

	public RCUserInfoDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so calling it when
		// the table exists does not fail.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"RCUSER_INFO\" (" + //
				"\"_id\" INTEGER PRIMARY KEY ," + // 0: id
				"\"USER_ID\" TEXT," + // 1: userId
				"\"USER_NAME\" TEXT," + // 2: userName
				"\"PORTRAIT_URI\" TEXT," + // 3: portraitUri
				"\"STATUS\" TEXT," + // 4: status
				"\"INSERT_TIME\" INTEGER);"); // 5: insertTime
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RCUSER_INFO\"");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, RCUserInfo entity) {
		// The statement is reused across entities; clearing first makes every field skipped below
		// bind as NULL instead of keeping the previous entity's value.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			// A null id leaves _id NULL, so SQLite assigns the next row id itself.
			stmt.bindLong(1, id);
		}
		String userId = entity.getUserId();
		if (userId != null) {
			stmt.bindString(2, userId);
		}
		String userName = entity.getUserName();
		if (userName != null) {
			stmt.bindString(3, userName);
		}
		String portraitUri = entity.getPortraitUri();
		if (portraitUri != null) {
			stmt.bindString(4, portraitUri);
		}
		String status = entity.getStatus();
		if (status != null) {
			stmt.bindString(5, status);
		}
		java.util.Date insertTime = entity.getInsertTime();
		if (insertTime != null) {
			stmt.bindLong(6, insertTime.getTime());
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public RCUserInfo readEntity(Cursor cursor, int offset) {
		// offset is where this entity's columns start in the cursor; each column is null-checked
		// because getLong would turn NULL into 0.
		RCUserInfo entity = new RCUserInfo( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userName
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // portraitUri
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // status
				cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)) // insertTime
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, RCUserInfo entity, int offset) {
		// Fills an existing object in place instead of creating one, and every field is
		// overwritten, with null where the column is NULL.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setPortraitUri(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setInsertTime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
	}

	@Override
	protected Long updateKeyAfterInsert(RCUserInfo entity, long rowId) {
		// rowId is the id SQLite gave the inserted row; writing it back keeps the object in step
		// with its row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(RCUserInfo entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
