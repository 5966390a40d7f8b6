/*
 * Runs a block on the main thread: when called from another thread or with a delay, it is posted
 * through the shared handler; otherwise it runs at once.
 */
package dalvalia.website.`in`.webview

import android.os.Handler
import android.os.Looper

val MAIN_HANDLER = Handler(Looper.getMainLooper())

@JvmOverloads
fun runOnUiThread(runnable: () -> Unit, delay: Long? = null) {
    if (Thread.currentThread() != Looper.getMainLooper().thread) {
        MAIN_HANDLER.postDelayed({ runnable() }, delay ?: 0L)
    } else {
        delay?.let {
            MAIN_HANDLER.postDelayed({ runnable() }, it)
        } ?: runnable()
    }
}
