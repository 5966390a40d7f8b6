/*
 * Shows the site in one WebView built in code and lets its pages reach native code. onCreate must
 * set webView first, because the observer, the client and the bridges all use it. chooseUrl's
 * network checks run on a worker thread, and load gets the result back on the UI thread. Page
 * calls arrive on a WebView background thread: DsBridgeInterface answers synchronous calls there,
 * and sends asynchronous answers back through runOnUiThread and evaluateJavascript.
 */
package dalvalia.website.`in`.webview

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.GsonUtils
import dalvalia.website.`in`.webview.retrofit.checkPrefDomain
import dalvalia.website.`in`.webview.retrofit.getTheFastestDomain
import logview.LogService
import org.json.JSONObject
import kotlin.concurrent.thread

/**
 * Shows the site in a WebView, with the page's bridges: JsBridge as "jsBridge", DsBridge as
 * "_dsbridge". Without a "url" extra it loads the saved URL, the fastest domain or the site URL.
 */
class MainActivity : Activity() {
    private val TAG = javaClass.simpleName
    var URL = ""
    /** The page that the WebView last started to show; the bridges read it off the main thread. */
    @Volatile var pageUrl = ""
    lateinit var webView: WebView

    /**
     * Each response becomes a call to the page's monitorResponse; for eventid e1 that is
     * monitorResponse({"eventid":"e1","code":"200","desc":"Event sent successfully"}).
     */
    private val monitorObserver = Observer<MonitorResponseBean> {
        webView.evaluateJavascript("monitorResponse(${GsonUtils.toJson(it)})", null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        setContentView(webView)
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(JsBridge(this), "jsBridge")
        webView.addJavascriptInterface(DsBridgeInterface(DsBridge()), "_dsbridge")
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                if (!blockLink(url)) return false
                openWebPage(url, this@MainActivity)
                return true
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                pageUrl = url
            }
        }
        // Without the removal in onDestroy, the LiveData would keep this activity alive and call
        // into a destroyed WebView.
        MonitorUtils.monitorResponseLiveData.observeForever(monitorObserver)
        if (Settings.canDrawOverlays(this)) startService(Intent(this, LogService::class.java))

        val url = intent.getStringExtra("url")
        // A url extra, as sent by openPage, is loaded at once; otherwise a worker thread chooses
        // the URL and hands it back to the UI thread, where WebView must be used.
        if (url != null) load(url) else thread {
            val chosen = chooseUrl()
            runOnUiThread { load(chosen) }
        }
    }

    override fun onDestroy() {
        MonitorUtils.monitorResponseLiveData.removeObserver(monitorObserver)
        super.onDestroy()
    }

    private fun load(url: String) {
        URL = url
        Log.d(TAG, "load:$url")
        webView.loadUrl(url)
    }

    /** Blocks on the network, so it runs off the main thread. */
    private fun chooseUrl(): String {
        val saved = AppUtils.getUrlFromPreferences(this)
        if (saved != null) {
            val uri = Uri.parse(saved)
            if (checkPrefDomain("${uri.scheme}://${uri.encodedAuthority}") != null) return saved
        }
        val siteUrl = getString(R.string.site_url)
        val fastest = getTheFastestDomain(resources.getStringArray(R.array.domains).toList())
        return if (fastest != null) AppUtils.replaceDomain(siteUrl, fastest) else siteUrl
    }

    /**
     * DSBridge-style entry: call(method, {"data": …, "_dscbstub": callback}) runs the DsBridge method of
     * that name; a synchronous one returns its answer, an asynchronous one answers the page's callback.
     */
    inner class DsBridgeInterface(private val bridge: DsBridge) {
        @JavascriptInterface
        fun call(method: String, args: String): String {
            val json = JSONObject(args)
            val data = json.opt("data") ?: JSONObject.NULL
            // Takes the first public method of that name, inherited ones included; if none
            // matches, it throws NoSuchElementException.
            val target = bridge.javaClass.methods.first { it.name == method }
            // A method with one parameter is synchronous, and its return value is the call's
            // result. Any other method is called with the data and a CompletionHandler.
            if (target.parameterCount == 1) return answer(target.invoke(bridge, data))
            val callback = json.getString("_dscbstub")
            target.invoke(bridge, data, object : CompletionHandler<Any?> {
                override fun complete() = complete(null)
                override fun complete(returnValue: Any?) = toPage(callback, returnValue, true)
                override fun setProgressData(value: Any?) = toPage(callback, value, false)
            })
            // The page gets {"code":0,"data":null} at once, and the real answer comes later
            // through its callback.
            return answer(null)
        }

        /**
         * JSONObject.put with a null value removes the key, so JSONObject.NULL keeps "data" in the
         * reply with a null value.
         */
        private fun answer(value: Any?) = JSONObject().put("code", 0).put("data", value ?: JSONObject.NULL).toString()

        /**
         * For callback dscb1 and value x, a final answer runs
         * window.dscb1({"code":0,"data":"x"});delete window.dscb1; a progress answer leaves out
         * the delete, so the callback stays for more calls.
         */
        private fun toPage(callback: String, value: Any?, ended: Boolean) = runOnUiThread {
            val end = if (ended) "delete window.$callback;" else ""
            webView.evaluateJavascript("window.$callback(${answer(value)});$end", null)
        }
    }
}
