/*
 * Drives the bills feature end to end against the stub server. It covers the Bills and SOA tabs,
 * payment submission and its checks, the statement viewer with proof upload, payment requests,
 * collections opened from a notification, and QR codes. Each test walks the UI through the harness
 * helpers, then checks the stub's tables and Robolectric's shadows of Log, Toast and
 * DownloadManager. Access to server.db goes through db or synchronized blocks, since the stub
 * answers requests on its own threads. Tests that change seeded rows put them back in finally, so
 * later tests find the same data.
 */
package net.lorrodor.cyneria

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubs.StubData
import java.io.File

class BillsTest : AppHarness() {
    /**
     * Runs block with StubData as receiver while holding the db's lock, and returns its value as
     * Any?, so callers cast the result.
     */
    private fun db(block: stubs.StubData.() -> Any?) = synchronized(server.db) { server.db.block() }

    /** Answers the picker the page just launched with a PNG file. */
    private fun pickPng() {
        // The temp file holds the image bytes StubData.png builds, so the app reads a real PNG
        // from the chosen URI.
        val file = File.createTempFile("proof", ".png").apply { writeBytes(StubData.png(0x336699)) }
        val activity = shadowOf(rule.activity)
        // Replies to the last activity started for result with RESULT_OK and the file's URI. It
        // has to follow the click that launched the picker, since otherwise there is no started
        // intent to answer.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun openBillsTab() {
        openFeature("bill")
        waitForText("SOA - July 2025")
        // Requiring a click action picks the tab itself rather than any other node whose text
        // contains "Bills".
        rule.onNode(hasText("Bills") and hasClickAction()).performClick()
        waitForText("Water")
    }

    /**
     * A long press on the first node with that name is what adds a bill to the selection.
     */
    private fun select(name: String) = rule.onAllNodesWithText(name)[0].performSemanticsAction(SemanticsActions.OnLongClick)

    @Test
    fun billsTabTotalsTheSelectedBillsAndSoaTabListsStatements() {
        openBillsTab()
        select("Water")
        select("Association Dues")
        waitForText("2 Selected")
        // The two selected seeded bills summed, as the page formats the total.
        waitForText("Total: ₱ 4320.00")
        rule.onNodeWithContentDescription("Back").performClick()
        // Back clears the selection, so the wait ends once no node contains "Selected".
        rule.waitUntil(15_000) { rule.onAllNodesWithText("Selected", substring = true).fetchSemanticsNodes().isEmpty() }
        waitForText("Water")
    }

    @Test
    fun payingSelectedBillsPostsTheRequestAndListsIt() {
        openBillsTab()
        select("Water")
        rule.onNodeWithText("Pay").performClick()
        waitForText("Mode of Payment")
        rule.onNodeWithText("Mode of Payment").performClick()
        rule.onNodeWithText("Online Transfer").performClick()
        rule.onNodeWithText("Check/Reference No.").performTextInput("REF-777")
        rule.onNodeWithText("Proof of Payment").performClick()
        pickPng()
        waitForText("1 Proof(s) Selected")
        rule.onNodeWithText("Submit Payment").performClick()
        waitForText("Submission Successful")
        // The last row is the one this submission inserted.
        val pr = db { table("payment_requests").last() } as JsonObject
        assertEquals("REF-777", pr.get("check_reference_no").asString)
        assertEquals(4, pr.get("mode_of_payment_id").asInt)
        assertEquals("1002", pr.get("bill_nos").asString)
        // The paid bill's row is marked processing by the same request.
        assertEquals("processing", (db { one("bills", "id", "2")!! } as JsonObject).get("status").asString)
        rule.onNodeWithText("OK").performClick()
        // The list shows the batch number the server assigned to the new request.
        waitForText(pr.get("batch_no").asString)
        waitForText("Pending")
    }

    @Test
    fun payingChecksTheModesFieldsAndSendsNothingWithoutThem() {
        // Row count before the attempts, compared at the end to prove nothing was posted.
        val requests = db { table("payment_requests").size }
        openBillsTab()
        select("Water")
        rule.onNodeWithText("Pay").performClick()
        waitForText("Mode of Payment")
        // Each Submit follows one more fix: first no mode, then Bank Deposit without proof, then
        // with proof, then Upload Check Image without a reference. That gives one logged message
        // per attempt, in the order asserted below.
        rule.onNodeWithText("Submit Payment").performClick()
        rule.onNodeWithText("Mode of Payment").performClick()
        rule.onNodeWithText("Bank Deposit").performClick()
        rule.onNodeWithText("Submit Payment").performClick()
        rule.onNodeWithText("Proof of Payment").performClick()
        pickPng()
        rule.onNodeWithText("Submit Payment").performClick()
        rule.onNodeWithText("Mode of Payment").performClick()
        rule.onNodeWithText("Upload Check Image").performClick()
        rule.onNodeWithText("Submit Payment").performClick()
        rule.waitForIdle()
        // The page logs its validation messages under the tag Payment, and ShadowLog keeps them in
        // order.
        val said = ShadowLog.getLogsForTag("Payment").map { it.msg }
        assertEquals(listOf("Mode of payment required", "At least one proof is required", "Bank name and deposit date required",
            "Check reference number required"), said)
        assertEquals(requests, db { table("payment_requests").size })
    }

    @Test
    fun soaViewerShowsTheStatementUploadsAProofAndShowsIt() {
        openFeature("bill")
        waitForText("SOA - July 2025")
        rule.onNodeWithText("SOA - July 2025").performClick()
        waitForText("Download")
        // Several nodes carry the Back description; the first one leaves the viewer.
        rule.onAllNodesWithContentDescription("Back")[0].performClick()
        waitForText("SOA - June 2025")
        rule.onNodeWithText("SOA - June 2025").performClick()
        waitForText("Upload")
        // Waiting for the preview ensures the statement loaded before the upload starts.
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("Image Preview").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Upload").performClick()
        pickPng()
        waitForText("Upload this file?")
        // The confirm dialog's Upload button is the last match; the page's own Upload button comes
        // earlier.
        rule.onAllNodesWithText("Upload").onLast().performClick()
        waitForText("Download")
        val proof = db { table("soa_proofs").last() } as JsonObject
        // Id 1 is the June statement opened above.
        assertEquals(1, proof.get("soa_id").asInt)
        rule.onNodeWithText("Download").performClick()
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("Uploaded Proof Image").fetchSemanticsNodes().isNotEmpty() }
        // Checks the toast only after the uploaded proof has appeared, so it is the upload's
        // message.
        assertEquals("Upload successful!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun paymentRequestsShowStatusAmountAndOpenTheProof() {
        openFeature("payment_request")
        waitForText("PR-0001")
        waitForText("Approved")
        waitForText("3500")
        rule.onAllNodesWithText("Proof of Payment")[0].performClick()
        // The pager reads one of one, the single proof on the first request.
        waitForText("1 / 1")
    }

    @Test
    fun statementDownloadsKeepTheFilesNameOrTakeTheShownTypesExtension() {
        val june = db { one("soa", "id", "1")!! } as JsonObject
        // June's row now points at the same bytes under a name without an extension, so the
        // download has to take its extension from the shown type.
        db { files["soa/soa-june-2025"] = files["soa/soa-june-2025.png"]!!; june.addProperty("path", "soa/soa-june-2025") }
        try {
            openFeature("bill")
            waitForText("SOA - July 2025")
            rule.onNodeWithText("SOA - July 2025").performClick()
            waitForText("Download")
            // As the DownloadManager check below shows, the second node described Back starts the
            // download; the first then leaves the viewer.
            rule.onAllNodesWithContentDescription("Back")[1].performClick()
            rule.onAllNodesWithContentDescription("Back")[0].performClick()
            waitForText("SOA - June 2025")
            rule.onNodeWithText("SOA - June 2025").performClick()
            rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("Image Preview").fetchSemanticsNodes().isNotEmpty() }
            rule.onAllNodesWithContentDescription("Back")[1].performClick()
            val dm = shadowOf(rule.activity.getSystemService(DownloadManager::class.java))
            // Shadow requests are numbered from 0 in enqueue order. July keeps its file's .pdf
            // name, and June, with no extension, gets .jpg.
            assertEquals(listOf("soa-july-2025.pdf", "soa-june-2025.jpg"), (0L..1L).map { shadowOf(dm.getRequest(it)).destination.lastPathSegment })
        } finally {
            // Restores June's path; the extra file entry under the bare name stays in the map.
            db { june.addProperty("path", "soa/soa-june-2025.png") }
        }
    }

    private fun openCollectionsFromANotification(email: String, password: String, userId: Int) {
        // The insert returns the row, kept so finally can remove exactly it.
        val note = db { insert("notifications", StubData.obj("feature_id" to 14, "property_uuid" to "prop-1", "user_id" to userId,
            "content" to "Your payment was recorded.", "is_seen_flag" to 0, "created_at" to "2025-06-12 09:00:00")) } as JsonObject
        // The badge on Home shows this unseen count, which is then clicked as text.
        val unseen = db { table("notifications").count { it.get("user_id").asInt == userId && it.get("is_seen_flag").asInt == 0 } }
        try {
            openHome(email, password)
            rule.onNodeWithText("$unseen").performClick()
            waitForText("Your payment was recorded.")
            rule.onNodeWithText("Your payment was recorded.").performClick()
            // Opening the notification leads to the collections list, whose entries carry an AR
            // Number.
            waitForText("AR Number")
        } finally {
            db { table("notifications").remove(note) }
        }
    }

    @Test
    fun collectionsListTheOwnersPayments() {
        openCollectionsFromANotification("owner@example.com", "owner123", 1)
        waitForText("AR Number: 00000012")
        waitForText("Note: Work permit fee")
    }

    @Test
    fun collectionsOfATenantAreTheTenantsOwn() {
        openCollectionsFromANotification("tenant@example.com", "tenant123", 2)
        waitForText("Note: May water")
        // Only the tenant's own collection is listed, so exactly one node mentions an AR Number.
        assertTrue(rule.onAllNodesWithText("AR Number", substring = true).fetchSemanticsNodes().size == 1)
    }

    @Test
    fun qrCodesShowAndTheDownloadGoesToDownloadManager() {
        openFeature("bill")
        waitForText("SOA - July 2025")
        rule.onNodeWithText("SOA - July 2025").performClick()
        rule.onNodeWithText("Verify").performClick()
        waitForText("Scan QR to pay")
        waitForText("1 / 2")
        waitForText("GCash")
        rule.onAllNodesWithContentDescription("Back")[1].performClick()
        val dm = shadowOf(rule.activity.getSystemService(DownloadManager::class.java))
        // The first enqueued download points at the QR image under the stub server's storage path.
        assertEquals(server.baseUrl + "/storage/qr/gcash.png", shadowOf(dm.getRequest(0)).uri.toString())
    }
}
