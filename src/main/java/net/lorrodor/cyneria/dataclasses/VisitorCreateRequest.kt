/*
 * Gathers a visitor's contact, vehicle, reason and arrival/departure values into one mutable
 * holder whose strings all default to empty.
 */
package net.lorrodor.cyneria.dataclasses

import android.net.Uri

/**
 * Every property has a default, so an empty instance can be built and then filled field by field;
 * validIdUri stays null until it is set.
 */
data class VisitorCreateRequest(
	var visitorName: String = "",
	var visitorEmail: String = "",
	var visitorMobile: String = "",
	var vehicleModel: String = "",
	var vehicleMake: String = "",
	var vehicleYear: String = "",
	var vehiclePlateNo: String = "",
	var reasonToVisit: String = "",
	var arrivalDatetime: String = "",
	var departureDatetime: String = "",
	var validIdUri: Uri? = null
)
