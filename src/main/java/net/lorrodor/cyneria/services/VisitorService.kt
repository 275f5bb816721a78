/*
 * Declares Retrofit calls that create visitors, fetch or export one, and mark one departed, all
 * under the type and property path prefix.
 */
package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.VisitorResponse
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Streaming

interface VisitorService {

    /**
     * Each element of parts becomes its own multipart part, so the caller builds the whole form.
     * The Response wrapper keeps non-2xx replies from throwing.
     */
    @Multipart
    @POST("{type}/{property}/visitor/create")
    suspend fun createVisitors(
        @Path("type") type: String,
        @Path("property") propertyUuid: String,
        @Part parts: List<@JvmSuppressWildcards MultipartBody.Part>
    ): Response<ResponseBody>

    /**
     * Streaming hands over the body without buffering it in memory, so the caller must read and
     * close it.
     */
    @Streaming
    @GET("{type}/{property}/visitor/{visitor}/export")
    suspend fun exportVisitor(
        @Path("type") type: String,
        @Path("property") propertyUuid: String,
        @Path("visitor") visitorUuid: String
    ): Response<ResponseBody>

    @GET("{type}/{property}/visitor/{uuid}")
    suspend fun getVisitor(
        @Path("type") type: String,
        @Path("property") propertyUuid: String,
        @Path("uuid") uuid: String?
    ): List<VisitorResponse>

    /**
     * Marks an approved visitor as departed.
     */
    @PUT("{type}/{property}/visitor/{visitor}/depart")
    suspend fun departVisitor(
        @Path("type") type: String,
        @Path("property") propertyUuid: String,
        @Path("visitor") visitorUuid: String
    ): Response<VisitorResponse>
}
