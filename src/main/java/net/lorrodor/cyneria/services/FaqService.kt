/*
 * Retrofit interface that fetches a property's FAQ entries as a list.
 */
package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.PropertyFaq
import retrofit2.http.GET
import retrofit2.http.Path

interface FaqService {

    /**
     * Both path segments are filled from the call arguments.
     */
    @GET("{type}/{property_uuid}/faqs")
    suspend fun getFaqs(
        @Path("type") type: String,
        @Path("property_uuid") propertyUuid: String
    ): List<PropertyFaq>

}
