/*
 * Robolectric tests of the shared helpers, each test driving one group through the application or
 * a plain host Activity and asserting on what the shadows recorded. The screen qualifiers fix the
 * numbers the measure checks expect. Logger keeps the context it is given across calls, so its
 * test sets it back to null when done.
 */
package com.altedor.kt.tools

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Environment
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import com.altedor.alnahdhaautomation.R
import com.altedor.tools.Logger
import com.altedor.tools.PropertiesSheet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.io.IOException

/**
 * hdpi is 1.5 pixels per dp, so the 400 by 600 dp screen is the 600 by 900 pixels that
 * screenDimensionsOf is expected to return.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h600dp-hdpi")
class ToolsTest {

    /**
     * lazy builds the activity only in tests that use it; the sheet and Logger tests need only the
     * application.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Test
    fun sheetsReadBackWhatWasPutThroughANewInstance() {
        val app = RuntimeEnvironment.getApplication()
        PropertiesSheet(app.getSharedPreferences("strings", Context.MODE_PRIVATE)).put("k", "v")
        // A fresh sheet on the same file reads back what the first one put, because put commits
        // before returning.
        val strings = PropertiesSheet(app.getSharedPreferences("strings", Context.MODE_PRIVATE))
        assertEquals("v", strings.get("k", "-"))
        assertEquals("-", strings.get("missing", "-"))

        StorageSheet(app, "sets", Context.MODE_PRIVATE).put("s", setOf("x", "y"))
        val sets = StorageSheet(app, "sets", Context.MODE_PRIVATE)
        assertEquals(setOf("x", "y"), sets.getSet("s"))
        assertNull(sets.getSet("missing"))
        // getSet gives null for a missing key unless a default is passed; getSetOrEmpty gives the
        // empty set.
        assertEquals(setOf("z"), sets.getSet("missing", setOf("z")))
        assertEquals(emptySet<String>(), sets.getSetOrEmpty("missing"))

        PrivateStorageSheet(app, "private").put("info", "i")
        assertEquals("i", app.getSharedPreferences("private", Context.MODE_PRIVATE).getString("info", null))
    }

    @Test
    fun loggerStoresOnlyOnceItHasAContextAndTryFuncWrapsFailures() {
        val app = RuntimeEnvironment.getApplication()
        val log = File(app.filesDir, "log.txt")
        val publicLog = File(Environment.getExternalStorageDirectory(), "log.txt")
        Logger.setContext(null)
        Logger.store("early")
        Logger.publicStore("early")
        assertFalse(log.exists() || publicLog.exists())

        Logger.setContext(app)
        Logger.store("a")
        Logger.store("b")
        Logger.publicStore("p")
        // Clearing the context at once keeps later tests from writing log files.
        Logger.setContext(null)
        // Each store appends a newline and then the text, so a and b read back as "\na\nb".
        assertEquals("\na\nb", log.readText())
        assertEquals("\np", publicLog.readText())

        Logger.d(listOf("d1", 2))
        // Logger.d logs each list element as its own string entry, so 2 appears as "2".
        assertEquals(listOf("d1", "2"), ShadowLog.getLogsForTag(Logger.TAG).map { it.msg })
        assertEquals(7, Logger.tryFunc { 7 })
        // tryFunc returns the block's value and turns a thrown IOException into an
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { Logger.tryFunc { throw IOException() } }
    }

    @Test
    fun toolsMeasureTheScreenSetTheWindowAndReadTheApp() {
        // At 1.5 pixels per dp, 3 dp is 4.5 px, expected as 4, and 5 px is about 3.33 dp, expected
        // as 3.
        assertEquals(4, Tools.dpToPx(3))
        assertEquals(3, Tools.pxToDp(5))
        val size = Tools.screenDimensionsOf(activity)
        assertEquals(600 to 900, size.first to size.second)

        Tools.transparentNavBarWindow(activity.window)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS != 0)

        assertEquals("1.0", Tools.appVersion(activity))
        // A package the package manager does not know gives an empty version instead of an
        // exception.
        assertEquals("", Tools.appVersion(object : ContextWrapper(activity) {
            override fun getPackageName() = "com.example.none"
        }))
        assertTrue(Tools.isKitKatAndMore() && Tools.isAPI23AndMore())
    }

    @Test
    fun permissionHelpersAskExplainOrGoOn() {
        val launched = mutableListOf<String>()
        // The launcher records each permission it is asked for instead of showing a system dialog.
        val launcher = object : ActivityResultLauncher<String>() {
            override fun launch(input: String, options: ActivityOptionsCompat?) {
                launched += input
            }

            override fun unregister() {}
            override fun getContract() = ActivityResultContracts.RequestPermission()
        }
        val calls = mutableListOf<String>()
        val camera = Manifest.permission.CAMERA
        val ask = {
            Tools.requestPermision(activity, launcher, camera) { calls += "ok" }
            Tools.requestPermision2(activity, 5, camera, { calls += "granted" }, { calls += "explain" })
        }

        ask()
        assertEquals(listOf(camera), launched)
        assertEquals(5, shadowOf(activity).lastRequestedPermission.requestCode)
        assertEquals(emptyList<String>(), calls)

        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(camera, true)
        // With a rationale due, requestPermision2 only calls explain, while requestPermision
        // launches again, as the count of 2 shows.
        ask()
        assertEquals(listOf("explain"), calls)
        assertEquals(2, launched.size)

        shadowOf(activity.application).grantPermissions(camera)
        ask()
        assertEquals(listOf("explain", "ok", "granted"), calls)
        assertEquals(2, launched.size)

        Tools.directRequestPermision(activity, 6, Manifest.permission.CALL_PHONE)
        assertEquals(6, shadowOf(activity).lastRequestedPermission.requestCode)
    }

    @Test
    fun dialogHelperShowsTheLayoutAndRunsOkOnlyOnDismissTrue() {
        var bound: View? = null
        // The binder runs during construction, so bound holds the inflated view before show.
        val helper = DialogHelper3(activity, R.layout.call_permision) { view, _ -> bound = view }
        assertSame(helper.view, bound)
        helper.show()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertSame(helper.view.findViewById<View>(R.id.ok), dialog.findViewById<View>(R.id.ok))

        var oks = 0
        helper.setOnOk { oks++ }
        // Plain dismiss closes the dialog without the OK action; dismiss(true) runs it, giving one
        // call.
        helper.dismiss()
        assertFalse(dialog.isShowing)
        helper.show()
        helper.dismiss(true)
        assertEquals(1, oks)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun webToolsLoadScriptsAndInsertStyles() {
        val web = WebView(activity)
        WebTools.loadScript(web, "f()")
        assertEquals("javascript:f()", shadowOf(web).lastLoadedUrl)
        WebTools.insertStyle(web, StyleHtmlTag().apply { putProperty("p", mapOf("color" to "red")) })
        val script = shadowOf(web).lastLoadedUrl
        assertTrue(script.startsWith("javascript:(function() {"))
        assertTrue(script.contains("div.innerHTML = \"<style  >p {color:red;} </style>\";"))
    }
}
