/*
 * Probes domains with a GET to each one's check path, through an OkHttp client carrying
 * TimingInterceptor, which puts the elapsed milliseconds in a responseTime header.
 * getTheFastestDomain runs the probes in parallel and returns the domain with the smallest time.
 * checkPrefDomain probes one domain and returns it on a successful response. Both block the
 * calling thread with runBlocking until probing ends.
 */
@file:JvmName("TimingInterceptorKt")

package dalvalia.website.`in`.webview.retrofit

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Returns null when the list is empty or no domain answered successfully with a parseable time. On
 * a tie, the domain that finished first wins, because the map keeps insertion order.
 */
fun getTheFastestDomain(domains: List<String>): String? = runBlocking {

    val client = OkHttpClient.Builder()
        .addInterceptor(TimingInterceptor())
        .build()
    val responseTimes = mutableMapOf<String, Long>()

    // Launch parallel checks for all domains
    val jobs = domains.map { domain ->
        async(Dispatchers.IO) {
            // Avoids a double slash: both "host/" and "host" yield "host/check".
            val requestUrl = if (domain.endsWith("/")) "${domain}check" else "$domain/check"
            val request = Request.Builder().url(requestUrl).get().build()

            try {
                val response = client.newCall(request).execute()
                if (response.isSuccessful) {
                    val responseTimeHeader = response.header("responseTime")
                    val responseTime = responseTimeHeader?.toLongOrNull()
                    responseTime?.let {
                        // The async blocks run concurrently on IO threads and the mutable map is
                        // not synchronized itself, so writes are serialized here.
                        synchronized(responseTimes) {
                            responseTimes[domain] = it
                        }
                    }


                    // Reading the body as a string consumes and closes it; failed responses are
                    // closed explicitly instead.
                    val body = response.body?.string()
                    Log.wtf(
                        "TimingInterceptor",
                        "${response.request.url}   responseTime=$responseTime body=${body}",
                    )

                } else {
                    response.close()
                    Log.wtf("TimingInterceptor", "Failed response for $requestUrl: ${response.code}")
                }
            } catch (e: Exception) {
                Log.wtf("TimingInterceptor", "Failed to connect to $requestUrl: ${e.message}")
            }
        }
    }

    // Wait for all jobs to finish
    jobs.awaitAll()

    // Return domain with the minimum response time
    return@runBlocking responseTimes.minByOrNull { it.value }?.key
}






/**
 * Unlike the parallel version, any successful status returns the domain even when the timing
 * header is missing. Failures and exceptions give null.
 */
fun checkPrefDomain(
    domain: String,
): String? = runBlocking {
   val client = OkHttpClient.Builder()
        .addInterceptor(TimingInterceptor())
        .build()
    val requestUrl = if (domain.endsWith("/")) "${domain}check" else "$domain/check"
    val request = Request.Builder().url(requestUrl).get().build()

    try {
        val response = client.newCall(request).execute()
        if (response.isSuccessful) {
            val responseTimeHeader = response.header("responseTime")
            val responseTime = responseTimeHeader?.toLongOrNull()
            responseTime?.let {
                val body = response.body?.string()
                Log.wtf(
                    "TimingInterceptor",
                    "url=${response.request.url}   responseTime=$it body=${body}",
                )
            }
            response.close()
            return@runBlocking domain
        } else {
            response.close()
            Log.wtf("TimingInterceptor", "Failed response for $requestUrl: ${response.code}")
        }
    } catch (e: Exception) {
        Log.wtf("TimingInterceptor", "Failed to connect to $requestUrl: ${e.message}")
    }

    return@runBlocking null
}
