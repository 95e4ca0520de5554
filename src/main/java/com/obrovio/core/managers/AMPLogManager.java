/*
 * Writes info and error lines to the Android log under one shared tag.
 */
package com.obrovio.core.managers;

import android.util.Log;

public final class AMPLogManager {
  public static void info(String message) {
    Log.i("AMPLog", message);
  }

  public static void error(String message) {
    Log.e("AMPLog", message);
  }
}
