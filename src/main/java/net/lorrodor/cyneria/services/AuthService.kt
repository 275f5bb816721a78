/*
 * Posts a plain string map as the login body and receives the user wrapped in an ApiResponse.
 */
package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.User
import retrofit2.http.Body
import retrofit2.http.POST
import unnamed.ApiResponse

interface AuthService {
    @POST("login")
    suspend fun login(@Body body: Map<String, String>): ApiResponse<User>
}
