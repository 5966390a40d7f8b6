/*
 * Groups small helpers for the bridge code: reading a text asset, keeping one URL in private
 * shared preferences, and swapping a URL's host. The save and read methods must use the same
 * preferences file and key to see each other's value.
 */
package dalvalia.website.`in`.webview

import android.content.Context
import android.net.Uri
import android.util.Log

object AppUtils {

    fun readJsonFileFromAssets(context: Context, fileName: String): String {
        val inputStream = context.assets.open(fileName)
        // use closes the reader even if readText throws; a missing asset throws from open instead.
        return inputStream.bufferedReader().use { it.readText() }
    }


    fun saveUrlToPreferences(context: Context, url: String) {
        val sharedPreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("URL", url)
        editor.apply()
    }

    fun getUrlFromPreferences(context: Context): String? {
        val sharedPreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        return sharedPreferences.getString("URL", null)
    }
    fun replaceDomain(originalUrl: String, newUrl: String): String {
        val originalUri = Uri.parse(originalUrl)
        val newUri = Uri.parse(newUrl)
        return originalUri.buildUpon()
            .authority(newUri.host)
            .build()
            .toString()
    }

    fun test() {
        val originalUrl = "https://site.example/?isApp=true&clientType=android&downlodTip=&monitor=ad"
        val newUrl = "http://mirror.example"

        val updatedUrl = replaceDomain(originalUrl, newUrl)
        Log.e("QQQ",updatedUrl)
    }
}
