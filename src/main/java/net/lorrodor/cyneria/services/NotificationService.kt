/*
 * Lists a property's notifications and marks one as seen by its id, both under
 * {type}/{property_uuid}.
 */
package net.lorrodor.cyneria.services

import net.lorrodor.cyneria.dataclasses.NotificationResponse
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface NotificationService {

@GET("{type}/{property_uuid}/notification")
suspend fun getNotification(
        @Path("type") type: String,
        @Path("property_uuid") propertyUuid: String
): List<NotificationResponse>

/**
 * Uses PUT with no body; only the id in the path identifies which notification the request
 * targets.
 */
@PUT("{type}/{property_uuid}/notification/{id}")
suspend fun seenNotification(
        @Path("type") type: String,
        @Path("property_uuid") propertyUuid: String,
        @Path("id") id: Int
): NotificationResponse
}
