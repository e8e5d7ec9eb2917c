/*
 * Launches MainActivity once under Robolectric and prints the status address, the URL the WebView
 * was told to load, whether the loading view is up and the stored reply.
 */
package com.altedor.alnahdhaautomation

import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.altedor.kt.tools.PrivateStorageSheet
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The launcher that start.sh runs, outside the default test run: starts MainActivity as Android
 * does, waits for the status reply and prints what the screen then holds.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits up to thirty seconds for the status request; status.url is not set here, so it is
        // whatever the JVM was started with, and prints as null when unset.
        Thread.getAllStackTraces().keys.filter { it.name == "Http.getAsync" }.forEach { it.join(30000) }
        shadowOf(Looper.getMainLooper()).idle()
        println("status address: " + System.getProperty("status.url"))
        println("WebView told to load: " + shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        println("loading view up: " + (activity.findViewById<View>(R.id.loading_view) != null))
        println("stored info: " + PrivateStorageSheet(activity, APP_MAIN_SHEET).get("info", ""))
    }
}
