/*
 * Hosts the site in a WebView, held behind a remote switch: onCreate shows a loading overlay and
 * fetches a status JSON whose "enabled" field must read "true" before the home page loads.
 * loadHome sets the flag the home button checks, so that button does nothing until a positive
 * answer arrives. WebClient records the current address for Back handling and re-shows the overlay
 * on each page start. On finish it removes the overlay and injects CSS that makes the cart panel a
 * full-width side sheet, while WebChrome folds new-window requests back into the main WebView.
 */
package com.altedor.alnahdhaautomation

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.altedor.kt.tools.PrivateStorageSheet
import com.altedor.kt.tools.StyleHtmlTag
import com.altedor.kt.tools.WebTools
import com.altedor.tools.Logger
import com.altedor.tools.net.BodyConsumer
import com.altedor.tools.net.Http
import org.json.JSONObject

/**
 * Loaded by loadHome and compared with currentUrl in onKeyDown.
 */
const val APP_URL = "https://company.example"
/**
 * Name of the private storage sheet where the last status response is kept under the key "info".
 */
const val APP_MAIN_SHEET = "com.altedor.ALNAHDHAAUTO"

class MainActivity : AppCompatActivity() {

    private var currentUrl = APP_URL
    private lateinit var container: ViewGroup
    private lateinit var web: WebView
    /**
     * False until a status response enables the app; loadHome is the only place that sets it, and
     * nothing clears it.
     */
    private var enabled: Boolean = false
    internal lateinit var sheet: PrivateStorageSheet

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        sheet = PrivateStorageSheet(this, APP_MAIN_SHEET)
        container = findViewById<ViewGroup>(R.id.container)
        web = findViewById<WebView>(R.id.webview)
        // Must run before any load so that JavaScript, window handling and both clients are in
        // place.
        WebViewSettings(web)

        ///show the loading view
        showLoadingView()

        ///when click the 'my website' button
        findViewById<View>(R.id.home).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // enabled is true only after loadHome has run once, so this button just reloads
                // the home page after the status check has passed.
                if (enabled)
                    loadHome()
            }
        })

        ///when click the 'about' button
        findViewById<View>(R.id.info).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(Intent(this@MainActivity, AboutActivity::class.java))
            }
        })

        ///load if true
        loadIfEnabled()

    }

    internal fun loadHome() {

        enabled = true
        web.loadUrl(APP_URL)

    }

    private fun loadIfEnabled() {
        try {
            ///load last callback from private cache
            sheet.get("info", "")

            ///send and get new callback; the system property status.url points it elsewhere
            val link = System.getProperty("status.url", "https://www.developer.example/android/app/YOUR_STATUS_KEY")
            Http.getAsync(link, object : BodyConsumer {
                override fun consume(s: String) {
                    try {
                        // A body that is not a JSON object throws here, before anything is stored.
                        // A valid object is stored even without an "enabled" key, because
                        // getString throws only after the put: {"enabled":"false"} is saved and
                        // logged, {"enabled":"true"} loads the page, {} is saved and then dropped
                        // in the catch. getString turns a JSON boolean into text, so true matches
                        // as well as "true".
                        val data = JSONObject(s)
                        ///store the last callback
                        sheet.put("info", s)
                        if (data.getString("enabled") == "true") {
                            /// load and enabled
                            runOnUiThread {
                                loadHome()
                            }

                        } else {
                            /// load but disabled
                            Logger.d("Sorry, Not enabled please call developer at Example Apps - info@developer.example")
                        }
                    } catch (e: Exception) {
                    }
                }
            }).start()
        } catch (e: Exception) {
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        try {
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    // Back walks the WebView history, except on the exact home address, where it
                    // is consumed with no effect; with no history it closes the activity.
                    // Returning true stops the default Back handling in every one of these cases.
                    KeyEvent.KEYCODE_BACK -> {
                        if (web.canGoBack()) {
                            if (currentUrl != APP_URL)
                                web.goBack()
                        } else
                            this.finish()
                        return true
                    }
                }
            }
        } catch (e: Exception) {

        }
        return super.onKeyDown(keyCode, event)
    }

    internal fun showLoadingView() {

        try {

            val view = findViewById<View>(R.id.loading_view)
            // Prevents stacking a second overlay when pages start repeatedly. removeLoadingView
            // takes the found view out of container, so the loading_view id must sit on the
            // inflated layout's root.
            if (view != null) return

            val inflater = layoutInflater
            // Inflated against container for its layout params, then added once as container's
            // last child.
            val loadingView = inflater.inflate(R.layout.loading_view, container, false)
            container.addView(loadingView)

        } catch (e: Exception) {

        }

    }



    private fun removeLoadingView() {
        val view = findViewById<View>(R.id.loading_view)
        if (view != null) {
            container.removeView(view)
        }
    }

    /**
     * Used only for its init block. Enabling multiple windows and automatic window opening is what
     * lets WebChrome.onCreateWindow be called.
     */
    private inner class WebViewSettings(internal val web: WebView) {

        init {
            val webSettings = web.settings
            webSettings.javaScriptEnabled = true
            webSettings.javaScriptCanOpenWindowsAutomatically = true
            webSettings.setSupportMultipleWindows(true)
            web.webViewClient = WebClient()
            web.webChromeClient = WebChrome()

        }

    }

    inner class WebClient : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // Kept for onKeyDown; a null url keeps the previous value.
            currentUrl = (url ?: currentUrl)
            super.onPageStarted(view, url, favicon)
            runOnUiThread {
                showLoadingView()
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            runOnUiThread {
                // Injected after every finished page, since each load replaces the document along
                // with any styles added to the one before.
                WebTools.insertStyle(findViewById<WebView>(R.id.webview), SideBasketViewScript().style)
            }
            removeLoadingView()
        }



    }

    /**
     * Two CSS rules: the cart window fills the full width from the right edge. When the background
     * element just before it has window-hide, the cart is shifted one full width to the right, out
     * of view.
     */
    class SideBasketViewScript(){
        val style = StyleHtmlTag().also{
            it.putProperty(".cart-window", mapOf("right" to "0px", "width" to "100%", "left" to "auto"))
            it.putProperty(".cart-window-bg.window-hide + .cart-window", mapOf("right" to "-100%"))
        }
    }

    private inner class WebChrome : WebChromeClient() {

        /**
         * A new window or blank-target link opens in this WebView: a popup WebView takes the
         * request and hands its address on.
         */
        override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
            // The popup is never added to the layout. It only receives the new window's first
            // navigation, which is loaded in the original view and cancelled in the popup by
            // returning true.
            val popup = WebView(view.context)
            popup.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(popupView: WebView, request: WebResourceRequest): Boolean {
                    view.loadUrl(request.url.toString())
                    return true
                }
            }
            (resultMsg.obj as WebView.WebViewTransport).webView = popup
            resultMsg.sendToTarget()
            return true
        }
    }

}
