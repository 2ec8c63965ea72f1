/*
 * Keeps style rows in one SQLite table, each holding a name plus integer style parameters, via
 * SQLiteOpenHelper. insert adds a row with only its name set. delete and update take a row
 * position, map it to an _id by moving a select() cursor to that position, and then act on that
 * _id. Positions below 24 are refused. Raising the schema version drops and recreates the table,
 * which loses all rows. The stored Context is used only for toasts.
 */
package com.caltevan.HwBeautify;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

public class MemoStyleDB extends SQLiteOpenHelper {
    
    /**
     * Passed to SQLiteOpenHelper; raising it triggers onUpgrade, which drops all stored rows.
     */
    private static int version = 1;
    private Context context = null;
    
    
    // DB name
    public final static String DB_NAME = "memostyle.db";
    /**
     * These indices match the column order in CREATE_TABLE, because select() queries with a null
     * projection and so returns every column in table order; keep both in step when adding a
     * column.
     */
    public final static int DB_COLUMN_ID = 0;
    public final static int DB_COLUMN_NAME = 1;
    public final static int DB_COLUMN_CS = 2;
    public final static int DB_COLUMN_BM = 3;
    public final static int DB_COLUMN_QB = 4;
    public final static int DB_COLUMN_LM = 5;
    public final static int DB_COLUMN_KD = 6;
    public final static int DB_COLUMN_YY = 7;
    public final static int DB_COLUMN_FB = 8;
    public final static int DB_COLUMN_SLANT = 9;
    public final static int DB_COLUMN_STYLEID = 10;    
    public final static int DB_COLUMN_PRESET = 11;
    public final static int DB_COLUMN_RESID = 12;
    
    // Table name
    public final static String TABLE_NAME = "StyleTable";
    
    // Key value
    public final static String KEY_ID = "_id";
    public final static String KEY_NAME = "name";
    public final static String KEY_CAOSHU = "caoshu";
    public final static String KEY_BIMAI = "bimai";
    public final static String KEY_QINGBI = "qingbi";
    public final static String KEY_LIANMIAN = "lianmian";
    public final static String KEY_KUANDU = "kuandu";
    public final static String KEY_YIYANG = "yiyang";
    public final static String KEY_FEIBAI = "feibai"; 
    public final static String KEY_QINGXIE = "qingxie"; 
    public final static String KEY_STYLEID = "styleid"; 
    public final static String KEY_PRESET = "preset"; 
    public final static String KEY_NAME_RESID = "name_resid";
    
     public final static String Default = "\ufffd\ufffd\ufffd\ufffd\u02b9\ufffd\ufffd";
    // create table sql attribute
    public final static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
        + KEY_ID + " INTEGER PRIMARY KEY, "
        + " " + KEY_NAME + " VARCHAR,"
        + " " + KEY_CAOSHU + " INTEGER,"
        + " " + KEY_BIMAI + " INTEGER,"
        + " " + KEY_QINGBI + " INTEGER,"
        + " " + KEY_LIANMIAN + " INTEGER,"
        + " " + KEY_KUANDU + " INTEGER,"
        + " " + KEY_YIYANG + " INTEGER,"
        + " " + KEY_FEIBAI + " INTEGER,"
        + " " + KEY_QINGXIE + " INTEGER,"
        + " " + KEY_STYLEID + " INTEGER,"
        + " " + KEY_PRESET + " INTEGER, "
        + " " + KEY_NAME_RESID + " INTEGER)";
        
    public final static String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    
    public MemoStyleDB(Context context) {
        super(context, DB_NAME, null, version);
        this.context = context;
    }
    
    public MemoStyleDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }
    
    private void createTable(SQLiteDatabase db){
        db.execSQL(CREATE_TABLE);
    }

    /**
     * insert
     */
    public boolean insert(String name){
        
        boolean bRet = false;
        
        // get SQLiteDatabase object
        SQLiteDatabase db = getWritableDatabase();
        
        // create ContentValues
        ContentValues content = new ContentValues();
        
        // Only the name is set, so every other column of the new row stays NULL until update fills
        // it.
        content.put(KEY_NAME, name);
        // insert a data 
        long i = db.insert(TABLE_NAME, null, content);
        // SQLiteDatabase.insert returns -1 on failure; this test also treats 0 as a failure.
        if (i <= 0) {
            Toast.makeText(context, "insert fail", Toast.LENGTH_SHORT).show();
        }
        else
        {
             bRet = true;
        }
        
        
        return bRet;
    }
    
    /**
     * delete
     */
    public boolean delete(int position) {
    	// position is an index into the select() result, not an _id, so the rows at positions 0 to
    	// 23 are refused.
    	if (position < 24) {
    		Log.e("MemoStyleDB", "default style can not be deleted");
    		return false;
    	}
    	System.out.println("accept para id = " +position);
        SQLiteDatabase db = getWritableDatabase();
    
        Cursor cursor = select();
        
        if (cursor != null && cursor.getCount() > 0)
        {       
        	// The query has no ORDER BY, so position follows SQLite's default row order; for
        	// example, position 30 selects the 31st row returned, and that row's _id is what gets
        	// deleted.
        	cursor.moveToPosition(position);
        	db.delete(TABLE_NAME, KEY_ID + "=?", 
                    new String[] {Integer.toString(cursor.getInt(
                            cursor.getColumnIndex(MemoStyleDB.KEY_ID)))});
        	cursor.close();
        	// Closes the helper's shared database; a later getWritableDatabase or
        	// getReadableDatabase call reopens it.
        	db.close();
        }
        else
        {
        	if (cursor != null) {
        		cursor.close();
        	}
        	Toast.makeText(context, "No Item to delete", Toast.LENGTH_SHORT).show();
        }
        // true is returned whether a row was deleted or the table was empty, so only false signals
        // a refused position.
        return true;
    }
    
    /**
     * modify
     */
    public void update(int position, String attribute, String content) {
    	if (position < 24) {
    		Log.e("MemoStyleDB", "default style can not be update");   
    		return;
    	}
    	SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();  
              
        // attribute is used directly as the column name, so it must be one of the KEY_* column
        // constants; the value is stored as a string.
        values.put(attribute, content);
        // move cursor to the position
        Cursor cursor = select();
        // The same position-to-_id mapping as in delete, here reading the _id as a string for the
        // where argument.
        cursor.moveToPosition(position);
        db.update(TABLE_NAME, values, KEY_ID + "=?", 
                new String[] {cursor.getString(cursor.getColumnIndex(MemoStyleDB.KEY_ID))});
        cursor.close();
        db.close();
        Log.v("MemoStyleDB", "position = " + position + " attr = " + attribute
        		+ " new value = " + content);
    }
    /**
     * query
     */
    public Cursor select() {
        // get SQLiteDatabase object
        SQLiteDatabase db = getReadableDatabase();
        // All columns and rows are returned in SQLite's default order; the caller owns the
        // returned cursor.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);        
        return cursor;
    }
    
    public boolean dropTable(){
        SQLiteDatabase db = getWritableDatabase();
        // Nothing here recreates the table, and onCreate runs only when the database file is first
        // created, so table operations fail after this until the table exists again.
        db.execSQL(DROP_TABLE);
        
        return true;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All stored rows are discarded before the empty table is recreated with the current
        // schema.
        db.execSQL(DROP_TABLE);
        
        onCreate(db);
        
    }
}
