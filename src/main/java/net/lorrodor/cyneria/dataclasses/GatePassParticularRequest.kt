/*
 * Input for one gate-pass line, which names the inventory as a string instead of an id.
 */
package net.lorrodor.cyneria.dataclasses

data class GatePassParticularRequest(
    val inventory:String,
    val quantity: Int,
    val remarks: String?
)
