package com.obrovio.core.activities

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.obrovio.core.cordova.engine.MyWebView
import com.obrovio.core.managers.PreferencesManager
import org.apache.cordova.CordovaActivity

class CordovaAuxActivity : CordovaActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      super.loadUrl("file://$filesDir/data/seat/122866/index.html")
      setWebViewSettings(appView.view as MyWebView)
  }

    private fun setWebViewSettings(mWebView: MyWebView) {
        val settings: WebSettings = mWebView.settings

        // Activa el modo de visualización amplia
        settings.loadWithOverviewMode = true

        // Desactiva el soporte de zoom
        settings.setSupportZoom(false)

        // Configura Wide Viewport
        settings.useWideViewPort = true

        // Habilita el acceso a archivos
        settings.allowFileAccess = true
        settings.allowFileAccessFromFileURLs = true

        // Establecer foco
        mWebView.requestFocus(View.FOCUS_DOWN)
        mWebView.setOnTouchListener { v, event ->
            val eventAction = event.action
            if (eventAction == MotionEvent.ACTION_DOWN || eventAction == MotionEvent.ACTION_UP) {
                if (!v.hasFocus()) {
                    v.requestFocus()
                }
            }
            false
        }

        // Implementación del manejo del botón de retroceso
        mWebView.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (!this.appView.isButtonPlumbedToJs(KeyEvent.KEYCODE_BACK)) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    return@OnKeyListener true
                }
            }
            return@OnKeyListener false
        })

        // Habilita la depuración de WebView si se desea
        WebView.setWebContentsDebuggingEnabled(
            PreferencesManager.getBooleanPreference(applicationContext, "debugEnabled", false) ||
            0 != ApplicationInfo.FLAG_DEBUGGABLE and applicationInfo.flags
        )

        // Desactiva el requisito de interacción del usuario para reproducir medios
        settings.mediaPlaybackRequiresUserGesture = false
    }
}
