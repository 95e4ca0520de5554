/*
 * Ensures the shared database manager exists before other code needs it.
 */
package com.obrovio.core;

import android.content.Context;

import com.obrovio.core.globals.Global;

public final class Init {

  public static void initialize(Context context) {
    Global.getDatabaseManager(context);
  }
}
