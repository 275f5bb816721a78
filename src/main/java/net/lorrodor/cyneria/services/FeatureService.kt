/*
 * Lists the features of a property; the first path segment is a user role supplied by the caller.
 */
package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.Feature
import retrofit2.http.GET
import retrofit2.http.Path

interface FeatureService {
    @GET("{user_role}/{property}/features")
    suspend fun getFeatures(
        @Path("user_role") userRole: String,
        @Path("property") propertyUuid: String
    ): List<Feature>
}
