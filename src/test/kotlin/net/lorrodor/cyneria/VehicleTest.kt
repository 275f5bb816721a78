/*
 * Tests vehicle registration on both layouts and holds two AppHarness extensions that other tests
 * use too. pick answers a content picker with bytes, and openDialog opens a compose dialog so its
 * text fields can take input. The phone form stores file paths, while the tablet form stores
 * public storage URLs. Each test reads the newest vehicles row and its files to tell the two
 * apart.
 */
package net.lorrodor.cyneria

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import android.os.Looper
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.view.WindowManagerGlobal
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.s

/** Taps [button], which opens a GetContent picker, and answers it with a content uri holding [name]'s bytes. */
fun AppHarness.pick(button: androidx.compose.ui.test.SemanticsNodeInteraction, name: String) {
    // The picked file's bytes are its name's characters, so a stored file can be compared against
    // the name.
    val uri = Uri.parse("content://test/$name")
    // The resolver answers reads of this URI from the supplier, so no real content provider is
    // needed.
    shadowOf(rule.activity.contentResolver).registerInputStreamSupplier(uri) { name.byteInputStream() }
    button.performClick()
    // Idling first lets the click's launch register, so nextStartedActivityForResult finds it.
    rule.waitForIdle()
    val shadow = shadowOf(rule.activity)
    shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
    // A second idle lets the app handle the result before the caller goes on.
    rule.waitForIdle()
}

/**
 * Taps [button], which opens a compose Dialog. Robolectric measures a wrap-content dialog window holding a text
 * field for ever when the screen is wider than 320dp (robolectric issue 8460), so the window is made full width.
 */
fun AppHarness.openDialog(button: String) {
    // With autoAdvance off, frames run only when advanced below: ten of them, each followed by
    // idling the main looper so the dialog's window gets attached.
    rule.mainClock.autoAdvance = false
    rule.onNodeWithText(button).performClick()
    repeat(10) { rule.mainClock.advanceTimeByFrame(); shadowOf(Looper.getMainLooper()).idle() }
    // The dialog's decor view is the last window added, and it gets full width before any further
    // frame runs.
    val decor = WindowManagerGlobal.getInstance().windowViews.last()
    rule.activity.windowManager.updateViewLayout(decor, (decor.layoutParams as WindowManager.LayoutParams).apply { width = MATCH_PARENT })
    // Turning autoAdvance back on lets the later finds and waits run as usual.
    rule.mainClock.autoAdvance = true
}

class VehicleTest : AppHarness() {
    /** Home's menu item is the icon above the feature's name. */
    private fun openVehicles() {
        // Waits for Home's menu, and after the tap for a seeded plate, so the list has loaded.
        waitForText("vehicle")
        rule.onNodeWithContentDescription("vehicle").performClick()
        waitForText("ABC 1234")
    }

    @Test
    fun listsTheResidentsVehicles() {
        openHome()
        openVehicles()
        rule.onNodeWithText("Toyota Vios (2020)").assertExists()
        rule.onNodeWithText("Status: approved").assertExists()
    }

    /** Fills the dialog's form, submits it, waits for the code's toast, and finds the vehicle listed. */
    private fun register(plate: String) {
        openHome()
        openVehicles()
        // The form is a dialog, so it is opened through openDialog.
        openDialog("Register Vehicle")
        listOf("Make (Toyota, Tesla, etc.)" to "Honda", "Model" to "City", "Year" to "2022", "Plate Number" to plate, "Remarks" to "Blue sedan")
            .forEach { (field, text) -> rule.onNodeWithText(field).performTextInput(text) }
        // The two pickers answer with files whose bytes are the texts car.png and orcr.png.
        pick(rule.onNodeWithText("Upload Vehicle Image"), "car.png")
        pick(rule.onNodeWithText("Upload OR-CR Image"), "orcr.png")
        rule.onNodeWithText("Submit").performClick()
        // Each poll idles first, so a toast posted by the app is seen.
        rule.waitUntil(15_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Vehicle registered successfully" }
        // The form went back to Home; the vehicle is listed when Vehicles opens again.
        openVehicles()
        waitForText(plate)
    }

    @Test
    fun mobileFormRegistersThroughVehicleService() {
        register("NEW 2022")
        val row = synchronized(server.db) { server.db.table("vehicles").last() }
        // The mobile form must store the plate, owner, property, pending status and remarks; the
        // image column holds a stored file's path.
        assertEquals(listOf("NEW 2022", "own-1", "prop-1", "pending", "Blue sedan"), listOf("plate_number", "owner_uuid", "property_uuid", "status", "remarks").map { row.s(it) })
        assertEquals("car.png", String(server.db.files[row.s("image")]!!.bytes))
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    fun tabletFormRegistersThroughSupabase() {
        register("TAB 2022")
        val row = synchronized(server.db) { server.db.table("vehicles").last() }
        assertEquals(listOf("TAB 2022", "owner", "own-1", "pending", "1"), listOf("plate_number", "user_type", "owner_uuid", "status", "avail_sticker").map { row.s(it) })
        val image = row.s("image")!!
        // The image must be a public storage URL under the server's base URL and the vehicleimages
        // bucket; the assertion message shows the value on failure.
        assertTrue(image, image.startsWith(server.baseUrl + "/storage/v1/object/public/vehicleimages/"))
        // The stored file's key is the part after /storage/; for example,
        // base/storage/v1/object/public/... gives v1/object/public/....
        assertEquals("orcr.png", String(server.db.files[row.s("orocr")!!.substringAfter("/storage/")]!!.bytes))
    }
}
