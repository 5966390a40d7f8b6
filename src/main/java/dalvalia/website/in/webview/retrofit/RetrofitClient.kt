/*
 * Declares a singleton object that holds no members or state.
 */
package dalvalia.website.`in`.webview.retrofit

object RetrofitClient
