/*
 * Holds app-wide string codes and paths: category codes, price-level codes, the external-storage
 * folder where GlobalApplication copies its assets and opens the database, the database file name
 * and a date pattern.
 */
package com.si.aroundcaorle1.classes;

import android.os.Environment;

public class  Constants {
	
	public static final String FOOD = "F";
	public static final String NATURE = "N";
	public static final String CULTURE = "C";
	public static final String FUN = "FU";

	public static final String PRICE_LOW = "L";
	public static final String PRICE_MEDIUM = "M";
	public static final String PRICE_HIGH = "H";

	/**
	 * Built once from the external storage directory when the class loads; the trailing slash lets
	 * file names be appended directly.
	 */
	public static final String PACKEGEDIRECTORYPATH = Environment.getExternalStorageDirectory() + "/Android/data/com.si.aroundcaorle1/";
    public static final String DBNAME = "caorle.sqlite";
	public static final String DATABASEDATEFORMATE = "yyyy-MM-dd HH:mm:ss";	
	public static final String MEDIAFILEPATH = Environment.getExternalStorageDirectory() + "/CAORLE/";
	

}
