/*
 * Retrofit call returning the collections of one property, addressed by a type segment and the
 * property uuid.
 */
package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.CollectionResponse
import retrofit2.http.GET
import retrofit2.http.Path

interface CollectionService {
    @GET("{type}/{property_uuid}/collections")
    suspend fun getCollections(
        @Path("type") type: String,
        @Path("property_uuid") propertyUuid: String
    ): List<CollectionResponse>
}
