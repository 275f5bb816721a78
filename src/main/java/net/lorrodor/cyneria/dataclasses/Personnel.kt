/*
 * Holds a personnel name, scope of work and a valid ID kept as a File.
 */
package net.lorrodor.cyneria.dataclasses

import java.io.File

data class Personnel (
    val name: String,
    val validId: File,
    val scope_of_work: String,
)
