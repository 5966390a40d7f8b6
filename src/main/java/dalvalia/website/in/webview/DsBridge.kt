/*
 * Exposes two JavaScript-callable methods that only log and answer with a fixed string, one
 * returning it directly and one passing it to the CompletionHandler.
 */
package dalvalia.website.`in`.webview

import android.util.Log
import android.webkit.JavascriptInterface

class DsBridge {
    private val TAG = this.javaClass.simpleName
    // 参数第一个为网页传过来对象，可以为任意类型。
    // 参数第二个为CompletionHandler对象，可以调用其complete方法回调网页。
    @JavascriptInterface
    fun async_uploadMedia(obj: Any, handler: CompletionHandler<String>) {
        Log.d(TAG, "async_uploadMedia: ")
        handler.complete("异步操作")
    }

    // 参数为网页传过来对象，可以为任意类型。
    @JavascriptInterface
    fun uploadMedia(obj: Any): String {
        Log.d(TAG, "uploadMedia: ")
        return "同步操作"
    }
}
