/*
 * Declares one Retrofit call that fetches a property's emergency contacts under the type prefix
 * the caller chooses.
 */
package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.PropertyContact
import retrofit2.http.GET
import retrofit2.http.Path

interface PropertyContactService {
    @GET("{type}/{property}/emergency")
    suspend fun getPropertyContact(@Path("type") type:String,@Path("property") propertyUuid:String):List<PropertyContact>
}
