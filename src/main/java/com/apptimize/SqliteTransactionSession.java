/*
 * Wraps one SQLite transaction opened in the constructor; reads go through the owner using this
 * transaction's database. Call markSuccessful before end to commit, since end without it rolls
 * back. After end the database field is null, so each session is single-use.
 */
package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONObject;

public class SqliteTransactionSession implements TransactionSession {

	final EventDatabase owner;
	protected SQLiteDatabase database;

	public SqliteTransactionSession(EventDatabase owner) {
		this.owner = owner;
		this.database = owner.openDatabase();
		this.database.beginTransaction();
	}

	@Override
	public void markSuccessful() {
		database.setTransactionSuccessful();
	}

	@Override
	public void end() {
		try {
			database.endTransaction();
		} finally {
			database = null;
		}
	}

	@Override
	public String getString(String key) {
		return owner.loadSetting(database, key);
	}

	@Override
	public List<JSONObject> getRows() {
		return owner.loadEvents(database);
	}

	@Override
	public int getCount() {
		return owner.countEvents(database);
	}

	@Override
	public JSONObject getLatestEvent() {
		return owner.loadLatestEvent(database);
	}

}
