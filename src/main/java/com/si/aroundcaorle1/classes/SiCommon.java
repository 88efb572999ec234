/*
 * Turns SQL query results into plain string maps, and writes rows from parallel arrays of names
 * and values. No connection is held between calls, so callers may create an instance per query.
 */
package com.si.aroundcaorle1.classes;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Small helper over the local SQLite database file directory + dbName. Every call opens the
 * file, does its work and closes it again.
 */
public class SiCommon {

	String sDatabasePath;

	public SiCommon(String directory, String dbName) {
		// Plain concatenation, so the directory must end with a path separator.
		sDatabasePath = directory + dbName;
	}

	private SQLiteDatabase openDatabase() {
		// Creates an empty database file when none exists at the path.
		return SQLiteDatabase.openOrCreateDatabase(sDatabasePath, null);
	}

	/**
	 * One map per row, keyed by column name or alias; SQL NULL comes back as "". aArgs are bound
	 * to the query's ? placeholders.
	 */
	public List<HashMap<String, String>> getList(String sQuery, String... aArgs) {
		List<HashMap<String, String>> aRecords = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = openDatabase();
		try {
			Cursor cursor = db.rawQuery(sQuery, aArgs);
			// Columns are read by index, so duplicate names in a result keep only the last value
			// in the map.
			String[] aColumnNames = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				HashMap<String, String> hRecord = new HashMap<String, String>();
				for (int nColumnIndex = 0; nColumnIndex < aColumnNames.length; nColumnIndex++) {
					// getString returns every type as text, so numbers come back as strings such
					// as "0".
					String sValue = cursor.getString(nColumnIndex);
					hRecord.put(aColumnNames[nColumnIndex], sValue == null ? "" : sValue);
				}
				aRecords.add(hRecord);
			}
			cursor.close();
		} finally {
			// Runs even if the query throws.
			db.close();
		}
		return aRecords;
	}

	/**
	 * Inserts one row, replacing the row that has the same key; columns not named keep their
	 * default.
	 */
	public long saveRecord(String sTableName, String[] aFieldNames, String[] aFieldValues) {
		SQLiteDatabase db = openDatabase();
		try {
			// Returns the new row id, or -1 when the insert fails.
			return db.insertWithOnConflict(sTableName, null, toContentValues(aFieldNames, aFieldValues), SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			db.close();
		}
	}

	/**
	 * sCondition is appended after a WHERE that always holds, so it starts with AND.
	 */
	public int updateRecord(String sTableName, String[] aFieldNames, String[] aFieldValues, String sCondition) {
		SQLiteDatabase db = openDatabase();
		try {
			// The condition is concatenated with no arguments: " AND id = 5" gives "1 = 1  AND id
			// = 5". An empty condition updates every row. The return value is the number of rows
			// changed.
			return db.update(sTableName, toContentValues(aFieldNames, aFieldValues), "1 = 1 " + sCondition, null);
		} finally {
			db.close();
		}
	}

	/**
	 * sWhere is appended as given, with its WHERE.
	 */
	public void deleteRecordById(String sTableName, String sWhere) {
		SQLiteDatabase db = openDatabase();
		try {
			// sWhere must begin with a space, as in " WHERE id = 5"; an empty string deletes every
			// row.
			db.execSQL("DELETE FROM " + sTableName + sWhere);
		} finally {
			db.close();
		}
	}

	private ContentValues toContentValues(String[] aFieldNames, String[] aFieldValues) {
		ContentValues values = new ContentValues();
		// Driven by the names array, so the values array must be at least as long; any extra
		// values are ignored.
		for (int nFieldIndex = 0; nFieldIndex < aFieldNames.length; nFieldIndex++) {
			values.put(aFieldNames[nFieldIndex], aFieldValues[nFieldIndex]);
		}
		return values;
	}
}
