/*
 * Tests the pet feature: listing pets, registering one on the phone and tablet layouts, and the
 * guidelines overlay when its attachment is missing or unreadable. The helpers reach the form past
 * the overlay and fill fields by label. They answer the file picker with a temp file whose text
 * the server stores, so tests can compare bytes. Assertions read the newest pets row and its
 * stored files from server.db.
 */
package net.lorrodor.cyneria

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

class PetTest : AppHarness() {
    /**
     * click is for nodes already on screen; tap scrolls the node into view first, for fields and
     * buttons below the fold.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun tap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /** From Home to the registration form, past the guidelines overlay. */
    private fun openRegistration() {
        // The list must show the seeded pet before the register button is pressed.
        openFeature("pet")
        waitForText("Mochi")
        click("Register a Pet")
        waitForText("Close")
        // The overlay comes first and shows the guidelines; Close dismisses it and reveals the
        // form.
        rule.onNodeWithContentDescription("Pet Guidelines").assertExists()
        tap("Close")
    }

    /**
     * Each label is found, scrolled to and typed into, in the order given.
     */
    private fun fill(vararg fields: Pair<String, String>) = fields.forEach { (label, text) -> rule.onNodeWithText(label).performScrollTo().performTextInput(text) }

    private fun pick(button: String, content: String) {
        tap(button)
        val activity = shadowOf(rule.activity)
        // The file's bytes are content, so the server's stored copy can be compared with it.
        val file = File.createTempFile("pet", ".png").apply { writeText(content) }
        // Answers the picker that the tap launched with RESULT_OK and a file URI. It fails if the
        // tap started no activity for a result.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun lastPet() = server.db.table("pets").last()

    @Test
    fun listsThePets() {
        openFeature("pet")
        waitForText("Mochi")
        waitForText("Approved")
        waitForText("Dog - Shih Tzu")
    }

    @Test
    fun registersAPetThatThenShowsInTheList() {
        openRegistration()
        fill("Pet Name" to "Bantay", "Pet Type" to "Dog", "Pet Breed" to "Aspin", "Pet Size" to "2", "Pet Weight" to "7.5", "Pet Color" to "Brown", "Pet Gender" to "Male")
        pick("Upload Pet Image (Optional)", "dog photo")
        waitForText("✓ Pet Image Uploaded")
        pick("Upload Pet Certificate (Optional)", "vaccination")
        waitForText("✓ Pet Certificate Uploaded")
        tap("Submit")
        waitForText("Registration Successful")
        val pet = lastPet()
        // The new row must hold the typed name, type and breed, the signed-in owner's uuid and a
        // pending status.
        assertEquals(listOf("Bantay", "Dog", "Aspin", "own-1", "pending"), listOf("name", "type", "breed", "owner_uuid", "status").map { pet.get(it).asString })
        // The certificate's stored bytes must be the picked file's text, found through the path in
        // vaccination_cert.
        assertEquals("vaccination", String(server.db.files[pet.get("vaccination_cert").asString]!!.bytes))
        click("OK")
        // OK returns to the list, which must now show the new pet with its type and breed.
        waitForText("Bantay")
        waitForText("Dog - Aspin")
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    fun registersAPetOnTheTabletLayout() {
        openRegistration()
        fill("Pet Name" to "Tiger", "Pet Type" to "Cat")
        tap("Submit")
        waitForText("Registration Successful")
        assertEquals("Tiger Cat", lastPet().let { it.get("name").asString + " " + it.get("type").asString })
    }

    @Test
    fun guidelinesThatAreMissingOrUnreadableSaySo() {
        val property = server.db.one("properties", "uuid", "prop-1")!!
        try {
            // Without the attachment field, the overlay says that no guidelines exist.
            synchronized(server.db) { property.remove("pet_guidelines_attachment") }
            openFeature("pet")
            click("Register a Pet")
            waitForText("No guidelines found.")
            click("Close")
            // Back returns to the list, so the next Register a Pet fetches the guidelines again,
            // now from a path with no file behind it.
            rule.onNodeWithContentDescription("Back").performClick()
            synchronized(server.db) { property.addProperty("pet_guidelines_attachment", "pets/missing.pdf") }
            click("Register a Pet")
            waitForText("Failed to load pet guidelines.")
        } finally {
            // Restores the seeded path whatever happened above.
            synchronized(server.db) { property.addProperty("pet_guidelines_attachment", "pets/guidelines.pdf") }
        }
    }
}
