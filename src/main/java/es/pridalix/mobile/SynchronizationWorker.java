/*
 * Runs as the periodic background job. It first decides whether the app has a task showing an
 * activity. Only if it does not, it initializes the core library and starts a data
 * synchronization, loading credentials from the database when Global holds none. Errors are logged
 * and the job still reports success.
 */
package es.pridalix.mobile;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.obrovio.core.Init;
import com.obrovio.core.globals.Global;
import com.obrovio.core.managers.AMPLogManager;
import com.obrovio.core.managers.SynchroManager;

import java.util.List;

public class SynchronizationWorker extends Worker {

  public SynchronizationWorker(Context context, WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @Override
  public Result doWork() {
    ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    boolean isInForeground = true;

    // Before Lollipop, the app counts as in the foreground when a running task's top activity is
    // in this package. An id of 0 or less means none was found.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      int id = 0;
      for (ActivityManager.RunningTaskInfo task : activityManager.getRunningTasks(Integer.MAX_VALUE)) {
        if (task.topActivity.getPackageName().equals(getApplicationContext().getPackageName())) {
          id = task.id;
          break;
        }
      }
      if (id <= 0) {
        isInForeground = false;
      }
    } else {
      // From Lollipop on, only the app's first own task is checked. On M and later it needs a top
      // activity. Below M, any task info counts as foreground.
      List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
      isInForeground = false;
      if (tasks.size() > 0) {
        ActivityManager.RecentTaskInfo taskInfo = tasks.get(0).getTaskInfo();
        if (taskInfo != null) {
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            isInForeground = true;
          } else {
            isInForeground = taskInfo.topActivity != null;
          }
        }
      }
    }

    // Stays false in the foreground, so this run then does no sync.
    boolean initialized = false;
    if (!isInForeground) {
      try {
        Init.initialize(getApplicationContext());
        initialized = true;
      } catch (Exception ex) {
        AMPLogManager.error("Sincronización periódica - " + Global.getStackTraceLog(ex.getMessage(), ex));
      }
    }

    if (initialized) {
      try {
        // Fetched only when missing and kept in the shared static for later use.
        if (Global._Credentials == null) {
          Global._Credentials = Global.getDatabaseManager(getApplicationContext()).getCredentials();
        }
        SynchroManager.start(getApplicationContext(), false);
        AMPLogManager.info("Sincronización periódica - Envío de datos");
      } catch (Exception e) {
        AMPLogManager.error("Sincronización periódica - " + Global.getStackTraceLog(e.getMessage(), e));
      }
    }

    // Returned on every path, including after logged errors, so WorkManager does not retry and the
    // periodic schedule continues.
    return Result.success();
  }

}
