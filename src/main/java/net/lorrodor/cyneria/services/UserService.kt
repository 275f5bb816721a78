/*
 * Declares Retrofit calls that read the user and update it from a string map sent as the request
 * body.
 */
package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.User
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT

interface UserService {

    @GET("info")
    suspend fun getUserInfo():User

    @PUT("update")
    suspend fun updateUser(@Body request: Map<String,String>): User
}
