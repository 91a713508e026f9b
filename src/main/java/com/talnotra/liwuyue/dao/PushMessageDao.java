/*
 * Maps PushMessage to the PUSH_MESSAGE table through greenDAO. It creates and drops the table,
 * binds an entity's fields into insert and update statements, and reads rows back into new or
 * existing entities. Column order is the same in Properties, the CREATE statement, the 1-based
 * bind positions and the 0-based cursor offsets, so adding a field means changing all four
 * together.
 */
package com.talnotra.liwuyue.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PUSH_MESSAGE" (hand-written in the form of greenDAO's generator output).
 */
public class PushMessageDao extends AbstractDao<PushMessage, Long> {

	public static final String TABLENAME = "PUSH_MESSAGE";

	/**
	 * Properties of entity PushMessage, for QueryBuilder.
	 */
	public static class Properties {
		/**
		 * Ordinal 0 is the primary key, mapped to the _id column.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property MsgKey = new Property(1, String.class, "msgKey", false, "MSG_KEY");
		public final static Property Status = new Property(2, String.class, "status", false, "STATUS");
		public final static Property ReceiveTime = new Property(3, java.util.Date.class, "receiveTime", false, "RECEIVE_TIME");
		public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
	};

	public PushMessageDao(DaoConfig config) {
		super(config);
	}

	public PushMessageDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// _id declared as INTEGER PRIMARY KEY is SQLite's rowid, so a row inserted without an id
		// gets the next rowid.
		db.execSQL("CREATE TABLE " + constraint + "\"PUSH_MESSAGE\" (" + //
				"\"_id\" INTEGER PRIMARY KEY ," + // 0: id
				"\"MSG_KEY\" TEXT," + // 1: msgKey
				"\"STATUS\" TEXT," + // 2: status
				"\"RECEIVE_TIME\" INTEGER," + // 3: receiveTime
				"\"DESCRIPTION\" TEXT);"); // 4: description
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUSH_MESSAGE\"");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, PushMessage entity) {
		// Clears values left from the previous entity, so a null field is written as NULL.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			// Bind positions are 1-based: _id is 1 and DESCRIPTION is 5.
			stmt.bindLong(1, id);
		}
		String msgKey = entity.getMsgKey();
		if (msgKey != null) {
			stmt.bindString(2, msgKey);
		}
		String status = entity.getStatus();
		if (status != null) {
			stmt.bindString(3, status);
		}
		java.util.Date receiveTime = entity.getReceiveTime();
		if (receiveTime != null) {
			// Dates are stored as epoch milliseconds and read back with new Date(long).
			stmt.bindLong(4, receiveTime.getTime());
		}
		String description = entity.getDescription();
		if (description != null) {
			stmt.bindString(5, description);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset is where this entity's columns start in the cursor; it is 0 for a plain query.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public PushMessage readEntity(Cursor cursor, int offset) {
		PushMessage entity = new PushMessage( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // msgKey
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // status
				cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // receiveTime
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // description
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, PushMessage entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setMsgKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setReceiveTime(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
		entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
	}

	@Override
	protected Long updateKeyAfterInsert(PushMessage entity, long rowId) {
		// Writes the assigned rowid back into the entity, so the entity has its id after insert.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(PushMessage entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
