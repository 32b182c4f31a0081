/*
 * Transaction scope: mark success, end, and read settings and event rows.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface TransactionSession {

	void markSuccessful();

	void end();

	String getString(String key);

	List<JSONObject> getRows();

	int getCount();

	JSONObject getLatestEvent();

}
