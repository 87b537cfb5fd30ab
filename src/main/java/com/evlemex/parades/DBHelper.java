/*
 * Opens a prebuilt SQLite database, named by a string resource, at schema version 1 and runs
 * read-only queries against its version, Parades and Routes tables. onCreate and onUpgrade do
 * nothing, so these tables must already exist in the database file. getVersion closes its own
 * cursor, while the other methods return open cursors for the caller to close.
 */
package com.evlemex.parades;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        super(context, context.getResources().getString(R.string.db_name), null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {}

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {}

    public int getVersion() {
        SQLiteDatabase db_r = getReadableDatabase();
        int dbVersion = 0;

        // Reads the current column from the first row; the table is expected to hold at least one
        // row.
        Cursor c = db_r.rawQuery("SELECT current FROM version", null);
        c.moveToFirst();

        dbVersion = c.getInt(0);

        c.close();

        return dbVersion;
    }

    public Cursor getTodayParades() {
        SQLiteDatabase db_r = getReadableDatabase();

        SimpleDateFormat sqlFormatter = new SimpleDateFormat("yyyy-MM-dd");

        // Today's date is formatted in the device's default time zone and compared against the
        // date part of each row. rowid is aliased to _id, the column name a CursorAdapter
        // requires.
        Cursor c = db_r.rawQuery("SELECT rowid _id, * FROM Parades WHERE date(date) = date(?) ORDER BY date", new String[]{sqlFormatter.format(new Date())});

        return c;
    }

    public Cursor getParades() {
        SQLiteDatabase db_r = getReadableDatabase();

        // Rows from today onward are kept, with today taken from SQLite's local time, and they are
        // sorted by full date and time.
        Cursor c = db_r.rawQuery("SELECT rowid _id, * FROM Parades WHERE date(date) >= date('now','localtime') ORDER BY datetime(date)", null);

        return c;
    }

    public Cursor getRoute(int route_id) {
        SQLiteDatabase db_r = getReadableDatabase();

        Cursor c = db_r.rawQuery("SELECT rowid _id, * FROM Routes WHERE route_id = " + route_id, null);

        return c;
    }
}
