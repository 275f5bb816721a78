package net.lorrodor.cyneria.utils

import net.lorrodor.cyneria.dataclasses.BillResponse

fun BillResponse.displayStatus(): BillDisplayStatus = when {
    // Any other text, including blank or "processing", counts as unpaid.
    status.trim().equals("paid", ignoreCase = true) -> BillDisplayStatus.PAID
    else -> BillDisplayStatus.UNPAID
}

// Same status-text check as displayStatus, but only true for "processing".
fun BillResponse.hasPendingPayment(): Boolean =
    status.trim().equals("processing", ignoreCase = true)

fun BillResponse.isIncorrect(): Boolean = status.trim().equals("incorrect", ignoreCase = true)
