/*
 * Wraps one integer id; equality and hashing depend on it alone.
 */
package net.lorrodor.cyneria.dataclasses

data class Particular(
    val id: Int
)
