/*
 * Turns date, time and timestamp strings into display text in the device's default locale. Each
 * method tries its parsers in a fixed order and moves to the next one on any exception. Only
 * formatReadableDateTime has a last fallback, which returns its input unchanged; the other two
 * methods pass a parse failure on to the caller.
 */
package net.lorrodor.cyneria.utils

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

object DateTimeUtils {

    /**
     * Accepts only strict ISO yyyy-MM-dd input and writes the full month name, the day without
     * padding and the year. Any other shape throws DateTimeParseException.
     */
    fun formatReadableDate(dateString: String): String {
        val inputFormatter = DateTimeFormatter.ISO_LOCAL_DATE
        val outputFormatter = DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.getDefault())

        val date = LocalDate.parse(dateString, inputFormatter)
        return date.format(outputFormatter)
    }

    /**
     * Tries plain ISO time first, then ISO date-time, then the space-separated pattern. For
     * example, "14:30" gives "2:30 PM" in an English locale. If all three fail, the last parser's
     * exception is thrown.
     */
    fun formatReadableTime(timeString: String): String {
        val outputFormatter = DateTimeFormatter.ofPattern("h:mm a", Locale.getDefault())

        return try {
            val time = LocalTime.parse(timeString)
            time.format(outputFormatter)
        } catch (e: Exception) {
            try {
                val dateTime = LocalDateTime.parse(timeString)
                dateTime.toLocalTime().format(outputFormatter)
            } catch (e: Exception) {
                val customFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                val dateTime = LocalDateTime.parse(timeString, customFormatter)
                dateTime.toLocalTime().format(outputFormatter)
            }
        }
    }

    fun formatReadableDateTime(dateTimeString: String): String {
        val outputFormatter = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.getDefault())

        return try {
            // A string that carries an offset is converted to the device's zone before formatting,
            // so near midnight the day shown can differ from the day written in the string.
            val dateTime = OffsetDateTime.parse(dateTimeString)
            val localDateTime = dateTime.atZoneSameInstant(ZoneId.systemDefault())
            localDateTime.format(outputFormatter)
        } catch (e: Exception) {
            try {
                val customFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                // A space-separated value with no offset is treated as already local, so it is
                // formatted without any zone conversion.
                val dateTime = LocalDateTime.parse(dateTimeString, customFormatter)
                dateTime.format(outputFormatter)
            } catch (e: Exception) {
                // Input that no parser accepts is returned as is, so callers always get a string
                // back.
                dateTimeString
            }
        }
    }
}
