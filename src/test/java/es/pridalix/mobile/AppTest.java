/*
 * Robolectric tests of app start, moving a database from its old external location, sync
 * scheduling and upload, the auxiliary web screen and the location filter. Sync tests run a Python
 * stub server as a child process; its reported port becomes the syncUrl preference, and it writes
 * what it receives to a cache file. Static state in Global is reset after each test, so each test
 * builds its manager on its own application. The nested Launch class replays these flows against a
 * database file named by the db system property and prints the results instead of asserting them.
 */
package es.pridalix.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.startup.InitializationProvider;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestWorkerBuilder;

import com.obrovio.core.activities.CordovaAuxActivity;
import com.obrovio.core.cordova.engine.MyWebView;
import com.obrovio.core.globals.Global;
import com.obrovio.core.globals.Path;
import com.obrovio.core.tracking.KalmanFilter;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * File where the stub records uploads; it is expected to exist only after an upload is accepted.
   */
  private final File received = new File(app.getCacheDir(), "received");
  private Process server;

  @After
  public void tearDown() {
    // Clears the cached manager, which would otherwise keep the previous test's application and
    // database.
    ReflectionHelpers.setStaticField(Global.class, "databaseManager", null);
    Global._Credentials = null;
    if (server != null) {
      server.destroy();
    }
  }

  static String oldDatabase() {
    return Path.getAppDir() + "Database/AMPlus.s3db";
  }

  /** Installs the manifest's providers, as a device does at process start. */
  static MainActivity startMain() {
    Robolectric.setupContentProvider(InitializationProvider.class, "es.pridalix.mobile.androidx-startup");
    return Robolectric.setupActivity(MainActivity.class);
  }

  static String page(Activity activity) {
    // The URL last loaded into the view with id 100, as recorded by Robolectric's WebView shadow.
    return shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl();
  }

  static List<WorkInfo> sync() throws Exception {
    return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork("sync").get();
  }

  static Result runWorker() {
    // Runnable::run as the executor keeps the worker on the calling thread, so doWork returns its
    // final result.
    return TestWorkerBuilder.from(RuntimeEnvironment.getApplication(), SynchronizationWorker.class, Runnable::run)
        .build().doWork();
  }

  @Test
  public void appStartSetsUpCore() {
    // The test starts nothing itself, so the field must already be set when Robolectric creates
    // the application.
    assertNotNull(ReflectionHelpers.getStaticField(Global.class, "databaseManager"));
  }

  @Test
  public void mainScreenMovesOldDatabaseLoadsPageAndSchedulesSyncOnce() throws Exception {
    File old = new File(oldDatabase());
    old.getParentFile().mkdirs();
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
    // CREATE TABLE AS SELECT makes a table with one credentials row and leaves the file without a
    // schema version.
    db.execSQL("CREATE TABLE Credentials AS SELECT 'ana' user, 'secreto' password");
    db.close();
    File journal = new File(old + "-journal");
    // An empty journal next to it checks that the companion file is moved or removed as well.
    journal.createNewFile();

    assertEquals("https://localhost/index.html", page(startMain()));
    assertFalse(old.exists() || journal.exists());
    assertEquals("ana", Global.getDatabaseManager(app).getCredentials().user);
    List<WorkInfo> sync = sync();
    assertEquals(WorkInfo.State.ENQUEUED, sync.get(0).getState());
    startMain();
    // WorkInfo equality includes the work id, so an equal list shows the second start neither
    // replaced nor added sync work.
    assertEquals(sync, sync());
  }

  @Test
  public void syncSendsPendingRows() throws Exception {
    SQLiteDatabase db = pending();
    assertEquals(Result.success(), runWorker());
    assertEquals(0, DatabaseUtils.queryNumEntries(db, "Pending"));
    // The stub's file is expected to hold two lines for the two queued rows.
    assertEquals(2, Files.readAllLines(received.toPath()).size());
  }

  @Test
  public void syncKeepsRowsWhileVisibleOrRefused() throws Exception {
    SQLiteDatabase db = pending();
    // A recent task topped by MainActivity makes the app look visible to the worker.
    ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
    info.topActivity = new ComponentName(app, MainActivity.class);
    ActivityManager.AppTask task = ShadowAppTask.newInstance();
    shadowOf(task).setTaskInfo(info);
    ShadowActivityManager tasks = shadowOf(app.getSystemService(ActivityManager.class));
    tasks.setAppTasks(List.of(task));
    runWorker();
    // Credentials still being null shows the worker stopped before loading them.
    assertNull(Global._Credentials);

    tasks.setAppTasks(List.of());
    db.delete("Credentials", null, null);
    // With the credentials row gone, the worker is expected to log Sin credenciales and still
    // report success.
    assertEquals(Result.success(), runWorker());
    // The stub was started expecting the password from pending(), so this row is expected to draw
    // HTTP 401.
    db.execSQL("INSERT INTO Credentials VALUES ('ana', 'mal')");
    runWorker();
    String log = ShadowLog.getLogsForTag("AMPLog").toString();
    assertTrue(log.contains("Sin credenciales") && log.contains("HTTP 401"));
    assertEquals(2, DatabaseUtils.queryNumEntries(db, "Pending"));
    assertFalse(received.exists());
  }

  @Test
  public void auxScreenShowsPageInMyWebView() {
    CordovaAuxActivity activity = Robolectric.setupActivity(CordovaAuxActivity.class);
    WebView view = activity.findViewById(100);
    assertTrue(view instanceof MyWebView);
    assertEquals("file://" + app.getFilesDir() + "/data/seat/122866/index.html", page(activity));
    assertFalse(view.getSettings().supportZoom());
    assertTrue(view.getSettings().getAllowFileAccess());
    // View has no getter for its key listener, so the listener is read from the private
    // listener-info holder.
    View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnKeyListener");
    assertTrue(keys.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
  }

  @Test
  public void kalmanFilterBlendsFixesByGain() {
    KalmanFilter filter = new KalmanFilter();
    filter.kalmanLatLong(3f);
    filter.process(fix(10f, 0));
    float k = filter.process(fix(10f, 1000));
    // The expected gain of 109/209 matches a variance of 10² grown by 9 over the one-second gap,
    // weighed against the new fix's variance of 10².
    assertEquals(109f / 209f, k, 1e-6f);
    // The fixes lie at 40.0 and 40.001, so the estimate should move k of the way from the first
    // toward the second.
    assertEquals(40.0 + k * 0.001, filter.getLat(), 1e-9);
    filter.kalmanLatLong(3f);
    filter.process(fix(10f, 0));
    // A second fix that is twice as inaccurate (20 against 10) must get a smaller gain than k.
    assertTrue(filter.process(fix(20f, 1000)) < k);
  }

  private Location fix(float accuracy, long time) {
    Location location = new Location("gps");
    // Latitude rises with time (1000 ms gives 40.001), so consecutive fixes differ by a known
    // amount.
    location.setLatitude(40.0 + time / 1e6);
    location.setAccuracy(accuracy);
    location.setTime(time);
    return location;
  }

  private SQLiteDatabase pending() throws Exception {
    server = new ProcessBuilder("python3", "stubs/sync_server.py", "0", "ana", "secreto", received.getPath()).start();
    // The stub's first output line is read as the port it listens on.
    String port = new Scanner(server.getInputStream()).nextLine();
    // commit() writes synchronously, so the preference is in place before the worker reads it.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putString("syncUrl", "http://127.0.0.1:" + port).commit();
    SQLiteDatabase db = Global.getDatabaseManager(app).getWritableDatabase();
    db.execSQL("INSERT INTO Credentials VALUES ('ana', 'secreto')");
    // On the fresh table these two rows get ids 1 and 2.
    db.execSQL("INSERT INTO Pending (data) VALUES ('a'), ('b')");
    return db;
  }

  /** The start commands of the README. */
  @RunWith(RobolectricTestRunner.class)
  public static class Launch {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void app() throws Exception {
      String old = oldDatabase();
      push(old);
      System.out.println("page: " + page(startMain()) + "\nsync: " + sync().get(0).getState()
          + "\nold files left: " + (new File(old).exists() || new File(old + "-journal").exists()));
      printPending();
    }

    @Test
    public void aux() {
      Activity activity = Robolectric.setupActivity(CordovaAuxActivity.class);
      System.out.println(activity.findViewById(100).getClass().getName() + " page: " + page(activity));
    }

    @Test
    public void worker() throws Exception {
      // Here the file goes straight to the current database path, so no move is involved.
      push(Path.getDataBasePath(app));
      PreferenceManager.getDefaultSharedPreferences(app).edit().putString("syncUrl", System.getProperty("syncUrl")).commit();
      // Sends Robolectric's captured log to standard output, so the AMPLog lines appear.
      ShadowLog.stream = System.out;
      System.out.println("worker: " + runWorker());
      printPending();
    }

    /** As adb push would. */
    private void push(String path) throws Exception {
      // Copies the database and its journal when each exists, and skips whichever is missing.
      for (String end : new String[] {"", "-journal"}) {
        File file = new File(System.getProperty("db") + end);
        if (file.exists()) {
          FileUtils.copyFile(file, new File(path + end));
        }
      }
    }

    private void printPending() {
      System.out.println("pending rows: "
          + DatabaseUtils.queryNumEntries(Global.getDatabaseManager(app).getReadableDatabase(), "Pending"));
    }
  }
}
