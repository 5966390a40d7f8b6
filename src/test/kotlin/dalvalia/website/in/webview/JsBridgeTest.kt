/*
 * Drives JsBridge the way a page would and checks its effects through Robolectric shadows: started
 * intents, the clipboard, toasts, recorded Adjust events, saved preferences and the script sent
 * back to the page. Work handed to the main thread is waited for with awaitUntil.
 */
package dalvalia.website.`in`.webview

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import com.adjust.sdk.Adjust
import com.blankj.utilcode.util.GsonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

@RunWith(RobolectricTestRunner::class)
class JsBridgeTest {
    private lateinit var activity: MainActivity
    private lateinit var bridge: JsBridge

    @Before
    fun start() {
        activity = launch()
        bridge = shadowOf(activity.webView).getJavascriptInterface("jsBridge") as JsBridge
        // Adjust is a single object whose list outlives each test, so it is cleared to make counts
        // cover only this test's calls.
        Adjust.trackedEvents.clear()
    }

    /**
     * Takes the oldest intent started and not yet taken.
     */
    private fun nextStarted(): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun openPageStartsMainActivityOnThatUrl() {
        bridge.call("openPage", """{"data":{"url":"https://site.example/page"}}""")
        val intent = nextStarted()

        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("js_bridge", false))
        // Launching the started intent shows that its url extra becomes the first page loaded.
        assertEquals("https://site.example/page", shadowOf(launch(intent).webView).lastLoadedUrl)
    }

    @Test
    fun clipboardCopyTextCopiesAndToasts() {
        bridge.call("clipboardCopyText", "code-42")
        awaitUntil { ShadowToast.shownToastCount() > 0 }

        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("code-42", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun browserAndShareGoToOtherApps() {
        bridge.openBrowser("https://site.example/a")
        assertEquals(Uri.parse("https://site.example/a"), nextStarted().data)
        bridge.openAppBrowser("https://site.example/b")
        assertEquals(Intent.ACTION_VIEW, nextStarted().action)

        bridge.openAppShare("Title", "https://site.example/c")
        val chooser = nextStarted()
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Title", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        assertEquals("https://site.example/c", shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun afEventAnswerReachesThePage() {
        bridge.monitor("""{"action":"ACTION_MONITOR","eventid":"e1","params":{"name":"AF","eventName":"login","account":"a","eventValues":{"k":"v"}}}""")
        // The answer goes through MonitorUtils' LiveData to monitorObserver, so the looper is run
        // until the script arrives.
        awaitUntil { shadowOf(activity.webView).lastEvaluatedJavascript != null }
        assertEquals(
            """monitorResponse({"eventid":"e1","code":"200","desc":"Event sent successfully"})""",
            shadowOf(activity.webView).lastEvaluatedJavascript
        )

        bridge.postMessage("deposit", """{"type":"AF","id":"e2"}""")
        awaitUntil { shadowOf(activity.webView).lastEvaluatedJavascript.contains("e2") }
    }

    @Test
    fun monitorBeanSerializes() {
        val bean = GsonUtils.fromJson("""{"action":"ACTION_MONITOR","eventid":"e1","params":{"name":"AF","eventName":"login","account":"a","eventValues":{"k":"v"}}}""", MonitorBean::class.java)
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).writeObject(bean) }.toByteArray()
        assertEquals(bean.params, (ObjectInputStream(ByteArrayInputStream(bytes)).readObject() as MonitorBean).params)
    }

    @Test
    fun adEventIsTrackedOnlyWithItsToken() {
        bridge.monitor("""{"action":"ACTION_MONITOR","eventid":"e1","params":{"name":"AD","eventName":"login","account":"acc","url":"u","eventValues":{}}}""")
        bridge.monitor("""{"action":"ACTION_MONITOR","eventid":"e2","params":{"name":"AD","eventName":"none","account":"acc","eventValues":{}}}""")
        bridge.postMessage(MonitorConst.EVENT_LOGIN, """{"type":"AD","account":"acc2","url":"u2"}""")
        bridge.postMessage("none", """{"type":"AD"}""")
        bridge.postMessage(MonitorConst.EVENT_LOGIN, """{"account":"no type"}""")

        // Of the five calls, only the two login events with type AD are tracked; the "none" events
        // and the call without a type are dropped. Index 1 is the postMessage one, whose fields
        // become callback parameters.
        assertEquals(2, Adjust.trackedEvents.size)
        val event = Adjust.trackedEvents[1]
        assertEquals("login-token-placeholder", event.eventToken)
        assertEquals(mapOf("eventName" to "login", "account" to "acc2", "url" to "u2"), event.callbackParameters)
    }

    @Test
    fun fixRootDomainSavesTheUrlAndRestarts() {
        val server = MockWebServer().apply { enqueue(MockResponse()) }
        val domain = server.url("/").toString().trimEnd('/')
        val fix = """{"action":"FIX_ROOT_DOMAIN","eventid":"1","params":{"domain":"$domain","queryParams":"{\"lang\":\"en\"}"}}"""
        // Robolectric loads no page, so onPageStarted is called by hand to set pageUrl.
        fun showPage(url: String) = shadowOf(activity.webView).webViewClient.onPageStarted(activity.webView, url, null)
        showPage(activity.URL)
        bridge.native_("""{"action":"FIX_ROOT_DOMAIN","eventid":"1","params":{"domain":"not a url","queryParams":"{}"}}""")
        showPage("https://other.example/m/")
        bridge.native_(fix)
        // After a fix that is not a URL, and a valid fix sent while another site's page was shown,
        // nothing has been saved and the activity keeps running.
        assertNull(AppUtils.getUrlFromPreferences(activity))
        assertFalse(activity.isFinishing)

        showPage(activity.URL)
        bridge.native_(fix)
        // The domain gets /m/ and the fixed query, and the queryParams JSON is added at the end,
        // so {"lang":"en"} gives &lang=en.
        val expected = "$domain/m/?isApp=true&clientType=android&downlodTip=&monitor=ad&lang=en"
        assertEquals(expected, AppUtils.getUrlFromPreferences(activity))
        assertTrue(activity.isFinishing)
        assertEquals(expected, shadowOf(launch(nextStarted()).webView).lastLoadedUrl)
        server.shutdown()
    }

    @Test
    fun blockedLinksLeaveTheWebView() {
        val client = shadowOf(activity.webView).webViewClient
        fun follow(url: String) = client.shouldOverrideUrlLoading(activity.webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })

        assertFalse(follow("https://site.example/next"))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(follow("tg://resolve?domain=x"))
        assertEquals(Uri.parse("tg://resolve?domain=x"), nextStarted().data)

        // From here on, Robolectric throws ActivityNotFoundException for any intent that no
        // activity handles; the link must still be reported as handled.
        shadowOf(activity.application).checkActivities(true)
        assertTrue(follow("tg://resolve?domain=y"))
    }
}
