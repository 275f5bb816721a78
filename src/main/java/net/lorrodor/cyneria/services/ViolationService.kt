/*
 * Declares Retrofit calls that list and update violations and that run a contest on one violation:
 * open it, read it back and post messages to it. The contest calls put the type and property
 * prefix before a numeric violation id, while the list and update calls use paths with no
 * property.
 */
package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.ViolationContest
import net.lorrodor.cyneria.dataclasses.ViolationContestDetail
import net.lorrodor.cyneria.dataclasses.ViolationContestMessage
import net.lorrodor.cyneria.dataclasses.ViolationRequest
import net.lorrodor.cyneria.dataclasses.ViolationResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

interface ViolationService {
    @GET("violations")
    suspend fun getViolation(): List<ViolationResponse>

    /**
     * The update replies with a list of violations rather than the single edited one.
     */
    @PUT("violation/{violationId}")
    suspend fun updateViolation(
        @Path("violationId") violationId: Int,
        @Body violationRequest: ViolationRequest
    ): List<ViolationResponse>

    /** Asks the PMO to review the violation; replies with the new contest. */
    @POST("{type}/{property}/violation/{violationId}/contest")
    suspend fun sendContest(
        @Path("type") type: String,
        @Path("property") propertyUuid: String,
        @Path("violationId") violationId: Int
    ): ViolationContest

    /**
     * This uses the same path as the contest POST, so only the HTTP method separates opening a
     * contest from reading its detail.
     */
    @GET("{type}/{property}/violation/{violationId}/contest")
    suspend fun getContest(
        @Path("type") type: String,
        @Path("property") propertyUuid: String,
        @Path("violationId") violationId: Int
    ): ViolationContestDetail

    /** A null body or attachment leaves that part out. */
    @Multipart
    @POST("{type}/{property}/violation/{violationId}/contest/messages")
    suspend fun sendContestMessage(
        @Path("type") type: String,
        @Path("property") propertyUuid: String,
        @Path("violationId") violationId: Int,
        @Part("body") body: RequestBody?,
        @Part attachment: MultipartBody.Part?
    ): ViolationContestMessage
}
