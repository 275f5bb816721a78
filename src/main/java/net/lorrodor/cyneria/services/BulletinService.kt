/*
 * Lists bulletins for a property uuid; the first path segment is fixed to owner rather than passed
 * in.
 */
package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.Bulletin
import retrofit2.http.GET
import retrofit2.http.Path

interface BulletinService {
@GET("owner/{property_uuid}/bulletinsV2")
suspend fun getbulletin(
    @Path("property_uuid") propertyUuid: String
): List<Bulletin>
}
