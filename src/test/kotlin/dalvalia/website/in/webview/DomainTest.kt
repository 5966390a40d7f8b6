/*
 * Checks the start URL choice against a local MockWebServer: a saved URL is kept only when its
 * origin answers, and the fastest-domain search returns only a domain that answered.
 */
package dalvalia.website.`in`.webview

import dalvalia.website.`in`.webview.retrofit.getTheFastestDomain
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DomainTest {
    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.shutdown()

    private fun domain(server: MockWebServer) = server.url("/").toString().trimEnd('/')

    @Test
    fun savedDomainThatAnswersIsLoaded() {
        server.enqueue(MockResponse().setBody("ok"))
        val saved = server.url("/m/?isApp=true").toString()
        AppUtils.saveUrlToPreferences(app, saved)

        assertEquals(saved, shadowOf(launch().webView).lastLoadedUrl)
        // The only request the server got is the check of the saved origin.
        assertEquals("/check", server.takeRequest().path)
    }

    @Test
    fun savedDomainThatFailsFallsToTheSiteUrl() {
        server.enqueue(MockResponse().setResponseCode(500))
        AppUtils.saveUrlToPreferences(app, server.url("/m/").toString())

        // A 500 answer drops the saved URL, so the site URL is loaded instead.
        assertEquals(app.getString(R.string.site_url), shadowOf(launch().webView).lastLoadedUrl)
    }

    @Test
    fun fastestDomainIsOneThatAnswers() {
        server.enqueue(MockResponse().setBody("ok"))
        // Starting and then stopping the server leaves a port that nothing listens on, so
        // connections to that domain are refused.
        val down = MockWebServer().apply { start(); shutdown() }

        assertEquals(domain(server), getTheFastestDomain(listOf(domain(down), domain(server))))
        assertNull(getTheFastestDomain(listOf(domain(down))))
    }
}
