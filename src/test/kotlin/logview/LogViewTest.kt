/*
 * Checks the log overlay from start to end: MainActivity starts LogService, the service adds a
 * LogView window, and the window lists logcat lines only for the app's tags, coloured by level. It
 * also checks dragging and closing.
 */
package logview

import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.MotionEvent
import android.view.WindowManager
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eg.international.l3176.R
import dalvalia.website.`in`.webview.JsBridge
import dalvalia.website.`in`.webview.awaitUntil
import dalvalia.website.`in`.webview.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class LogViewTest {
    @Test
    fun overlayListsTheAppsLogLines() {
        ShadowSettings.setCanDrawOverlays(true)
        val activity = launch()
        val bridge = shadowOf(activity.webView).getJavascriptInterface("jsBridge") as JsBridge
        val started: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        // Robolectric does not run started services, so the service is built from the intent that
        // MainActivity started.
        val service = Robolectric.buildService(LogService::class.java, started).create().get()
        val windowManager = service.getSystemService(WindowManager::class.java)
        val logView = Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.filterIsInstance<LogView>().single()
        val list = logView.findViewById<RecyclerView>(R.id.recycler_view)!!
        val adapter = list.adapter!!

        // logcat prints only the lines that come after its start, so the page calls until one shows.
        awaitUntil { bridge.call("ping", "{}"); adapter.itemCount > 0 }
        Log.w("OtherTag", "not listed")
        Log.w("MainActivity", "warn")
        Log.e("MainActivity", "last")
        // Each row's content starts with a space, so the last error line reads " last".
        awaitUntil { adapter.itemCount > 0 && rowOf(list, adapter.itemCount - 1).second == " last" }

        val rows = (0 until adapter.itemCount).map { rowOf(list, it) }
        // The JsBridge row is yellow, warnings are white and errors red, and lines under OtherTag
        // are left out.
        assertEquals(Triple("JsBridge", " call:ping {} ", Color.YELLOW), rows.first())
        assertEquals(listOf(Color.WHITE, Color.RED), rows.takeLast(2).map { it.third })
        assertTrue(rows.none { it.first == "OtherTag" })

        logView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        logView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40f, 60f, 0))
        val params = logView.layoutParams as WindowManager.LayoutParams
        // A move from (10,10) to (40,60) shifts the window by (30,50), so starting from 0,0 it
        // ends at x=30, y=50.
        assertEquals(30 to 50, params.x to params.y)

        logView.findViewById<TextView>(R.id.tvClose)!!.performClick()
        assertTrue(Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.none { it is LogView })
        // Close removes the window and stops the service as well.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    private fun rowOf(list: RecyclerView, position: Int): Triple<String, String, Int> {
        // Binding a new holder reads any position, whether or not the list has laid it out.
        val holder = list.adapter!!.createViewHolder(list, 0)
        list.adapter!!.bindViewHolder(holder, position)
        val tag = holder.itemView.findViewById<TextView>(R.id.tvTag)!!
        val content = holder.itemView.findViewById<TextView>(R.id.tvContent)!!
        return Triple(tag.text.toString(), content.text.toString(), content.currentTextColor)
    }
}
