/*
 * Two bill states, each with the label shown to the user.
 */
package net.lorrodor.cyneria.utils

enum class BillDisplayStatus(val label: String) {
    PAID("Paid"),
    UNPAID("Unpaid")
}
