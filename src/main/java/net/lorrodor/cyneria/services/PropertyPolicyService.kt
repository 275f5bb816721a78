/*
 * Declares one Retrofit call that fetches a property's policies, with both path segments filled
 * from its arguments.
 */
package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.PropertyPolicyResponse
import retrofit2.http.GET
import retrofit2.http.Path

interface PropertyPolicyService {
    @GET("{type}/{property}/policies")
    suspend fun getPolicy(@Path("type") type:String,@Path("property") propertyUuid:String):List<PropertyPolicyResponse>
}
