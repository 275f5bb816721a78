/*
 * Robolectric UI tests for amenity reservations, built on AppHarness's compose rule and server.
 * Each test opens the amenity feature, drives the screen through Compose test nodes, and answers
 * the native date and time dialogs via ShadowDialog. Tests check the rendered text, the latest
 * toast, or the last row of the server's "reservations" table.
 */
package net.lorrodor.cyneria

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AmenityTest : AppHarness() {
    /**
     * onNodeWithText needs exactly one matching node, so the test fails if a label is missing or
     * appears twice.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /**
     * Opens the field's time dialog, sets the given hour with zero minutes and presses its
     * positive button. Every picked time is therefore on the hour.
     */
    private fun pickTime(field: String, hour: Int) {
        click(field)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(hour, 0); getButton(BUTTON_POSITIVE).performClick() }
    }

    /**
     * The "up to 4 hour(s)" hint is awaited so each test starts only once the form is on screen.
     */
    private fun openForm() {
        openFeature("amenity")
        waitForText("Reserve Amenity")
        click("Reserve Amenity")
        waitForText("up to 4 hour(s)")
    }

    @Test
    fun listsTheOwnersReservations() {
        openFeature("amenity")
        waitForText("Function Hall")
        listOf("Approved", "Olivia Owner", "Book Whole Amenity", "July 20, 2025 10:00 AM", "July 20, 2025 12:00 PM", "Birthday party")
            .forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun aTenantSeesTheirReservationWithTheUnitsOwner() {
        // These credentials sign in as the tenant. The expected "Olivia Owner" is the unit's owner
        // shown on the tenant's reservation.
        openFeature("amenity", "tenant@example.com", "tenant123")
        waitForText("Swimming Pool")
        listOf("Pending", "Olivia Owner", "Book Per Pax", "2").forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun reservesPerPaxAndListsTheReservation() {
        openForm()
        // Each pair of clicks moves from the current choice to the other option. The stored row
        // later confirms this with amenity_id "2" and "Book Per Pax".
        click("Function Hall"); click("Swimming Pool")
        click("Book Whole Amenity"); click("Book Per Pax")
        rule.onNodeWithText("Number of Pax").performTextInput("3")
        // DatePickerDialog months start at zero, so updateDate(2030, 4, 10) selects May 10, 2030.
        // This matches both "May 10, 2030 9:00 AM" in the list and "2030-05-10" in the row.
        click("Select Start Date")
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2030, 4, 10); getButton(BUTTON_POSITIVE).performClick() }
        pickTime("Select Start Time", 9)
        // A span of 9:00 to 11:00 is two hours, within the 4-hour policy, so submitting is
        // allowed.
        pickTime("Select End Time", 11)
        rule.onNodeWithText("Remarks").performTextInput("Swim lessons")
        click("Submit")
        // Waiting for an existing reservation's remark confirms the screen has returned to the
        // list after submitting.
        waitForText("Birthday party")
        assertEquals("Reservation submitted", ShadowToast.getTextOfLatestToast())
        // performScrollToNode fails if no node matches, so this also asserts that the new
        // reservation is listed.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("May 10, 2030 9:00 AM"))
        // The read holds the db object's monitor, so it does not interleave with other code that
        // synchronizes on the same object.
        val row = synchronized(server.db) { server.db.table("reservations").last() }
        // Times are stored zero-padded in 24-hour form, so hour 9 becomes "09:00", and a new
        // reservation is stored with status "pending".
        assertEquals(listOf("2", "Book Per Pax", "3", "2030-05-10", "09:00", "11:00", "pending"),
            listOf("amenity_id", "booking_type", "number_of_pax", "start_date", "start_time", "end_time", "status").map { row.get(it).asString })
    }

    @Test
    fun refusesWithoutADateAndBeyondThePolicysMaxHours() {
        openForm()
        pickTime("Select Start Time", 8)
        // Only a start time is set and no date, so submitting is refused with a toast.
        click("Submit")
        assertEquals("Please select date and time", ShadowToast.getTextOfLatestToast())
        // A span of 8:00 to 13:00 is five hours, over the 4-hour limit. A second node containing
        // the limit phrase then appears, and Submit is disabled.
        pickTime("Select End Time", 13)
        rule.onAllNodesWithText("up to 4 hour(s)", substring = true).assertCountEquals(2)
        rule.onNodeWithText("Submit").assertIsNotEnabled()
    }
}
