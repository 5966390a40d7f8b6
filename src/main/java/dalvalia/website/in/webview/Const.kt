/*
 * Lists host fragments that blockLink tests URLs against, the action name the bridge matches for a
 * root-domain change, and openWebPage, which hands a URL to an outside app.
 */
package dalvalia.website.`in`.webview

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

const val FIX_ROOT_DOMAIN = "FIX_ROOT_DOMAIN"

const val KEY_FACEBOOK = "facebook.com"
const val KEY_TIKTOK = "tiktok.com"
const val KEY_YOUTUBE = "youtube.com"
const val KEY_TWITTER = "twitter.com"
const val KEY_INSTAGRAM = "instagram.com"
const val KEY_ZALO = "zalo.me"
const val KEY_TG = "t.me"
const val KEY_TG2 = "tg://"

/**
 * Only t.me is compared exactly against the parsed host; every other key is a substring test on
 * the whole URL, so a match anywhere in it counts.
 */
fun blockLink(url: String): Boolean {
    return url.contains(KEY_ZALO) ||
            Uri.parse(url).host == KEY_TG ||
            url.contains(KEY_TG2) ||
            url.contains(KEY_TWITTER) ||
            url.contains(KEY_TIKTOK) ||
            url.contains(KEY_FACEBOOK) ||
            url.contains(KEY_INSTAGRAM) ||
            url.contains(KEY_YOUTUBE)
}

fun openWebPage(url: String, context: Context) {
    val webpage = Uri.parse(url)
    val intent = Intent(Intent.ACTION_VIEW, webpage)
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
    }
}
