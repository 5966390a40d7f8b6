/*
 * Immutable pair of a domain and its query parameter string.
 */
package dalvalia.website.`in`.webview

data class Params(
        val domain: String,
        val queryParams:String
)
