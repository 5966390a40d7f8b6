/*
 * OkHttp interceptor that times each request through the rest of the chain and adds the elapsed
 * milliseconds to the response as a responseTime header.
 */
package dalvalia.website.`in`.webview.retrofit

import okhttp3.Interceptor
import okhttp3.Response

class TimingInterceptor :Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val startTime = System.nanoTime()
        val response = chain.proceed(request)
        val endTime = System.nanoTime()
        // Integer division truncates to whole milliseconds, so 1,999,999 ns gives 1.
        val responseTime = (endTime - startTime) /1_000_000
        return response.newBuilder()
            .addHeader("responseTime", responseTime.toString())
            .build()
    }
}
