/*
 * SQLite helper for the app database at Path.getDataBasePath, holding the stored credentials and a
 * queue of Pending rows waiting for sync.
 */
package com.obrovio.core.managers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrovio.core.globals.Path;
import com.obrovio.core.models.Credentials;

public class DatabaseManager extends SQLiteOpenHelper {

  public DatabaseManager(Context context) {
    super(context, Path.getDataBasePath(context), null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // IF NOT EXISTS lets onCreate run on a file that already has these tables but no schema
    // version, and its rows are kept.
    db.execSQL("CREATE TABLE IF NOT EXISTS Credentials (user TEXT, password TEXT)");
    db.execSQL("CREATE TABLE IF NOT EXISTS Pending (id INTEGER PRIMARY KEY, data TEXT)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  public void initDB(Context context) {
    getWritableDatabase();
  }

  public Credentials getCredentials() {
    try (Cursor c = getWritableDatabase().rawQuery("SELECT user, password FROM Credentials", null)) {
      // Returns the first credentials row, or null when the table is empty; the cursor is closed
      // when the block ends.
      return c.moveToFirst() ? new Credentials(c.getString(0), c.getString(1)) : null;
    }
  }
}
