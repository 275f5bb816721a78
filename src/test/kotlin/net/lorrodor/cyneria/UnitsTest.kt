package net.lorrodor.cyneria

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubs.StoredFile
import java.io.File

class UnitsTest : AppHarness() {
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
        waitForText("2500000.0")
        waitForText("2023-03-01")
    }

    @Test
    fun ownerEditsTheDeedPicksAFileAndSavesIt() {
        openUnit101()
        rule.onNodeWithText("Edit").performScrollTo().performClick()
        rule.onNodeWithText("Remarks").performTextReplacement("Repainted")
        rule.onAllNodesWithText("Re-upload")[0].performScrollTo().performClick()
        val file = File.createTempFile("rules", ".pdf").apply { writeText("house rules") }
        val activity = shadowOf(rule.activity)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        rule.onNodeWithText("Save").performScrollTo().performClick()
        waitForText("Edit")
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        val deed = synchronized(server.db) { server.db.one("deeds", "uuid", "deed-101")!! }
        assertEquals("Repainted", deed.get("remarks").asString)
        assertEquals("house rules", String(server.db.files[deed.get("title").asString]!!.bytes))
        rule.onNodeWithContentDescription("Back").performClick()
        waitForText("Unit 101")
        rule.onNodeWithText("Unit 101").performClick()
        waitForText("Repainted")
        waitForText("upload_title_")
    }

    @Test
    fun aPickedFileThatCannotBeReadFailsTheSave() {
        openUnit101()
        rule.onNodeWithText("Edit").performScrollTo().performClick()
        rule.onNodeWithText("Remarks").performTextReplacement("Not saved")
        rule.onAllNodesWithText("Re-upload")[0].performScrollTo().performClick()
        val activity = shadowOf(rule.activity)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File("/gone/rules.pdf"))))
        rule.onNodeWithText("Save").performScrollTo().performClick()
        waitForText("Edit")
        assertEquals(true, ShadowToast.getTextOfLatestToast()?.startsWith("Save failed"))
        assertNotEquals("Not saved", synchronized(server.db) { server.db.one("deeds", "uuid", "deed-101")!!.get("remarks").asString })
    }

    @Test
    // Native graphics decode as a device does: data that is no image gives no bitmap.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anImageTheViewerCannotDecodeOpensInTheWebView() {
        val deed = synchronized(server.db) {
            server.db.files["units/plan.svg"] = StoredFile("image/svg+xml", "<svg xmlns='http://www.w3.org/2000/svg'/>".toByteArray())
            server.db.one("deeds", "uuid", "deed-102")!!.apply { addProperty("title", "units/plan.svg") }
        }
        try {
            openFeature("unit")
            waitForText("Unit 102")
            rule.onNodeWithText("Unit 102").performClick()
            rule.waitUntil(15_000) { rule.onAllNodesWithText("View").fetchSemanticsNodes().isNotEmpty() }
            rule.onAllNodesWithText("View")[0].performScrollTo().performClick()
            fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
            rule.waitUntil(15_000) { views(rule.activity.window.decorView).any { it is WebView } }
            val web = views(rule.activity.window.decorView).first { it is WebView } as WebView
            assertEquals(server.baseUrl + "/storage/units/plan.svg", shadowOf(web).lastLoadedUrl)
        } finally {
            synchronized(server.db) { deed.remove("title") }
        }
    }
}
