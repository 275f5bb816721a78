/*
 * Retrofit interface that loads the ads listed for one property.
 */
package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.PropertyAds
import retrofit2.http.GET
import retrofit2.http.Path

interface PropertyAdsService {
    /**
     * Role and property ID fill the two path segments.
     */
    @GET("{role}/{property}/property-ads")
    suspend fun getPropertyAds(
        @Path("role") role: String,
        @Path("property") propertyId: String
    ): List<PropertyAds>


}
