/*
 * Tests concerns and service requests: listing and acknowledging with remarks, failure messages,
 * creating a concern with a date, time and image, and the phone and tablet service-request forms.
 * Helpers find controls by their labels and answer pickers through Robolectric's shadows. concern
 * reads the newest concerns row with a subject under the db lock. Tests that open a Compose dialog
 * with a text field use the DIALOG_SAFE qualifiers, and tablet tests use a wide qualifier to get
 * the other layout. Rows a test inserts or edits are undone in finally.
 */
package net.lorrodor.cyneria

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.LocalDate

// Robolectric loops on a Compose Dialog holding a text field in windows wider than 320dp (robolectric issue 8460).
private const val DIALOG_SAFE = "w320dp-h891dp"

class ConcernTest : AppHarness() {
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun type(field: String, text: String) = rule.onNodeWithText(field).performTextInput(text)
    /**
     * last with a predicate takes the newest matching row and throws NoSuchElementException when
     * none exists.
     */
    private fun concern(subject: String): JsonObject = synchronized(server.db) { server.db.table("concerns").last { it.get("subject").asString == subject } }
    /**
     * Values as strings in the order of keys, so they compare with the expected lists.
     */
    private fun s(row: JsonObject, vararg keys: String) = keys.map { row.get(it).asString }

    /** Answers the image picker with a small file. */
    private fun pickImage(button: String) {
        click(button)
        // Plain text bytes, read back from the stub's files after submission to prove the upload
        // arrived intact.
        val file = File.createTempFile("photo", ".png").apply { writeText("photo bytes") }
        val activity = shadowOf(rule.activity)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** Waits for the list of concerns and scrolls it to [subject]. */
    private fun listShows(subject: String) {
        waitForText("Reference No")
        // The list is the only node that can scroll to a child, and scrolling brings the subject's
        // card into the tree.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(subject))
    }

    /** Opens the remarks dialog of the card titled [subject]. */
    private fun openRemarks(subject: String) {
        listShows(subject)
        // Matching an ancestor that has a child with the subject picks the Acknowledge button of
        // that card only.
        rule.onNode(hasText("Acknowledge") and hasAnyAncestor(hasAnyChild(hasText(subject)))).performClick()
        waitForText("Add Remarks")
    }

    @Test
    @Config(qualifiers = DIALOG_SAFE)
    fun listsTheConcernsAndAcknowledgesOneWithRemarks() {
        openFeature("concern")
        openRemarks("Flickering light")
        rule.onNodeWithText("Category: Electrical").assertExists()
        type("Remarks", "Works now")
        click("SUBMIT")
        waitForText("Remarks: Works now")
        assertEquals(listOf("1", "Works now"), s(concern("Flickering light"), "acknowledge_flag", "remarks"))
    }

    @Test
    @Config(qualifiers = DIALOG_SAFE)
    fun aFailedAcknowledgementSaysSo() {
        val row = synchronized(server.db) {
            // A deep copy, so the new row's edits leave seeded row 1 untouched; the insert returns
            // the stored row.
            server.db.insert("concerns", server.db.one("concerns", "id", "1")!!.deepCopy().apply {
                addProperty("id", 90); addProperty("subject", "Squeaky door"); addProperty("reference_no", "CN-0090")
                addProperty("acknowledge_flag", "0"); addProperty("remarks", "")
            })
        }
        try {
            openFeature("concern")
            openRemarks("Squeaky door")
            type("Remarks", "Oiled")
            // Meanwhile the concern moved to another owner: the server no longer finds it for this one.
            synchronized(server.db) { row.addProperty("owner_uuid", "own-2") }
            click("SUBMIT")
            // waitForIdle inside the loop lets the main looper run the response and show the
            // toast.
            rule.waitUntil(15_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Failed to submit remarks" }
            // The row's flag and remarks are unchanged, since the server refused the update.
            assertEquals(listOf("0", ""), s(row, "acknowledge_flag", "remarks"))
        } finally {
            synchronized(server.db) { server.db.table("concerns").remove(row) }
        }
    }

    @Test
    fun aConcernListErrorCodeIsShown() {
        openHome()
        // The array is the stored row's own list, so removing from it changes what the server
        // sees.
        val props = synchronized(server.db) { server.db.userByEmail("owner@example.com")!!.getAsJsonArray("property_uuids") }
        // With the first property gone from the owner's list, the concerns request for the
        // property already opened on Home gets 404; finally puts it back at the end.
        val prop = synchronized(server.db) { props.remove(0) }
        try {
            rule.onNodeWithContentDescription("concern").performClick()
            waitForText("Failed to fetch concerns: 404")
        } finally {
            synchronized(server.db) { props.add(prop) }
        }
    }

    @Test
    fun createsAMaintenanceConcernWithAnImage() {
        openFeature("concern")
        waitForText("Create Concern")
        click("Create Concern")
        waitForText("Unit 101")
        type("Subject", "Broken tile")
        type("Concern Details", "A floor tile cracked.")
        type("Mobile Number", "09171234567")
        click("Select Date & Time")
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2030, 4, 13); getButton(BUTTON_POSITIVE).performClick() }
        // Lets the time picker that follows the date picker appear before it is read.
        rule.waitForIdle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(10, 30); getButton(BUTTON_POSITIVE).performClick() }
        pickImage("Attach Image")
        rule.onNodeWithText("Submit").performScrollTo().performClick()
        waitForText("Submission Successful")
        click("OK")
        listShows("Broken tile")
        val row = concern("Broken tile")
        // Category and subcategory keep the form's defaults, both 1.
        assertEquals(listOf("unit-101", "1", "1", "09171234567", "2030-05-13", "10:30"),
            s(row, "unit_uuid", "category_id", "subcategory_id", "mobile_number", "availability_date", "availability_time"))
        assertEquals("photo bytes", String(server.db.files[row.get("image").asString]!!.bytes))
    }

    @Test
    @Config(qualifiers = DIALOG_SAFE)
    fun serviceRequestsTakeRemarks() {
        openFeature("service_request")
        openRemarks("Leaking faucet")
        waitForText("No bill associated with this service request.")
        type("Enter your remarks", "Dry now")
        click("Submit")
        waitForText("Remarks: Dry now")
        assertEquals(listOf("1", "Dry now"), s(concern("Leaking faucet"), "acknowledge_flag", "remarks"))
    }

    @Test
    fun requestsAServiceOnTheMobileForm() {
        openFeature("service_request")
        waitForText("Request a Service")
        click("Request a Service")
        waitForText("Unit 101")
        click("Select Date and Time Availability")
        // Accepting the popup unchanged gives today's date and 12:00, as asserted below.
        click("OK")
        // Both are clicked and the last choice is what gets saved, subcategory 2 below.
        click("Plumbing"); click("Electrical")
        type("Short Description", "No power")
        type("Concern Details", "The outlet is dead.")
        type("Mobile Number", "09179876543")
        pickImage("Upload Image")
        // The form's only toggleable control sets is_urgent, saved as 1.
        rule.onNode(isToggleable()).performScrollTo().performClick()
        rule.onNodeWithText("Submit").performScrollTo().performClick()
        waitForText("Service Requests")
        listShows("No power")
        val row = concern("No power")
        assertEquals(listOf("unit-101", "1", "2", LocalDate.now().toString(), "12:00", "1"),
            s(row, "unit_uuid", "category_id", "subcategory_id", "availability_date", "availability_time", "is_urgent"))
        assertEquals("photo bytes", String(server.db.files[row.get("image").asString]!!.bytes))
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    fun requestsAServiceOnTheTabletForm() {
        openFeature("service_request")
        waitForText("Request a Service")
        click("Request a Service")
        waitForText("Unit 101")
        type("Short Description", "Door jams")
        type("Concern Details", "The main door sticks.")
        rule.onNodeWithText("Submit").performScrollTo().performClick()
        waitForText("Service Requests")
        listShows("Door jams")
        // The tablet form with no choices made saves subcategory 1 and is_urgent 0.
        assertEquals(listOf("unit-101", "1", "1", "0"), s(concern("Door jams"), "unit_uuid", "category_id", "subcategory_id", "is_urgent"))
    }

    @Test
    @Config(qualifiers = DIALOG_SAFE)
    fun theAvailabilityPopupPicksADayAndATime() {
        openFeature("service_request")
        waitForText("Request a Service")
        click("Request a Service")
        waitForText("Unit 101")
        click("Select Date and Time Availability")
        // Clickable day cells whose text contains " 28, "; several can match, so the last one is
        // taken.
        val day = hasText(" 28, ", substring = true) and hasClickAction()
        rule.waitUntil(5_000) { rule.onAllNodes(day).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(day).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        click("Hour"); rule.onNodeWithText("09").performScrollTo().performClick()
        click("Minute"); rule.onNodeWithText("45").performScrollTo().performClick()
        click("OK")
        // The field shows the 28th of the current month followed by the picked 09:45.
        waitForText("${LocalDate.now().withDayOfMonth(28)} 09:45")
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    fun aServiceRequestIsNotSentWithoutAUnit() {
        openFeature("service_request")
        waitForText("Request a Service")
        // A unit row the app cannot read makes the unit fetch fail; its empty uuid lets the server take a request sent without a unit.
        val unreadable = JsonParser.parseString("""{"uuid": "", "unit": "Unit X", "rent": "n/a", "property_uuid": "prop-1", "owner_uuid": "own-1"}""").asJsonObject
        synchronized(server.db) { server.db.table("units").add(unreadable) }
        try {
            click("Request a Service")
            waitForText("Services Category")
            type("Short Description", "Window stuck")
            type("Concern Details", "The window will not open.")
            rule.onNodeWithText("Submit").performScrollTo().performClick()
            // runCatching turns waitUntil's timeout into a failure, so success would mean a row
            // with the subject appeared within 5 s.
            val sent = runCatching { rule.waitUntil(5_000) { rule.waitForIdle(); synchronized(server.db) { server.db.table("concerns").any { it.get("subject")?.asString == "Window stuck" } } } }
            assertFalse(sent.isSuccess)
        } finally {
            synchronized(server.db) { server.db.table("units").remove(unreadable) }
        }
    }
}
