/*
 * On start-up, moves an old database file and its journal from the app directory to the database
 * path that Path gives. It then initializes the database through the shared database manager. The
 * base activity's own init runs after that, and a unique periodic sync job is scheduled last.
 */
package es.pridalix.mobile;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.obrovio.core.activities.CoreActivity;
import com.obrovio.core.globals.Global;
import com.obrovio.core.globals.Path;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

public class MainActivity extends CoreActivity {

  @Override
  protected void onInit() {
    try {
      // Runs before initDB so the manager finds the database at its new path. An IOException is
      // only printed, and start-up goes on.
      changeDatabaseStorage(this);
    } catch (IOException e) {
      e.printStackTrace();
    }
    initDB(this);
    super.onInit();

    // Sync
    WorkManager.getInstance(this).
            enqueueUniquePeriodicWork("sync", ExistingPeriodicWorkPolicy.KEEP, getWorkRequest());
  }

  private static void changeDatabaseStorage(Context context) throws IOException {
    String dbOldStorage = Path.getAppDir().concat("Database/").concat("AMPlus.s3db");
    File fileDbOldStorage = new File(dbOldStorage);

    // The block runs only while the old file exists, so once a move completes, later starts skip
    // it.
    if(fileDbOldStorage.exists()){
      String pathDbNewDir = Path.getDataBaseDir(context);
      File dir = new File(pathDbNewDir);
      if (!dir.exists()) {
        dir.mkdir();
      }
      String pathDbNewStorage = Path.getDataBasePath(context);
      File fileDbNewStorage = new File(pathDbNewStorage);
      // Any file already at the new path is removed so that the old database replaces it.
      if (fileDbNewStorage.exists()) {
        fileDbNewStorage.delete();
      }
      FileUtils.copyFile(fileDbOldStorage, fileDbNewStorage);

      // Journal
      File fileDbOldJournal = new File(dbOldStorage.concat("-journal"));
      // The journal is copied next to the new file with the same "-journal" suffix.
      if (fileDbOldJournal.exists()) {
        FileUtils.copyFile(fileDbOldJournal, new File(pathDbNewStorage.concat("-journal")));
        fileDbOldJournal.delete();
      }
      // The old file is deleted only after it and its journal are copied. If a copy throws, it stays
      // and the move is retried on the next start.
      fileDbOldStorage.delete();
    }
  }

  private void initDB(Context context) {
    // The manager is fetched with the application context, but the activity itself is passed to
    // initDB.
    Global.getDatabaseManager(this.getApplicationContext()).initDB(context);
  }

  /**
   * Repeats every 15 minutes with a 5-minute flex window. onInit enqueues it under "sync" with
   * KEEP, so later starts leave an existing schedule in place.
   */
  private PeriodicWorkRequest getWorkRequest() {
    return new PeriodicWorkRequest.Builder(SynchronizationWorker.class,
            15L, TimeUnit.MINUTES, 5L, TimeUnit.MINUTES).build();
  }

}
