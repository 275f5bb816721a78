/*
 * Represents one permit worker; id defaults to null, but the valid_id file is required.
 */
package net.lorrodor.cyneria.dataclasses

import java.io.File

data class WorkPermitWorker (
    val id: Int? = null,
    val name: String,
    val scope_of_work: String,
    val valid_id: File
)
