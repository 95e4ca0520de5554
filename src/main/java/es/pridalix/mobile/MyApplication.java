/*
 * Initializes the core library through Init.initialize when the application is created, after a
 * debug log.
 */
package es.pridalix.mobile;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.obrovio.core.Init;

public class MyApplication extends MultiDexApplication {

  @Override
  public void onCreate() {
    super.onCreate();

    Log.d("MyApplication", "onCreate");

    Init.initialize(this);
  }
}
