/*
 * Declares a Retrofit interface with two calls: a multipart POST that uploads one file part, and a
 * GET on the check path.
 */
package dalvalia.website.`in`.webview.retrofit

import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ApiService {

    // Multipart POST request for uploading file
    @Multipart
    @POST("api/img/upload")
    fun uploadFile(
        @Part file: MultipartBody.Part
    ): Call<ResponseBody>

    /**
     * Returns the raw response body without parsing it.
     */
    @GET("check")
    fun check(
    ): Call<ResponseBody>
}
