/*
 * Robolectric tests of the main screen, which asks a status address before loading the site. Each
 * test gets a local HTTP server, and launch points the status.url property at it, builds the
 * activity, waits for the status request and idles the main looper. The server's status and reply
 * fields are read per request, so launch sets them before the activity exists; stop closes the
 * server and clears the property after every test. The checks then drive the WebView through its
 * shadow, its clients and key events.
 */
package com.altedor.alnahdhaautomation

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.altedor.kt.tools.PrivateStorageSheet
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /** What the status server answers; launch sets both. */
    private var status = 0
    private var reply = ""
    /** The status server, on this machine. */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // The context is a path prefix, so any key after /android/app/ reaches this handler.
        createContext("/android/app/") { exchange ->
            val body = reply.toByteArray()
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    @After
    fun stop() {
        server.stop(0)
        System.clearProperty("status.url")
    }

    /**
     * The default 404 makes the status request fail, since HttpURLConnection.getInputStream throws
     * on an error status.
     */
    private fun launch(status: Int = 404, reply: String = """{"enabled":"true"}"""): MainActivity {
        this.status = status
        this.reply = reply
        System.setProperty("status.url", "http://127.0.0.1:${server.address.port}/android/app/KEY")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Only threads still alive are listed; each is joined for up to ten seconds so the reply
        // has arrived before the main looper is idled.
        Thread.getAllStackTraces().keys.filter { it.name == "Http.getAsync" }.forEach { it.join(10000) }
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun MainActivity.web() = findViewById<WebView>(R.id.webview)

    private fun MainActivity.loadingViews() =
        findViewById<ViewGroup>(R.id.container).let { c -> (0 until c.childCount).count { c.getChildAt(it).id == R.id.loading_view } }

    private fun MainActivity.stored() = PrivateStorageSheet(this, APP_MAIN_SHEET).get("info", "")

    @Test
    fun enabledStatusLoadsTheSiteStoresTheReplyAndMakesHomeLive() {
        val activity = launch(200, """{"enabled":"true"}""")
        assertEquals(APP_URL, shadowOf(activity.web()).lastLoadedUrl)
        assertEquals("""{"enabled":"true"}""", activity.stored())

        // Loading another page first shows that home reloads the site rather than keeping the last
        // URL.
        activity.web().loadUrl("https://company.example/cart")
        activity.findViewById<View>(R.id.home).performClick()
        assertEquals(APP_URL, shadowOf(activity.web()).lastLoadedUrl)
    }

    @Test
    fun disabledNonJsonOrFailedStatusLoadsNothingAndHomeStaysInert() {
        val disabled = launch(200, """{"enabled":"false"}""")
        assertEquals("""{"enabled":"false"}""", disabled.stored())
        assertTrue(ShadowLog.getLogsForTag("Logger.d").any { it.msg.startsWith("Sorry, Not enabled") })

        // Four cases: a disabled reply, a reply that is not JSON, JSON without enabled, and the
        // default 404.
        for (activity in listOf(disabled, launch(200, "enabled"), launch(200, "{}"), launch())) {
            activity.findViewById<View>(R.id.home).performClick()
            assertNull(shadowOf(activity.web()).lastLoadedUrl)
            // The loading view stays up because the site is never loaded.
            assertEquals(1, activity.loadingViews())
        }
    }

    @Test
    fun aboutButtonOpensAboutActivity() {
        val activity = launch()
        activity.findViewById<View>(R.id.info).performClick()
        assertEquals(AboutActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun backKeyWalksHistoryExceptAtHomeAndFinishesWithoutHistory() {
        val activity = launch()
        val web = activity.web()
        val client = shadowOf(web).webViewClient
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // canGoBack is set on the shadow because no real history is loaded.
        shadowOf(web).setCanGoBack(true)

        // onPageStarted is called directly to set the current page before each back press.
        client.onPageStarted(web, "https://company.example/cart", null)
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals(1, shadowOf(web).goBackInvocations)

        client.onPageStarted(web, APP_URL, null)
        // At the home URL the key is still consumed, but the WebView does not go back and the
        // activity does not finish.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(activity.isFinishing)

        shadowOf(web).setCanGoBack(false)
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pageStartShowsOneLoadingViewAndPageFinishRemovesItAndInjectsTheCartStyle() {
        val activity = launch()
        val web = activity.web()
        val client = shadowOf(web).webViewClient
        client.onPageStarted(web, "https://company.example/a", null)
        // Two starts without a finish must leave a single loading view, not two.
        client.onPageStarted(web, "https://company.example/b", null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, activity.loadingViews())

        client.onPageFinished(web, "https://company.example/b")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, activity.loadingViews())
        val script = shadowOf(web).lastLoadedUrl
        assertTrue(script.startsWith("javascript:"))
        assertTrue(script.contains(".cart-window {right:0px;width:100%;left:auto;}"))

        val transport = web.WebViewTransport()
        // The WebViewTransport travels as the message's obj, and the chrome client puts the popup
        // WebView into it.
        assertTrue(shadowOf(web).webChromeClient.onCreateWindow(web, false, true,
            Message.obtain(Handler(Looper.getMainLooper()), 0, transport)))
        val popup = transport.webView
        // A link followed in the popup is refused there and loaded in the main WebView instead.
        assertTrue(shadowOf(popup).webViewClient.shouldOverrideUrlLoading(popup, object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://company.example/new")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }))
        assertEquals("https://company.example/new", shadowOf(web).lastLoadedUrl)
    }
}
