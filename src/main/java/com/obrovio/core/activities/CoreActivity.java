/*
 * Cordova activity that, once Cordova's own setup has run, loads the launch page through a step
 * subclasses can override.
 */
package com.obrovio.core.activities;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class CoreActivity extends CordovaActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    onInit();
  }

  protected void onInit() {
    loadUrl(launchUrl);
  }
}
