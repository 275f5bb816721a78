/*
 * Tests gate passes: the list with status words, urgency and pass details, a toast when the list
 * fails to load, creating a pass on the phone and tablet forms, and refusing a submit without a
 * purpose. openCreate opens the creation form. fillAndSubmit takes the add-button and item-field
 * labels, since the two layouts name them differently. It fills a Delivery pass, submits, waits
 * for Home and checks the newest gate_passes row.
 */
package net.lorrodor.cyneria

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import stubs.s

class GatePassTest : AppHarness() {
    private fun openCreate() {
        openFeature("gate_pass")
        rule.onNodeWithText("Create New GatePass").performClick()
        waitForText("Select Purpose")
    }

    private fun fillAndSubmit(addLabel: String, itemLabel: String) {
        rule.onNodeWithText("Select Purpose").performClick()
        rule.onNodeWithText("Delivery").performClick()
        rule.onNodeWithText("Mobile Number").performTextInput("09171234567")
        rule.onNodeWithText("Plate Number").performTextInput("XYZ 123")
        // Scrolls first because the field sits below the visible part of the form.
        rule.onNodeWithText("Select Valid Until Date & Time").performScrollTo().performClick()
        // Accepts the picker as shown, setting the valid-until value.
        rule.onNodeWithText("Set Date & Time").performClick()
        rule.onNodeWithText("Authorized Personnel Name").performScrollTo().performTextInput("Pedro Porter")
        rule.onNodeWithText(addLabel).performScrollTo().performClick()
        rule.onNodeWithText(itemLabel).performScrollTo().performTextInput("Table")
        rule.onNodeWithText("Add").performScrollTo().performClick()
        rule.onNodeWithText("Submit").performScrollTo().performClick()
        // A successful submit returns to Home, whose menu holds "bill".
        waitForText("bill")
        val pass = server.db.table("gate_passes").last()
        // The chosen Delivery purpose is stored as movein, with the seeded unit and a pending
        // status.
        assertEquals(listOf("movein", "unit-101", "XYZ 123", "pending"), listOf("purpose", "unit_uuid", "plate_number", "status").map { pass.s(it) })
    }

    @Test
    fun listShowsStatusWordsUrgencyAndTheOpenedPass() {
        openFeature("gate_pass")
        waitForText("Declined")
        rule.onNodeWithText("Urgent").assertExists()
        rule.onNodeWithText("Approved").performClick()
        waitForText("Mario Mover")
        listOf("Olivia Owner", "NAB 1234", "- Sofa | Qty: 1 | Remarks: 3-seater").forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun aFailedListLoadSaysSo() {
        // A non-numeric flag on the first row makes the app fail to read the list; finally
        // restores it to 1.
        val pass = synchronized(server.db) { server.db.table("gate_passes").first().apply { addProperty("is_approved_flag", "yes") } }
        try {
            openFeature("gate_pass")
            rule.waitUntil(15_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Failed to load gate passes" }
        } finally {
            synchronized(server.db) { pass.addProperty("is_approved_flag", 1) }
        }
    }

    @Test
    fun createdPassGoesHomeAndShowsInTheList() {
        openCreate()
        fillAndSubmit("Add Particulars", "Inventory Name")
        rule.onNodeWithContentDescription("gate_pass").performClick()
        waitForText("Pending")
        // The last Pending entry is opened, and its details show the name entered in the form.
        rule.onAllNodesWithText("Pending").onLast().performClick()
        waitForText("Pedro Porter")
        rule.onNodeWithText("- Table | Qty: 1 | Remarks: -").assertExists()
    }

    @Test
    fun tabletFormSubmitsTooAfterTheScreenWidens() {
        openCreate()
        // New qualifiers only apply once the activity is recreated, which here brings up the wide
        // form.
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp")
        rule.activityRule.scenario.recreate()
        waitForText("Select Purpose")
        fillAndSubmit("Add Particular", "Item Name")
    }

    @Test
    fun submitWithoutPurposeAsksForIt() {
        openCreate()
        val count = server.db.table("gate_passes").size
        rule.onNodeWithText("Submit").performScrollTo().performClick()
        // The toast is checked right after the click, and the row count shows nothing was sent.
        assertEquals("Please select purpose", ShadowToast.getTextOfLatestToast())
        assertEquals(count, server.db.table("gate_passes").size)
    }
}
