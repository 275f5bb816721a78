/*
 * Bundles one work permit request as an immutable value: string fields, a numeric subcategory,
 * attached files and lists of workers and equipment.
 */
package net.lorrodor.cyneria.dataclasses

import java.io.File

data class WorkPermitRequest(
    val propertyUuid: String,
    val userType: String,
    val deedOfSaleUuid: String,
    val contractUuid: String,
    val workCategory: String,
    val authorizeRepresentative: String,
    val contactPerson: String,
    val concernSubcategoryId: Int,
    val startDate: String,
    val endDate: String,
    val name: String,
    val mobileNumber: String,
    val timeline: File? = null,
    val drawings: List<File> = emptyList(),
    val lease: File? = null,
    val personnel: List<WorkPermitWorker> = emptyList(),
    val equipment: List<Equipment> = emptyList()
)
