/*
 * Retrofit interface that posts a forgotten-password request.
 */
package net.lorrodor.cyneria.services

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface PasswordService {

    /**
     * The map is serialized as the request body, and the raw response is returned unparsed.
     */
    @POST("forget-password")
    suspend fun forgotPassword(@Body body: Map<String, String>): Response<ResponseBody>

}
