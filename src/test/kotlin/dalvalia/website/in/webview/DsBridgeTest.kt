/*
 * Calls the _dsbridge interface the way a page would, once synchronously and once asynchronously.
 */
package dalvalia.website.`in`.webview

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DsBridgeTest {
    @Test
    fun syncAndAsyncCallsAnswerThePage() {
        val webView = launch().webView
        val dsBridge = shadowOf(webView).getJavascriptInterface("_dsbridge") as MainActivity.DsBridgeInterface

        assertEquals("""{"code":0,"data":"同步操作"}""", dsBridge.call("uploadMedia", """{"data":{"file":"a.png"}}"""))

        // No waiting is needed, because Robolectric runs tests on the main thread, where
        // runOnUiThread runs its block at once.
        dsBridge.call("async_uploadMedia", """{"data":"a.png","_dscbstub":"dscb1"}""")
        assertEquals(
            """window.dscb1({"code":0,"data":"异步操作"});delete window.dscb1;""",
            shadowOf(webView).lastEvaluatedJavascript
        )
    }
}
