package dalvalia.website.`in`.webview

import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Creates MainActivity as Android does and waits until its WebView has loaded a page. */
fun launch(intent: Intent? = null): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    // The URL may arrive from a background thread through runOnUiThread, so setup() alone can
    // return before anything is loaded.
    awaitUntil { shadowOf(activity.webView).lastLoadedUrl != null }
    return activity
}

/** Runs the main looper until the condition holds, for work that other threads hand to it. */
fun awaitUntil(condition: () -> Boolean) {
    // After 30 s a hang fails the test with "timed out" instead of blocking it.
    val deadline = System.currentTimeMillis() + 30_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        // The pause gives the other threads time to hand their work to the looper.
        Thread.sleep(10)
    }
}
