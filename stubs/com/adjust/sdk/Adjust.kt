// Stand-in for the Adjust SDK, an ad-attribution service that is not rebuilt here (see README): it
// keeps the config that it was started with, whether an activity is resumed, and the events that it
// is asked to track. It reaches no server, so it calls none of the config's listeners; it keeps the
// attribution listener, for the caller that has an attribution to hand on.
package com.adjust.sdk

import android.content.Context

object Adjust {
    var config: AdjustConfig? = null
        private set
    var resumed = false
        private set
    val trackedEvents = mutableListOf<AdjustEvent>()

    fun onCreate(config: AdjustConfig) {
        this.config = config
    }

    /** No server has given a device id. */
    fun getAdid(): String? = null

    fun onResume() {
        resumed = true
    }

    fun onPause() {
        resumed = false
    }

    fun trackEvent(event: AdjustEvent) {
        trackedEvents += event
    }
}

fun interface AdjustListener<T> {
    fun on(value: T)
}

class AdjustConfig(val context: Context, val appToken: String, val environment: String) {
    fun setNeedsCost(needsCost: Boolean) {}
    var onAttributionChanged: AdjustListener<AdjustAttribution>? = null
        private set

    fun setOnAttributionChangedListener(listener: AdjustListener<AdjustAttribution>) {
        onAttributionChanged = listener
    }

    /**
     * These listeners are dropped, so no callback ever comes, whereas the real SDK calls them
     * after its server replies.
     */
    fun setOnSessionTrackingSucceededListener(listener: AdjustListener<Any>) {}
    fun setOnSessionTrackingFailedListener(listener: AdjustListener<Any>) {}
    fun setOnEventTrackingSucceededListener(listener: AdjustListener<Any>) {}
    fun setOnEventTrackingFailedListener(listener: AdjustListener<Any>) {}
    fun setExternalDeviceId(externalDeviceId: String?) {}

    companion object {
        const val ENVIRONMENT_PRODUCTION = "production"
    }
}

class AdjustAttribution(val campaign: String?, val network: String?, val fbInstallReferrer: String?)

class AdjustEvent(val eventToken: String) {
    val callbackParameters = mutableMapOf<String, String?>()

    fun addCallbackParameter(key: String, value: String?) {
        callbackParameters[key] = value
    }
}
