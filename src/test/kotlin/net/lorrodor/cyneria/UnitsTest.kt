/*
 * Tests the units feature for the signed-in owner: the unit list, the deed of sale of Unit 101,
 * editing it with a picked file, and a save that fails because the picked file can't be read.
 * Edits go through the activity-result picker, answered with a file URI. Results are checked in
 * the toast and in the deed row the stub server holds.
 */
package net.lorrodor.cyneria

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class UnitsTest : AppHarness() {
    /**
     * Unit 102 showing as vacant proves the list loaded before Unit 101 is opened; the detail page
     * then names the unit's owner.
     */
    private fun openUnit101() {
        openFeature("unit")
        waitForText("Unit 102")
        waitForText("Vacant")
        rule.onNodeWithText("Unit 101").performClick()
        waitForText("Olivia Owner")
    }

    @Test
    fun unitsListOpensTheUnitsDeedOfSale() {
        openUnit101()
        // The price shows as a Double's text and the date as year-month-day.
        waitForText("2500000.0")
        waitForText("2023-03-01")
    }

    @Test
    fun ownerEditsTheDeedPicksAFileAndSavesIt() {
        openUnit101()
        rule.onNodeWithText("Edit").performScrollTo().performClick()
        rule.onNodeWithText("Remarks").performTextReplacement("Repainted")
        // The first Re-upload button is the title file's, as the stored title below proves.
        rule.onAllNodesWithText("Re-upload")[0].performScrollTo().performClick()
        val file = File.createTempFile("rules", ".pdf").apply { writeText("house rules") }
        val activity = shadowOf(rule.activity)
        // Answers the picker launched by the tap with the temp file's URI.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        rule.onNodeWithText("Save").performScrollTo().performClick()
        // Edit showing again means the page left edit mode after saving.
        waitForText("Edit")
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        val deed = synchronized(server.db) { server.db.one("deeds", "uuid", "deed-101")!! }
        assertEquals("Repainted", deed.get("remarks").asString)
        // The deed's title must now point at a stored file holding the temp file's text.
        assertEquals("house rules", String(server.db.files[deed.get("title").asString]!!.bytes))
        rule.onNodeWithContentDescription("Back").performClick()
        waitForText("Unit 101")
        rule.onNodeWithText("Unit 101").performClick()
        waitForText("Repainted")
        // Reopened from the list, the page must show the new remarks and a stored file name
        // containing upload_title_.
        waitForText("upload_title_")
    }

    @Test
    fun aPickedFileThatCannotBeReadFailsTheSave() {
        openUnit101()
        rule.onNodeWithText("Edit").performScrollTo().performClick()
        rule.onNodeWithText("Remarks").performTextReplacement("Not saved")
        rule.onAllNodesWithText("Re-upload")[0].performScrollTo().performClick()
        val activity = shadowOf(rule.activity)
        // The URI names a file that does not exist, so reading it fails when the save runs.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File("/gone/rules.pdf"))))
        rule.onNodeWithText("Save").performScrollTo().performClick()
        waitForText("Edit")
        assertEquals(true, ShadowToast.getTextOfLatestToast()?.startsWith("Save failed"))
        // The server row must keep its old remarks, because the failed read stops the whole save.
        assertNotEquals("Not saved", synchronized(server.db) { server.db.one("deeds", "uuid", "deed-101")!!.get("remarks").asString })
    }
}
