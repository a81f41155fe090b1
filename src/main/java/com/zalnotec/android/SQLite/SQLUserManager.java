/*
 * Stores saved name and password pairs in a local SQLite table through DataHelper and reads them
 * back as User lists. Each public method opens its own database from the helper and closes it
 * before returning, so no connection is held between calls. Reads go through the private query,
 * which fetches only the name and password columns and orders rows by _id descending.
 */
package com.zalnotec.android.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved accounts; lists are newest first (highest _id).
 */
public class SQLUserManager {
    private DataHelper helper;

    public SQLUserManager(Context context) {
        helper = new DataHelper(context);
    }

    public List<User> queryUsers() {
        return query(null, null);
    }

    public List<User> getUsers(String username) {
        // The name is passed as a bound ? argument, so it is matched as a value and never spliced
        // into the SQL text.
        return query(DataHelper.TABLE_COLUMN_UNAME + "=?", new String[]{username});
    }

    public void addUser(String username, String password) {
        ContentValues values = new ContentValues();
        values.put(DataHelper.TABLE_COLUMN_UNAME, username);
        values.put(DataHelper.TABLE_COLUMN_PNAME, password);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.insert(DataHelper.TABLE, null, values);
        db.close();
    }

    public void removeUser(String username) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deletes every row whose name matches, not only the newest one.
        db.delete(DataHelper.TABLE, DataHelper.TABLE_COLUMN_UNAME + "=?", new String[]{username});
        db.close();
    }

    private List<User> query(String selection, String[] args) {
        List<User> users = new ArrayList<User>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(DataHelper.TABLE, new String[]{DataHelper.TABLE_COLUMN_UNAME,
                DataHelper.TABLE_COLUMN_PNAME}, selection, args, null, null, "_id DESC");
        while (cursor.moveToNext()) {
            users.add(new User(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        db.close();
        return users;
    }
}
