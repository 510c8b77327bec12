package com.talvovan.speed.info.Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// Opens one of the app's three databases, chosen by name, and creates its single table.
public class DBaseHelper extends SQLiteOpenHelper {

    // Today's and this month's counters, in the row with id 1.
    public static final String MAIN_INFO_NAME = "maininfo.db";
    public static final String MAIN_INFO_TABLE = "maininfo";
    // One row per archived day, keyed by the day number counted from 1970/1/1.
    public static final String isi_DB_NAME = "isi.db";
    public static final String isi_DB_TABLE = "datatable";
    // On and off flags by name; the flag is column 1.
    public static final String PREFERENCES_NAME = "preferences.db";
    public static final String PREFERENCES_TABLE = "preferences";

    public DBaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String name = getDatabaseName();
        if (MAIN_INFO_NAME.equals(name)) {
            db.execSQL("CREATE TABLE " + MAIN_INFO_TABLE + " (id INTEGER PRIMARY KEY, downw INTEGER, upw INTEGER,"
                    + " downm INTEGER, upm INTEGER, wifimonth INTEGER, mobilemonth INTEGER)");
        } else if (isi_DB_NAME.equals(name)) {
            db.execSQL("CREATE TABLE " + isi_DB_TABLE + " (day INTEGER, downw INTEGER, upw INTEGER,"
                    + " downm INTEGER, upm INTEGER)");
        } else if (PREFERENCES_NAME.equals(name)) {
            db.execSQL("CREATE TABLE " + PREFERENCES_TABLE + " (name TEXT, enabled INTEGER)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
