/*
 * Declares constants for a local database: its file name, schema version 1, and the province, city
 * and district model classes, held together in one static array.
 */
package com.beltevan.jiuze.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.beltevan.jiuze.pojo.City;
import com.beltevan.jiuze.pojo.District;
import com.beltevan.jiuze.pojo.Province;

public class DBHelper{
    private final static String DBNAME = "jiuze.db";
    private final static int DBVERSION = 1;

    private final static Class<?>[] clazz = {Province.class,
            City.class,
            District.class};

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, Class<?>[] clazz) {
    }
}
