/*
 * Starts two attribution SDKs when the process is created, each only if its key string resource is
 * non-empty. AppsFlyer is initialised with a conversion listener whose callbacks only log. Adjust
 * gets a production config whose callbacks log attribution, session and event outcomes. After
 * Adjust.onCreate, an activity lifecycle callback is registered so that each activity resume or
 * pause is forwarded to Adjust.onResume or Adjust.onPause, which tells the SDK when the app is in
 * the foreground.
 */
package dalvalia.website.`in`.webview

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import org.json.JSONException
import org.json.JSONObject

/**
 * @Description application的初始化导流操作
 */
class MainApplication : Application() {
    /**
     * Tag for every log call in this class and its inner listeners; javaClass resolves to the
     * runtime class, so a subclass would log under its own name.
     */
    private val TAG = javaClass.simpleName
    override fun onCreate() {
        super.onCreate()
        //AF的初始化操作
        val af_key = getString(R.string.af_appkey)
        Log.wtf(TAG, "AF_Key set=${af_key.isNotEmpty()}")
        // An empty key skips AppsFlyer entirely and no conversion listener is attached; the Adjust
        // block below runs regardless of this check.
        if (af_key.isNotEmpty()) {
            val appsFlyer = AppsFlyerLib.getInstance()
            val conversionListener: AppsFlyerConversionListener = AfConversionListener()
            // init returns the library instance, which lets start be chained on it; both receive
            // the application context.
            appsFlyer.init(af_key, conversionListener, this).start(this)
        }
        //Adjust初始化操作
        val ad_token = getString(R.string.adjust_apptoken)
        Log.wtf(TAG, "AD_Token set=${ad_token.isNotEmpty()}")
        // An empty token leaves Adjust unconfigured and the lifecycle callbacks are never
        // registered, so Adjust.onResume and Adjust.onPause are never called.
        if (ad_token.isNotEmpty()) {
            val config = AdjustConfig(this, ad_token, AdjustConfig.ENVIRONMENT_PRODUCTION)
            config.setNeedsCost(true)
            config.setOnAttributionChangedListener { attribution ->
                Log.wtf(TAG, "attribution=$attribution")
                //参数提取：campaign，network
                val campaign = attribution.campaign
                val network: String? = attribution.network
                // Yields null when the attribution has no install referrer or when the referrer is
                // not valid JSON; the result is only logged here.
                val fbInstallReferrerJSONObject = extractFBInstallReferrerJSON(attribution)
                Log.wtf(TAG, "fbInstallReferrerJSONObject=${fbInstallReferrerJSONObject}")
            }
            config.setOnSessionTrackingSucceededListener { success ->
                Log.wtf(TAG, "OnSessionTrackingSucceededListener=$success")
            }
            config.setOnSessionTrackingFailedListener { failure ->
                Log.wtf(TAG, "onSessionTrackingFailedListener=$failure")
            }
            config.setOnEventTrackingSucceededListener { success ->
                Log.wtf(TAG, "onEventTrackingSucceededListener=$success")
            }
            config.setOnEventTrackingFailedListener { failure ->
                Log.wtf(TAG, "onEventTrackingFailedListener=$failure")
            }
            config.setExternalDeviceId(Adjust.getAdid())
            Log.wtf(TAG, "Adjust.getAdid()=${Adjust.getAdid()}")
            //监控包初始化
            Adjust.onCreate(config)
            // Registered only after Adjust.onCreate, so resume and pause forwarding starts only
            // once the SDK has been configured.
            registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
        }
    }

    //Facebook安装来源参数提取
    private fun extractFBInstallReferrerJSON(adjustAttribution: AdjustAttribution): JSONObject? {
        return try {
            // The elvis return leaves the whole function with null when the referrer is absent,
            // before any parsing; a present but malformed string goes to the catch instead.
            JSONObject(adjustAttribution.fbInstallReferrer ?: return null)
        } catch (ex: JSONException) {
            Log.d(TAG, ex.message!!)
            null
        }
    }

    /**
     * Inner so it can use the outer TAG; every callback only logs, so conversion data is neither
     * stored nor passed on.
     */
    private inner class AfConversionListener : AppsFlyerConversionListener {
        override fun onConversionDataSuccess(conversionData: Map<String, Any>) {
            Log.d(TAG, "onConversionDataSuccess:${conversionData}")
        }

        override fun onConversionDataFail(err: String) {
            Log.d(TAG, "onConversionDataFail:${err}")
        }

        override fun onAppOpenAttribution(map: Map<String, String>) {
            Log.d(TAG, "onAppOpenAttribution:${map}")
        }

        override fun onAttributionFailure(error: String?) {
            Log.d(TAG, "onAttributionFailure:${error}")
        }
    }

    /**
     * Only resume and pause reach Adjust; the other callbacks just log the activity and, where
     * given, its bundle.
     */
    private inner class AdjustLifecycleCallbacks : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            Log.d(TAG, "onActivityCreated:Activity=$activity,Bundle=$bundle")
        }

        override fun onActivityStarted(activity: Activity) {
            Log.d(TAG, "onActivityStarted:Activity=$activity")
        }

        override fun onActivityResumed(activity: Activity) {
            Log.d(TAG, "onActivityResumed:Activity=$activity")
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Log.d(TAG, "onActivityPaused:Activity=$activity")
            Adjust.onPause()
        }

        override fun onActivityStopped(activity: Activity) {
            Log.d(TAG, "onActivityStopped:Activity=$activity")
        }

        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
            Log.d(TAG, "onActivitySaveInstanceState:Activity=$activity,Bundle=$bundle")
        }

        override fun onActivityDestroyed(activity: Activity) {
            Log.d(TAG, "onActivityDestroyed:Activity=$activity")
        }
    }
}
