/*
 * Robolectric tests of the about screen: each builds the activity afresh, clicks one of its rows
 * and checks which intent, permission request or dialog follows. chosen is the shared check,
 * unwrapping the chooser the screen started. installBrowserAndMail registers an app so that web
 * and mail intents resolve, and tests call it only after checking the case with no handler. The
 * phone tests drive the permission flow by hand, through onRequestPermissionsResult and the shadow
 * application's granted permissions.
 */
package com.altedor.alnahdhaautomation

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    private lateinit var activity: AboutActivity

    @Before
    fun open() {
        // setup runs create, start and resume, so the views exist before any click.
        activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
    }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    /** The intent inside the chooser that the screen started, or null when it started none. */
    private fun chosen(): Intent? {
        var started = shadowOf(activity).nextStartedActivity
        // A permission request shows up among started activities with ACTION_REQUEST_PERMISSIONS,
        // so those are skipped; after a phone click without permission the queue holds only such a
        // request, and this returns null.
        while (started?.action == PackageManager.ACTION_REQUEST_PERMISSIONS) started = shadowOf(activity).nextStartedActivity
        if (started == null) return null
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        // This typed getParcelableExtra needs API 33 or later on the simulated device.
        return started.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
    }

    /** The device's part: an installed app that opens web pages and writes mail. */
    private fun installBrowserAndMail() {
        val app = ComponentName("com.example.apps", "com.example.apps.Main")
        val packages = shadowOf(activity.packageManager)
        packages.addActivityIfNotPresent(app)
        // The filter needs both the https scheme and the text/html type, because the link intents
        // carry that type.
        packages.addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https"); addDataType("text/html")
        })
        packages.addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_SENDTO).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("mailto")
        })
    }

    @Test
    fun showsTheManifestVersion() {
        assertEquals("version 1.0", activity.findViewById<TextView>(R.id.version).text.toString())
    }

    @Test
    fun linksStartAChooserOnlyWhenAnAppHandlesThem() {
        click(R.id.facebook_wrapper)
        // No app takes the intent yet, so the click starts nothing.
        assertNull(chosen())

        installBrowserAndMail()
        for ((row, address) in listOf(R.id.facebook_wrapper to "https://www.facebook.com/examplecompany",
                R.id.youtube_wrapper to "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID",
                R.id.developer_wrapper to "https://www.developer.example")) {
            click(row)
            val view = chosen()!!
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals(address, view.dataString)
            assertEquals("text/html", view.type)
        }
    }

    @Test
    fun emailRowStartsAMailChooserWithTheSubject() {
        installBrowserAndMail()
        click(R.id.email_wrapper)
        val mail = chosen()!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:sales@company.example", mail.dataString)
        assertEquals("استفسار", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun phoneRowDialsWithThePermissionAndOtherwiseAsksTheSystem() {
        click(R.id.phone_wrapper)
        assertNull(chosen())
        assertEquals(CALL_PHONE_REQUEST_CODE, shadowOf(activity).lastRequestedPermission.requestCode)

        val call = arrayOf(Manifest.permission.CALL_PHONE)
        activity.onRequestPermissionsResult(CALL_PHONE_REQUEST_CODE, call, intArrayOf(PackageManager.PERMISSION_DENIED))
        // An empty result array, as from an interrupted request, starts nothing, like the denial
        // before it.
        activity.onRequestPermissionsResult(CALL_PHONE_REQUEST_CODE, call, intArrayOf())
        assertNull(chosen())
        activity.onRequestPermissionsResult(CALL_PHONE_REQUEST_CODE, call, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("tel:$PHONE_NUM1", chosen()!!.dataString)

        // Once the permission is held, the click goes straight to the dialer with no new request.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CALL_PHONE)
        click(R.id.phone_wrapper)
        val dial = chosen()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:07700000000", dial.dataString)
    }

    @Test
    fun phoneRationaleDialogAsksOnOkAndOnlyDismissesOnCancel() {
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true)
        click(R.id.phone_wrapper)
        // Idling the main looper runs whatever the click posted before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle()
        val first = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(first.isShowing)
        first.findViewById<View>(R.id.cancel).performClick()
        assertFalse(first.isShowing)
        assertNull(shadowOf(activity).lastRequestedPermission)

        click(R.id.phone_wrapper)
        shadowOf(Looper.getMainLooper()).idle()
        val second = ShadowAlertDialog.getLatestAlertDialog()
        second.findViewById<View>(R.id.ok).performClick()
        assertFalse(second.isShowing)
        assertEquals(CALL_PHONE_REQUEST_CODE, shadowOf(activity).lastRequestedPermission.requestCode)
        // OK asks for the permission rather than dialing, so no chooser follows.
        assertNull(chosen())
    }

    @Test
    fun backIconAndTitleCloseTheScreen() {
        click(R.id.back_icon)
        assertTrue(activity.isFinishing)
        // The first activity is already finishing, so open builds a new one for the title check.
        open()
        click(R.id.title_text)
        assertTrue(activity.isFinishing)
    }
}
