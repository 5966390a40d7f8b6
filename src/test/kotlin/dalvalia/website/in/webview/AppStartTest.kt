/*
 * Runs a full app start under Robolectric and then checks the values that the Adjust and AppsFlyer
 * classes recorded, along with the URL that the WebView loaded.
 */
package dalvalia.website.`in`.webview

import android.app.Activity
import org.robolectric.RuntimeEnvironment
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.appsflyer.AppsFlyerLib
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Starts the app the way Android does, MainApplication and then the launcher activity, and prints what it did. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Clears the resumed flag first, so assertTrue(Adjust.resumed) passes only if this start
        // resumed Adjust.
        Adjust.onPause()
        val launcherClass = Class.forName(launcher.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(launcherClass, launcher).setup().get() as MainActivity
        // The URL is chosen on a worker thread, so the main looper has to be run until the load
        // arrives.
        awaitUntil { shadowOf(activity.webView).lastLoadedUrl != null }
        val loaded = shadowOf(activity.webView).lastLoadedUrl
        // it.type is the Log priority, where VERBOSE is 2, so type minus 2 picks that level's
        // letter: a warning (5) prints as W.
        ShadowLog.getLogs().forEach { println("${"VDIWEA"[it.type - 2]}/${it.tag}: ${it.msg}") }
        println("WebView loaded: $loaded")

        assertEquals(app.getString(R.string.af_appkey), AppsFlyerLib.getInstance().appKey)
        assertTrue(AppsFlyerLib.getInstance().started)
        assertEquals(app.getString(R.string.adjust_apptoken), Adjust.config!!.appToken)
        assertTrue(Adjust.resumed)
        assertEquals(app.getString(R.string.site_url), loaded)
    }

    @Test
    fun attributionWithoutFacebookReferrerIsTaken() {
        // No server answers, so the test calls the attribution listener kept in the config itself
        // and expects a null Facebook referrer to be logged as null.
        Adjust.config!!.onAttributionChanged!!.on(AdjustAttribution("campaign", "network", null))
        assertTrue(ShadowLog.getLogs().any { it.msg == "fbInstallReferrerJSONObject=null" })
    }
}
