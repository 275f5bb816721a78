/*
 * Compose UI tests under Robolectric cover the work permit list and its multi-step create form,
 * checking the server's tables and stored files after each submit. Small helpers wrap clicking,
 * typing, waiting for text to vanish and picking a day in a date picker. openList is the common
 * start and waits until the seeded permit is shown. The tests cover the bill filter, a full
 * submission with equipment and a worker carrying an ID, options without a name, a rejected submit
 * and opening a permit's timeline file.
 */
package net.lorrodor.cyneria

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class WorkPermitTest : AppHarness() {
    /**
     * onNodeWithText fails unless exactly one node has this text, so each label clicked must be
     * unique on screen.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun type(field: String, text: String) = rule.onNodeWithText(field).performTextInput(text)
    /**
     * This matches by substring and waits up to 5 seconds until no node contains the text;
     * gone("Bill: paid") still passes while "Bill: unpaid" is shown.
     */
    private fun gone(text: String) = rule.waitUntil(5_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty() }

    private fun openList() {
        openFeature("work_permit")
        waitForText("Renovation - Renovation")
    }

    private fun pickDay(button: String, day: Int) {
        click(button)
        // The leading space and trailing comma match a whole day number: " 2, " is not found in a
        // label containing " 20, " or " 12, ".
        val cell = hasText(" $day, ", substring = true) and hasClickAction()
        rule.waitUntil(5_000) { rule.onAllNodes(cell).fetchSemanticsNodes().isNotEmpty() }
        // When several clickable nodes carry the day, the last one in tree order is clicked.
        rule.onAllNodes(cell).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
    }

    @Test
    fun listsThePermitsWithTheBillFilter() {
        openList()
        click("unpaid")
        gone("Bill: paid")
        // Text matching is exact by default, so "paid" finds the paid filter and not "unpaid".
        click("paid")
        waitForText("Bill: paid")
        gone("Bill: unpaid")
    }

    @Test
    fun createsAPermitThatThenShowsInTheList() {
        openList()
        click("Create New Work Permit")
        waitForText("Work Details")
        // Each dropdown is opened, then its option is waited for and clicked.
        for ((field, option) in listOf("Select Unit" to "Unit 102", "Work Category" to "Major", "Work Type" to "Electrical")) {
            click(field); waitForText(option); click(option)
        }
        type("Authorized Representative", "Rita Rep")
        type("Contact Person", "Carl Contact")
        click("Next"); waitForText("Start Date")
        pickDay("Start Date", 20)
        pickDay("End Date", 22)
        click("Next"); waitForText("Equipment Name")
        type("Equipment Name", "Drill")
        type("Model", "D-1")
        click("Add Equipment")
        click("Next"); waitForText("Applicant Name")
        type("Applicant Name", "Andy Applicant")
        type("Mobile Number", "09171234567")
        click("Next"); waitForText("Add Worker")
        type("Name", "Wes Worker")
        type("Scope of Work", "Wiring")
        // A worker needs a valid ID: without one the app says so and adds nobody.
        click("Add Worker")
        assertEquals("Please fill all fields and pick a valid ID", ShadowToast.getTextOfLatestToast())
        waitForText("No workers added yet.")
        click("Pick Valid ID")
        val activity = shadowOf(rule.activity)
        val id = File.createTempFile("valid_id", ".png").apply { writeText("id card") }
        // The temp file's URI comes back as the picker's result, so the uploaded bytes are the
        // file's text.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(id)))
        waitForText("Valid ID Selected")
        click("Add Worker")
        waitForText("Wes Worker - Wiring")
        click("Submit")
        waitForText("Submission Successful")
        val row = server.db.table("work_permits").last()
        // The picked Unit 102 reaches the server as deed-102, and the Electrical work type is
        // stored as subcategory id 2.
        assertEquals(listOf("deed-102", "Major", "2"), listOf("deedofsale_uuid", "work_category", "concern_subcategory_id").map { row.get(it).asString })
        // Only the day is checked, because the year and month depend on when the test runs.
        assertTrue(row.get("start_date").asString.endsWith("-20") && row.get("end_date").asString.endsWith("-22"))
        assertEquals("Drill", row.getAsJsonArray("equipment")[0].asJsonObject.get("equipment_name").asString)
        val worker = row.getAsJsonArray("workers")[0].asJsonObject
        // The server stores the nth valid_id[] file under the nth worker, so reading that path
        // from db.files gives the picked file's content.
        assertEquals("id card", String(server.db.files[worker.get("valid_id").asString]!!.bytes))
        click("OK")
        waitForText("Major - Electrical")
    }

    @Test
    fun theBlankOptionsOfAUnitAndAWorkTypeWithoutANameCanBePicked() {
        openList()
        // Both rows are changed under server.db's lock, the same lock taken when they are
        // restored.
        val unit = synchronized(server.db) { server.db.one("units", "uuid", "unit-102")!! }
        val type = synchronized(server.db) { server.db.one("subcategories", "id", "2")!! }
        // JsonObject.remove returns the removed values, which are kept for the finally block;
        // without names, both options show empty text.
        val names = listOf(unit.remove("unit"), type.remove("subcategory"))
        try {
            click("Create New Work Permit")
            waitForText("Work Details")
            for ((field, other) in listOf("Select Unit" to "Unit 101", "Work Type" to "Plumbing")) {
                click(field); waitForText(other)
                // The clickable node with empty text inside the popup is the nameless option, and
                // gone(other) then waits for the menu to close.
                rule.onNode(hasText("") and hasClickAction() and hasAnyAncestor(isPopup())).performClick()
                gone(other)
            }
        } finally {
            // This restores the names even when the test fails.
            synchronized(server.db) { unit.add("unit", names[0]); type.add("subcategory", names[1]) }
        }
    }

    @Test
    fun aFailedSubmitSaysSoAndOffersSubmitAgain() {
        openList()
        click("Create New Work Permit")
        waitForText("Work Details")
        // Four Next clicks with no field filled reach the worker step.
        repeat(4) { click("Next") }
        waitForText("Add Worker")
        // The server rejects a permit lacking work_category, start_date or end_date with 422, and
        // the app's failure toast is awaited below.
        click("Submit")
        rule.waitUntil(15_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Failed to submit work permit" }
        rule.onNodeWithText("Submit").assertIsEnabled()
    }

    @Test
    fun aPermitOpensItsTimelineFile() {
        openList()
        click("Renovation - Renovation")
        waitForText("timeline-1.pdf")
        waitForText("Close")
        click("Close")
        waitForText("Create New Work Permit")
    }
}
