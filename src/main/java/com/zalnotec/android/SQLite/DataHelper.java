/*
 * Opens the "datas" SQLite database, which holds one users table with an integer _id key and text
 * username and password columns.
 */
package com.zalnotec.android.SQLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataHelper extends SQLiteOpenHelper {
    public static final String TABLE = "users";
    public static final String DATABASE = "datas";
    public static final String TABLE_COLUMN_UNAME = "username";
    public static final String TABLE_COLUMN_PNAME = "password";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, and
     * onUpgrade drops every stored user.
     */
    public static final int DATABASE_VERSION= 5;

    public DataHelper(Context context) {
        super(context, DATABASE, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // In SQLite, an INTEGER primary key makes _id the rowid, so rows inserted without an _id
        // get one assigned.
        db.execSQL("create table " + TABLE + "( _id INTEGER primary key, " +
                TABLE_COLUMN_UNAME + " TEXT ," + TABLE_COLUMN_PNAME + " TEXT );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop the old table and recreate it; existing data is lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }
}
