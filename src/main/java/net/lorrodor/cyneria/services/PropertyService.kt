/*
 * Declares two Retrofit reads: one property selected by a property_uuid query parameter, and the
 * full property list.
 */
package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.Property
import retrofit2.http.GET
import retrofit2.http.Query

interface PropertyService {
    @GET("propertiesInfo")
    suspend fun getPropertyInfo(@Query("property_uuid")  propertyUuid: String):Property

    @GET("propertiesV2")
    suspend fun getproperty():List<Property>
}
