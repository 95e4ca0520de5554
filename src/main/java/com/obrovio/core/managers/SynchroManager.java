/*
 * Uploads the Pending queue: reads its rows in id order, posts them with the global credentials as
 * one JSON body to the syncUrl preference, and deletes them only after an HTTP 200 reply.
 */
package com.obrovio.core.managers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrovio.core.globals.Global;
import com.obrovio.core.models.Credentials;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SynchroManager {

  public static void start(Context context, boolean full) throws Exception {
    Credentials credentials = Global._Credentials;
    if (credentials == null) {
      throw new IllegalStateException("Sin credenciales");
    }
    SQLiteDatabase db = Global.getDatabaseManager(context).getWritableDatabase();
    JSONArray items = new JSONArray();
    long last = 0;
    try (Cursor c = db.rawQuery("SELECT id, data FROM Pending ORDER BY id", null)) {
      while (c.moveToNext()) {
        // Ascending order leaves last holding the highest id sent; with no rows it stays 0, and an
        // empty list is still posted.
        last = c.getLong(0);
        items.put(new JSONObject().put("id", last).put("data", c.getString(1)));
      }
    }
    HttpURLConnection connection = (HttpURLConnection) new URL(
            PreferencesManager.getStringPreference(context, "syncUrl", null)).openConnection();
    connection.setDoOutput(true);
    try (OutputStream out = connection.getOutputStream()) {
      out.write(new JSONObject().put("user", credentials.user).put("password", credentials.password)
              .put("items", items).toString().getBytes("UTF-8"));
    }
    // Any other status, such as 401, throws here before the delete, so the rows stay queued.
    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
      throw new IOException("Servidor de sincronización: HTTP " + connection.getResponseCode());
    }
    // Deleting id <= last instead of clearing the table keeps rows added after the read, because
    // SQLite gives those rows higher ids.
    db.delete("Pending", "id <= ?", new String[] {String.valueOf(last)});
  }
}
