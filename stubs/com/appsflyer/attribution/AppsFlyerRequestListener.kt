// Part of the AppsFlyer stand-in (see stubs/com/appsflyer/AppsFlyerLib.kt): how logEvent answers.
package com.appsflyer.attribution

interface AppsFlyerRequestListener {
    fun onSuccess()
    fun onError(errorCode: Int, errorDesc: String)
}
