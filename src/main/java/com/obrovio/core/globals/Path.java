/*
 * Builds file paths; the directory helpers end in a slash so that a file name can be appended
 * directly, as getDataBasePath does.
 */
package com.obrovio.core.globals;

import android.content.Context;
import android.os.Environment;

public final class Path {

  public static String getAppDir() {
    return Environment.getExternalStorageDirectory() + "/AMPlus/";
  }

  public static String getDataBaseDir(Context context) {
    return context.getFilesDir() + "/Database/";
  }

  public static String getDataBasePath(Context context) {
    return getDataBaseDir(context) + "AMPlus.s3db";
  }
}
