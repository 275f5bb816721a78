/*
 * One gate-pass line: an inventory id with its quantity, where the remarks and the attached
 * inventory may be null.
 */
package net.lorrodor.cyneria.dataclasses

data class GatePassParticular(
    val id: Int,
    val inventory_id: Int,
    val gate_pass_id: Int,
    val quantity: Int,
    val remarks: String?,
    val inventory: Inventory?
)
