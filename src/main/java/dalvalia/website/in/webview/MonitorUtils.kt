/*
 * Sends events to AppsFlyer and reports each outcome through one shared LiveData. The JSONObject
 * overload converts its input into a map and delegates to the map overload. The map overload calls
 * logEvent and, on success or on error, posts a MonitorResponseBean that carries the caller's
 * event id, so observers can match each response to its request. postValue can be called from any
 * thread, but several posts in quick succession may be merged, so an observer can see only the
 * latest response.
 */
package dalvalia.website.`in`.webview

import android.content.Context
import android.provider.Settings
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import org.json.JSONObject

object MonitorUtils {
    val TAG = javaClass.simpleName

    /**
     * One stream for all events; it keeps the last posted response, so a newly active observer
     * receives the previous result straight away.
     */
    val monitorResponseLiveData = MutableLiveData<MonitorResponseBean>()

    fun afMonitor(
        context: Context,
        eventId: String,
        eventName: String,
        eventValues: Map<String, Any>
    ) {
        AppsFlyerLib.getInstance().logEvent(
            context,
            eventName,
            eventValues,
            object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    // Success is reported with the fixed code "200", written as a string like the
                    // numeric error codes below.
                    monitorResponseLiveData.postValue(
                        MonitorResponseBean(
                            eventId,
                            "200",
                            "Event sent successfully"
                        )
                    )
                    Log.d(TAG, "Event sent successfully")
                }

                override fun onError(errorCode: Int, errorDesc: String) {
                    // The integer error code is stored as its decimal string, so for example error
                    // code 40 becomes "40".
                    monitorResponseLiveData.postValue(
                        MonitorResponseBean(
                            eventId,
                            "$errorCode",
                            errorDesc
                        )
                    )
                    // The Android ID is read only to append to the failure log line; it is not
                    // added to the posted response.
                    val androidId: String =
                        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                    Log.d(
                        TAG,
                        "Event failed to be sent:" +
                                "Error code: " + errorCode + "," +
                                "Error description: " + errorDesc + "," +
                                "Android\u2014\u2014id\uff1a" + androidId
                    )
                }
            }
        )
    }

    fun afMonitor(
        context: Context,
        eventid: String,
        eventName: String,
        eventValues: JSONObject
    ) {
        afMonitor(
            context,
            eventid,
            eventName,
            eventValues.toMap()
        )
    }

    // Nested JSONObjects are converted recursively
    private fun JSONObject.toMap(): Map<String, Any> {
        // Only JSONObject values are converted; JSONArray values and the JSONObject.NULL sentinel
        // are stored unchanged.
        val map = mutableMapOf<String, Any>()
        keys().forEach { key ->
            map[key] = get(key).let { value ->
                if (value is JSONObject) value.toMap() else value
            }
        }
        return map
    }
}
