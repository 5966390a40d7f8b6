/*
 * Turns calls from page JavaScript into native actions: opening pages in a new MainActivity or an
 * outside app, sharing, copying text, sending tracking events and switching the site's root
 * domain. Each bridge method gets plain strings, often JSON, parsed with JSONObject or GsonUtils.
 * Adjust events look up a token by event name in the AdJustEventToken.json asset and send nothing
 * when none is found. The domain switch saves the new URL through AppUtils, then finishes and
 * restarts MainActivity, so context must be that activity.
 */
package dalvalia.website.`in`.webview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.URLUtil

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils

import org.json.JSONObject

class JsBridge(private val context: Context) {
    private val TAG = this.javaClass.simpleName

    /**
     * Not exposed to JavaScript; call posts it through runOnUiThread because bridge methods run on
     * a WebView background thread.
     */
    fun openPage(url: String) {
        Log.d(TAG, "openPage:$url ")
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("js_bridge", true)
        context.startActivity(intent)
    }

    @JavascriptInterface
    fun call(name: String, args: String) {
        Log.d(TAG, "call:$name $args ")
        if ("openPage" == name) {
            try {
                // Expects args like {"data":{"url":"..."}}; a missing data object gives null and a
                // missing url gives empty, so nothing opens, while malformed JSON is caught below.
                val url = JSONObject(args).optJSONObject("data")?.optString("url")
                if (!url.isNullOrEmpty()) {
                    runOnUiThread({ openPage(url) })
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if ("clipboardCopyText" == name) {
            // The raw args string is copied as is, not parsed; names other than these two are
            // ignored.
            ClipboardUtils.copyText(args)
            ToastUtils.showShort("????")
        }
    }

    @JavascriptInterface
    fun openBrowser(url: String) {
        Log.d(TAG, "openBrowser:$url ")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.startActivity(intent)
    }

    @JavascriptInterface
    fun openAppShare(title: String, url: String) {
        Log.d(TAG, "openAppShare: title = $title,url = $url ")
        // The title only labels the chooser; just the url goes into the shared text.
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.putExtra(Intent.EXTRA_TEXT, url)
        sharingIntent.setType("text/plain")
        context.startActivity(Intent.createChooser(sharingIntent, title))
    }

    @JavascriptInterface
    fun openAppBrowser(url: String) {
        Log.d(TAG, "openAppBrowser:$url ")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.startActivity(intent)
    }

    @JavascriptInterface
    fun monitor(args: String) {
        Log.d(TAG, "monitor:$args")
        val bean = GsonUtils.fromJson(args, MonitorBean::class.java)
        // A null bean or any action other than ACTION_MONITOR is ignored; params.name then picks
        // the tracker.
        if (bean != null && bean.action == MonitorConst.ACTION_MONITOR) {
            //打点帐号
            when (bean.params.name) {
                MonitorConst.CODE_AF -> MonitorUtils.afMonitor(context, bean.eventid, bean.params.eventName, hashMapOf(bean.params.eventName to bean.params.eventValues))
                MonitorConst.CODE_AD -> {
                    val json = AppUtils.readJsonFileFromAssets(context, "AdJustEventToken.json")
                    // The asset is reread on every call and keyed by eventName; an unknown name
                    // gives an empty token, so no event is sent.
                    val token = JSONObject(json).optString(bean.params.eventName)
                    if (!TextUtils.isEmpty(token)) {
                        val adjustEvent = AdjustEvent(token)
                        adjustEvent.addCallbackParameter("eventName", bean.params.eventName)
                        adjustEvent.addCallbackParameter("account", bean.params.account)
                        adjustEvent.addCallbackParameter("url", bean.params.url)
                        Adjust.trackEvent(adjustEvent)
                    }
                }
            }
        }
    }

    @JavascriptInterface
    fun postMessage(name: String, data :String) {
        Log.wtf(TAG, "name=$name,data=$data")
        // Unlike monitor, the tracker is chosen by the data's type field and the event name comes
        // from name; the first branch passes the whole parsed object as event values.
        val dataObj = JSONObject(data)
        when (dataObj.optString("type")) {
            MonitorConst.CODE_AF -> MonitorUtils.afMonitor(context, dataObj.optString("id"), name, dataObj)
            MonitorConst.CODE_AD -> {
                val json = AppUtils.readJsonFileFromAssets(context, "AdJustEventToken.json")
                val token = JSONObject(json).optString(name)
                Log.wtf(TAG, "name=$name token=$token")
                if (!TextUtils.isEmpty(token)) {
                    val adjustEvent = AdjustEvent(token)
                    adjustEvent.addCallbackParameter("eventName", name)
                    adjustEvent.addCallbackParameter("account", dataObj.optString("account"))
                    adjustEvent.addCallbackParameter("url", dataObj.optString("url"))
                    Adjust.trackEvent(adjustEvent)
                }
            }
            else -> {
                Log.wtf(TAG, "no param(type) found in data String")
            }
        }
    }

    @JavascriptInterface
    fun native_(msg: String) {
        val bean = GsonUtils.fromJson(msg, ResetDomainBean::class.java)
        // Acts only when the action is FIX_ROOT_DOMAIN, the domain is a valid URL and the page now
        // shown passes isOwnPage.
        if (bean != null && bean.action == FIX_ROOT_DOMAIN && URLUtil.isValidUrl(bean.params.domain) && isOwnPage()) {
            val mainActivity = context as MainActivity
            //handle url
            //步骤：1.拿到原始url
            //2.使用域名覆盖？号之前的根域名
            //3.把参数放在url结尾
            //5.保存在sp
            //6.重启main
            val newUrl = if (mainActivity.URL.contains("/m/")) mainActivity.URL.replaceBefore("/m/",bean.params.domain)
            else if (mainActivity.URL.contains("?")) mainActivity.URL.replaceBefore("?",bean.params.domain+"/m/")
            else bean.params.domain+"/m/"
            //处理参数
            val jsonObject = JSONObject(bean.params.queryParams)
            // Starts with & when newUrl already has a query, else with ?; values go through
            // Uri.encode, so queryParams {"b":"x y"} appends b=x%20y&.
            var paramString = if (newUrl.contains("?")) "$newUrl&" else "$newUrl?"
            for (key in jsonObject.keys()) {
                val value = jsonObject.get(key)
                paramString += "$key=${Uri.encode(value.toString())}&"
                Log.wtf(TAG, "key=$key value=${jsonObject.get(key)}")
            }

            // Drops the last &, or with no params the ? or & added above.
            paramString = paramString.dropLast(1)

            AppUtils.saveUrlToPreferences(context, paramString)
            mainActivity.finish()
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }

    /** Whether the page now shown is on one of the app's own hosts: its domains, its site URL or the saved URL. */
    private fun isOwnPage(): Boolean {
        // Collects the domains array, site_url and the saved URL, then compares only their hosts
        // with the shown page's host; entries with no parsable host are dropped.
        val own = context.resources.getStringArray(R.array.domains) + context.getString(R.string.site_url) + AppUtils.getUrlFromPreferences(context).orEmpty()
        return Uri.parse((context as MainActivity).pageUrl).host in own.mapNotNull { Uri.parse(it).host }
    }
}
