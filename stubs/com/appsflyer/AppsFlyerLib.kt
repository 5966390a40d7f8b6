// Stand-in for the AppsFlyer SDK, an ad-attribution service that is not rebuilt here (see README):
// it keeps the key that it was started with and answers each logged event through its listener, an
// error until init and start were called, success after. It reaches no server.
package com.appsflyer

import android.content.Context
import com.appsflyer.attribution.AppsFlyerRequestListener

class AppsFlyerLib private constructor() {
    var appKey: String? = null
        private set
    var started = false
        private set

    fun init(key: String, listener: AppsFlyerConversionListener?, context: Context): AppsFlyerLib {
        appKey = key
        return this
    }

    fun start(context: Context) {
        started = appKey != null
    }

    fun logEvent(context: Context, eventName: String, eventValues: Map<String, Any>?, listener: AppsFlyerRequestListener?) {
        // Answers at once without sending anything; the real SDK answers after its server replies.
        if (started) listener?.onSuccess() else listener?.onError(NOT_STARTED, "AppsFlyerLib is not started")
    }

    companion object {
        const val NOT_STARTED = 10
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance() = instance
    }
}

interface AppsFlyerConversionListener {
    fun onConversionDataSuccess(conversionData: Map<String, Any>)
    fun onConversionDataFail(err: String)
    fun onAppOpenAttribution(map: Map<String, String>)
    fun onAttributionFailure(error: String?)
}
