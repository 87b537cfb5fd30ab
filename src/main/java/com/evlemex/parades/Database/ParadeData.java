/*
 * Keeps a local SQLite copy of the parade list in one table, so parades can be shown without a
 * fresh download. insertInDatabase empties that table and writes a whole Vector of Parades on a
 * background thread. retrieveFromDatabase reads every row back into new Parades objects on the
 * calling thread. Each method opens its own helper and closes it when done. A write replaces the
 * table instead of merging into it, so the table holds only the last list passed in.
 */
package com.evlemex.parades.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.evlemex.parades.ParsedData.Parades;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

/* This class has the methods for storing the parades locally in database
* */
public class ParadeData extends SQLiteOpenHelper {

	/**
	 * Opening the file with a version different from the stored one makes SQLiteOpenHelper call
	 * onUpgrade or onDowngrade. Both drop and recreate the table, so the cached rows are lost.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "ParadeData.db";
 
	
	/**
	 * _ID is the local autoincrement key. The parade's own id goes in the separate id column,
	 * which has no UNIQUE constraint, so the same id can appear on several rows. The start time is
	 * stored as epoch milliseconds in an INTEGER column.
	 */
	private static final String SQL_CREATE_ENTRIES =
		    "CREATE TABLE " + ParadeFeed.TABLE_NAME + " (" +
		    ParadeFeed._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
		    ParadeFeed.COLUMN_NAME_ID + " INTEGER" + "," +
		    ParadeFeed.COLUMN_NAME_NAME + " TEXT" + "," +
		    ParadeFeed.COLUMN_NAME_AREA + " TEXT" + "," +
		    ParadeFeed.COLUMN_NAME_TIME + " INTEGER" + "," +
		    ParadeFeed.COLUMN_NAME_IMAGE + " TEXT" + "," +
		    ParadeFeed.COLUMN_NAME_KML + " TEXT" + "," +
		    ParadeFeed.COLUMN_NAME_FLOAT + " INTEGER" + "," +
		    ParadeFeed.COLUMN_NAME_BANNER_AD + " TEXT" + "," +
		    ParadeFeed.COLUMN_NAME_SPONSOR_AD + " TEXT" + ")";
 
	private static final String SQL_DELETE_ENTRIES =
		    "DROP TABLE IF EXISTS " + ParadeFeed.TABLE_NAME;
	
	public ParadeData(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
	@Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This database is only a cache for online data, so its upgrade policy is
        // to simply to discard the data and start over
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }
    /**
     * A version lower than the stored one is handled the same way as a higher one: the table is
     * dropped and rebuilt empty.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
    @SuppressWarnings("unused")
	public static class ParadeFeed implements BaseColumns {
        public static final String TABLE_NAME = "ParadeData";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_AREA = "area";
        public static final String COLUMN_NAME_TIME = "time";
        public static final String COLUMN_NAME_IMAGE = "image";
        public static final String COLUMN_NAME_KML = "kml";
        public static final String COLUMN_NAME_FLOAT = "floats";
        public static final String COLUMN_NAME_BANNER_AD = "bannerad";
        public static final String COLUMN_NAME_SPONSOR_AD = "sponsorad";
        
    }
    public static void insertInDatabase(final Context context,final Vector<Parades> parades)
    {
    	// The work runs on a new thread, so the method returns before any row is written, and the
    	// caller gets no signal when it finishes or fails. A read started right after may see an
    	// empty or partial table.
    	Thread t = new Thread(new Runnable(){
            public void run(){
                try{
                	ParadeData mDbHelper = new ParadeData(context);
                	SQLiteDatabase db = mDbHelper.getWritableDatabase();
                	// Calling onUpgrade directly drops and recreates the table, which clears the
                	// previous cache before the new rows go in.
                	mDbHelper.onUpgrade(db, 0, 0);
                	// One ContentValues is reused for every row and cleared after each insert, so
                	// no value from one parade carries over into the next.
                	ContentValues values = new ContentValues();
                	for(int i=0;i<parades.size();i++)
                	{
                		Parades parade = parades.get(i);
                		values.put(ParadeFeed.COLUMN_NAME_ID, parade.getId());
                		values.put(ParadeFeed.COLUMN_NAME_NAME, parade.getName());
                		values.put(ParadeFeed.COLUMN_NAME_AREA, parade.getArea());
                		// getStartTime must not return null. If it does, this line throws and the
                		// catch prints the exception; rows inserted before it stay written, and
                		// the rest are skipped.
                		values.put(ParadeFeed.COLUMN_NAME_TIME, parade.getStartTime().getTime());
                		values.put(ParadeFeed.COLUMN_NAME_IMAGE, parade.getImage());
                		values.put(ParadeFeed.COLUMN_NAME_KML, parade.getKml());
                		values.put(ParadeFeed.COLUMN_NAME_FLOAT, parade.getFloats());
                		values.put(ParadeFeed.COLUMN_NAME_BANNER_AD, parade.getBannerAd());
                		values.put(ParadeFeed.COLUMN_NAME_SPONSOR_AD, parade.getSponsorAd());
                		
                		// Insert the new row, returning the primary key value of the new row
                		db.insert(ParadeFeed.TABLE_NAME, null, values);
                		values.clear();
                	}
                	
                	db.close();
                	mDbHelper.close();
                }
                catch (Exception e) {
                	e.printStackTrace();
                }
            }
        });
        t.start();
    }
    /**
     * Reads every row of the cache in the table's stored order (there is no ORDER BY) and rebuilds
     * a Parades object for each one. Any exception is printed and the rows gathered so far are
     * returned. An empty Vector therefore means either no cached rows or a failure before the
     * first row, and the caller cannot tell which.
     */
    public static Vector<Parades> retrieveFromDatabase(Context context)
    {
    	Vector<Parades> parades = new Vector<Parades>();
    	try {
        	ParadeData mDbHelper = new ParadeData(context);
        	SQLiteDatabase db = mDbHelper.getReadableDatabase();
        	Cursor cursor = db.query(
        		    ParadeFeed.TABLE_NAME,  // The table to query
        		    null,             // The array of columns to return (pass null to get all)
        		    null,              // The columns for the WHERE clause
        		    null,          // The values for the WHERE clause
        		    null,                   // don't group the rows
        		    null,                   // don't filter by row groups
        		    null               // The sort order
        		    );
        	while(cursor.moveToNext())
        	{
        		Parades  parade = new Parades();
        		parade.setId(cursor.getInt(cursor.getColumnIndex(ParadeFeed.COLUMN_NAME_ID)));
        		parade.setName(cursor.getString(cursor.getColumnIndex(ParadeFeed.COLUMN_NAME_NAME)));
        		parade.setArea(cursor.getString(cursor.getColumnIndex(ParadeFeed.COLUMN_NAME_AREA)));
        		// The epoch milliseconds written by insertInDatabase become a Timestamp for the
        		// same instant.
        		Date date = new Date(cursor.getLong(cursor.getColumnIndex(ParadeFeed.COLUMN_NAME_TIME)));
        		parade.setStartTime(new Timestamp(date.getTime()));
        		parade.setImage(cursor.getString(cursor.getColumnIndex(ParadeFeed.COLUMN_NAME_IMAGE)));
        		parade.setKml(cursor.getString(cursor.getColumnIndex(ParadeFeed.COLUMN_NAME_KML)));
        		parade.setFloats(cursor.getInt(cursor.getColumnIndex(ParadeFeed.COLUMN_NAME_FLOAT)));
        		parade.setBannerAd(cursor.getString(cursor.getColumnIndex(ParadeFeed.COLUMN_NAME_BANNER_AD)));
        		parade.setSponsorAd(cursor.getString(cursor.getColumnIndex(ParadeFeed.COLUMN_NAME_SPONSOR_AD)));

        		parades.add(parade);
        	}
    		cursor.close();
    		db.close();
    		mDbHelper.close();
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	return parades;
    } 
    
}
