/*
 * Gives Cordova a SystemWebView subclass: the engine builds a new MyWebView and hands it to
 * SystemWebViewEngine, which renders pages into it.
 */
package com.obrovio.core.cordova.engine

import android.content.Context
import org.apache.cordova.CordovaPreferences
import org.apache.cordova.engine.SystemWebView
import org.apache.cordova.engine.SystemWebViewEngine

class MyWebView(context: Context) : SystemWebView(context)

class MyWebViewEngine(context: Context, preferences: CordovaPreferences) :
    SystemWebViewEngine(MyWebView(context), preferences)
