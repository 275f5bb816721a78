/*
 * Compose UI tests run under Robolectric drive the visitor screens, then check the server's
 * visitors table and the shadowed content resolver for what the app sent or saved. One test covers
 * a tenant's list and the Depart action. One covers the PDF export into Downloads. One covers
 * creating two visitors in a single submit, including the date and time dialogs and an ID picked
 * through an activity result.
 */
package net.lorrodor.cyneria

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import net.lorrodor.cyneria.utils.DateTimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.s
import java.io.ByteArrayOutputStream

class VisitorTest : AppHarness() {
    @Test
    fun tenantSeesOwnVisitorsAndDepartShowsTheDeparture() {
        openFeature("visitor", "tenant@example.com", "tenant123")
        waitForText("Dora Driver")
        // The server lists only visitors that belong to the token's user, so this name must be
        // absent here even though the account used by the other tests sees it.
        rule.onNodeWithText("Victor Visitor").assertDoesNotExist()
        // onNodeWithText needs exactly one match, so the tenant's list must show a single Depart
        // button.
        rule.onNodeWithText("Depart").performScrollTo().performClick()
        waitForText("Departed")
        // Waiting for Departed first means the depart request has been stored. The expected text
        // is built from the stored departed_at rather than from the clock, so it equals what the
        // server answered.
        val at = server.db.table("visitors").first { it.s("uuid") == "vis-3" }.s("departed_at")!!
        waitForText(DateTimeUtils.formatReadableDateTime(at))
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    fun exportPassSavesThePdfToDownloads() {
        val out = ByteArrayOutputStream()
        // The shadow resolver answers its first insert with the collection URI plus /1, so
        // registering that URI before the export sends the written bytes into out.
        shadowOf(rule.activity.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Downloads.EXTERNAL_CONTENT_URI}/1"), out)
        openFeature("visitor")
        waitForText("Export Pass")
        rule.onNodeWithText("Export Pass").performClick()
        // The toast comes after work off the main thread, so each poll idles Compose first, for up
        // to 15 seconds.
        rule.waitUntil(15_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Download Complete: visitor_pass_vis-1.pdf", ShadowToast.getTextOfLatestToast())
        // The server builds its PDF from text starting with Visitor pass and the visitor's name,
        // so finding both shows the exported bytes reached out.
        assertTrue(String(out.toByteArray()).let { it.startsWith("%PDF") && "Visitor pass: Victor Visitor" in it })
        // single() fails unless the export made exactly one MediaStore insert.
        val saved = shadowOf(rule.activity.contentResolver).insertStatements.single().contentValues
        assertEquals("visitor_pass_vis-1.pdf", saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
    }

    @Test
    fun createdVisitorsAreStoredAndListed() {
        openFeature("visitor")
        waitForText("Victor Visitor")
        rule.onNodeWithContentDescription("Add Visitor").performClick()
        waitForText("Visitor 1")
        rule.onNodeWithText("Visitor Name").performTextInput("Nina New")
        rule.onNodeWithText("Reason To Visit").performTextInput("Birthday")
        rule.onAllNodesWithText("Select Date & Time")[0].performScrollTo().performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The time dialog opens only after the date dialog's OK is handled, so idling first lets
        // getLatestDialog return it.
        rule.waitForIdle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val uri = Uri.parse("content://test/id.png")
        // Registering a supplier makes a read of the picked URI give these bytes.
        shadowOf(rule.activity.contentResolver).registerInputStreamSupplier(uri) { "id".byteInputStream() }
        rule.onNodeWithText("Upload Valid ID").performScrollTo().performClick()
        val shadow = shadowOf(rule.activity)
        // receiveResult answers the picker intent the app launched, handing back the registered
        // URI as if the user had chosen it.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        // Requiring a click action skips nodes that only show this text.
        rule.onNode(hasText("Add Visitor") and hasClickAction()).performScrollTo().performClick()
        // Index 1 is the second visitor's name field; Omar gets only a name, the one field the
        // server requires of every visitor.
        rule.onAllNodesWithText("Visitor Name")[1].performTextInput("Omar Other")
        rule.onNodeWithText("Submit").performScrollTo().performClick()
        waitForText("Submission Successful")
        rule.onNodeWithText("OK").performClick()
        waitForText("Omar Other")
        // The server creates rows in the order of the visitors' part indexes, so the last two rows
        // are Nina's and then Omar's.
        val (nina, omar) = server.db.table("visitors").takeLast(2)
        assertEquals(listOf("Nina New", "Birthday", "Omar Other"), listOf(nina.s("visitor"), nina.s("reason_to_visit"), omar.s("visitor")))
        // File parts are saved under the visitors directory, and the path is stored. Posted fields
        // overwrite the server's default arrived_at, and this check accepts only a yyyy-MM-dd
        // HH:mm value.
        assertTrue(nina.s("valid_id")!!.startsWith("visitors/") && nina.s("arrived_at")!!.matches(Regex("""\d{4}-\d\d-\d\d \d\d:\d\d""")))
    }
}
