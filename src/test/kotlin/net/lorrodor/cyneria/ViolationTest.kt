/*
 * Tests the violations feature for the signed-in owner: the list with details and image,
 * acknowledging with remarks, contesting, and the contest chat with an attachment. It also covers
 * a failed submit, a refused contest and a failed fetch. The failures come from changing server.db
 * under its lock between steps: moving a violation to another owner, clearing tokens, or inserting
 * a rival contest. Results are checked in the stored rows, the toasts and the pages.
 */
package net.lorrodor.cyneria

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import stubs.StubData.Companion.obj
import stubs.s

class ViolationTest : AppHarness() {

    /** Opens Violations from Home and expands the card of [type]. */
    private fun openCard(type: String) {
        openHome()
        openCardFromHome(type)
    }

    /**
     * Reads a violation row under the db's lock; the !! fails the test at once when the id is
     * absent.
     */
    private fun violation(id: String) = synchronized(server.db) { server.db.one("violations", "id", id)!! }

    @Test
    fun listsTheResidentsViolationsWithDetailsAndImage() {
        openCard("Noise Disturbance")
        waitForText("Loud music after 10 PM.")
        listOf("Unit 101", "Olivia Owner", "Jun 04, 2025").forEach { waitForText(it) }
        // The image counts only once a node with its description is composed.
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("Violation Image").fetchSemanticsNodes().isNotEmpty() }
        // Unit 103's violation belongs to another owner.
        assertEquals(0, rule.onAllNodesWithText("Unit 103").fetchSemanticsNodes().size)
    }

    @Test
    fun acknowledgingWithRemarksStoresThemAndShowsSuccess() {
        openCard("Noise Disturbance")
        rule.onNodeWithText("Take Action").performScrollTo().performClick()
        // The remarks field is the only node with a set-text action.
        rule.onNode(hasSetTextAction()).performScrollTo().performTextInput("It won't happen again.")
        rule.onNodeWithText("Submit").performScrollTo().performClick()
        waitForText("Submission Successful")
        // Polls until the stored remarks match the typed text.
        rule.waitUntil(15_000) { violation("1").s("remarks") == "It won't happen again." }
        // Acknowledging must also set the stored flag to 1.
        assertEquals("1", violation("1").s("acknowledgement_flag"))
        // Back on the list, the acknowledged card offers no action any more.
        rule.onNodeWithText("OK").performClick()
        openCardFromHome("Noise Disturbance")
        waitForText("Loud music after 10 PM.")
        assertEquals(0, rule.onAllNodesWithText("Take Action").fetchSemanticsNodes().size)
    }

    @Test
    fun aFailedAcknowledgementSaysSoAndOpensNoSuccessPage() {
        openCard("Pet Nuisance")
        rule.onNodeWithText("Take Action").performScrollTo().performClick()
        rule.onNode(hasSetTextAction()).performScrollTo().performTextInput("Sorry.")
        // Meanwhile the violation moved to another owner: the server no longer finds it for this one.
        synchronized(server.db) { violation("4").addProperty("owner_uuid", "own-2") }
        try {
            rule.onNodeWithText("Submit").performScrollTo().performClick()
            // Each poll idles, so the app's toast is posted before it is read.
            rule.waitUntil(15_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Failed to submit remarks" }
            assertEquals(0, rule.onAllNodesWithText("Submission Successful").fetchSemanticsNodes().size)
        } finally {
            // Gives the violation back to own-1 whatever the result.
            synchronized(server.db) { violation("4").addProperty("owner_uuid", "own-1") }
        }
    }

    @Test
    fun aFailedFetchSaysSo() {
        openHome()
        // The session ends on the server, so the list request is refused.
        synchronized(server.db) { server.db.tokens.clear() }
        rule.onNodeWithContentDescription("violation").performClick()
        rule.waitUntil(15_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Failed to fetch violations" }
    }

    /** Home's menu item is the icon above the feature's name. */
    private fun openCardFromHome(type: String) {
        waitForText("violation")
        rule.onNodeWithContentDescription("violation").performClick()
        waitForText(type)
        rule.onNodeWithText(type).performClick()
    }

    @Test
    fun contestingShowsARefusalsMessageThenTheRequestedContest() {
        openCard("Pet Nuisance")
        rule.onNodeWithText("Take Action").performScrollTo().performClick()
        // A contest made elsewhere meanwhile: the server refuses with {"message": ...}.
        val other = synchronized(server.db) { server.db.insert("contests", obj("violation_id" to 4, "status" to "requested")) }
        rule.onNodeWithText("Contest Violation").performScrollTo().performClick()
        rule.onNodeWithText("Contest").performClick()
        // The toast shows the message field from the refusal's body.
        rule.waitUntil(15_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == "This violation has already been contested." }
        synchronized(server.db) { server.db.table("contests").remove(other) }
        // With the rival removed, the same two taps now succeed.
        rule.onNodeWithText("Contest Violation").performScrollTo().performClick()
        rule.onNodeWithText("Contest").performClick()
        waitForText("Contest requested. Waiting for the PMO to review it.")
        // The newest contest row, the one just created, must be requested.
        assertEquals("requested", synchronized(server.db) { server.db.table("contests").last().s("status") })
    }

    @Test
    fun contestChatShowsTheMessagesAndSendsOneWithAnAttachment() {
        openCard("Illegal Parking")
        rule.onNodeWithText("Take Action").performScrollTo().performClick()
        rule.onNodeWithText("Open Contest Chat").performScrollTo().performClick()
        waitForText("Please explain and attach proof.")
        rule.onNodeWithText("Reference No.: VIO-0002").assertExists()
        rule.onNode(hasSetTextAction()).performTextInput("I was unloading groceries.")
        // The composer's icon buttons: attach first, send last (the attachment's chip adds a close button).
        val composer = hasClickAction() and hasAnySibling(hasSetTextAction())
        // Attaches a file whose bytes are the text receipt.png.
        pick(rule.onAllNodes(composer)[0], "receipt.png")
        rule.onAllNodes(composer).apply { get(fetchSemanticsNodes().size - 1).performClick() }
        // The sent attachment is listed under a stored name ending in _receipt.png.
        waitForText("_receipt.png")
        val sent = synchronized(server.db) { server.db.table("contest_messages").last() }
        // The message must belong to contest 1, hold the typed body and come from user 1.
        assertEquals(listOf("1", "I was unloading groceries.", "1"), listOf("contest_id", "body", "from_user_id").map { sent.s(it) })
        assertEquals("receipt.png", String(server.db.files[sent.s("attachment")]!!.bytes))
    }
}
