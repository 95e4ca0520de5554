/*
 * Reads values from the app's default SharedPreferences and returns the caller's default when the
 * key is absent; SynchroManager reads its server address here with a null default.
 */
package com.obrovio.core.managers;

import android.content.Context;
import android.preference.PreferenceManager;

public final class PreferencesManager {

  public static boolean getBooleanPreference(Context context, String key, boolean defValue) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
  }

  public static String getStringPreference(Context context, String key, String defValue) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
  }
}
