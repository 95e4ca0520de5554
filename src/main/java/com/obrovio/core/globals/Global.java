/*
 * Holds process-wide state: one lazily built database manager, and the credentials that the sync
 * code reads.
 */
package com.obrovio.core.globals;

import android.content.Context;
import android.util.Log;

import com.obrovio.core.managers.DatabaseManager;
import com.obrovio.core.models.Credentials;

public final class Global {
  public static Credentials _Credentials;
  private static DatabaseManager databaseManager;

  /**
   * Synchronized so that concurrent first calls build only one instance; the application context
   * is kept, and contexts passed on later calls are ignored.
   */
  public static synchronized DatabaseManager getDatabaseManager(Context context) {
    if (databaseManager == null) {
      databaseManager = new DatabaseManager(context.getApplicationContext());
    }
    return databaseManager;
  }

  public static String getStackTraceLog(String message, Exception e) {
    return message + "\n" + Log.getStackTraceString(e);
  }
}
