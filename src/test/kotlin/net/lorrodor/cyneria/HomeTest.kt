/*
 * Drives the signed-in app end to end through AppHarness. Each test signs in or opens Home, taps
 * through Compose screens and waits for texts that come from the stub server's data. Tests that
 * need other data change rows of server.db under its lock and then put the seeded values back,
 * mostly in finally blocks. The helpers reach pages by deep link, wait on Glide's loaded-image
 * semantics, and wait on the unseen-count badge. Another helper saves the profile through the
 * activity's AuthViewModel, so open screens refetch for a changed user.
 */
package net.lorrodor.cyneria

import android.app.NotificationManager
import android.graphics.drawable.Drawable
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import com.google.firebase.messaging.RemoteMessage
import net.lorrodor.cyneria.services.FirebaseMessagingService
import net.lorrodor.cyneria.sharedprefs.AuthPrefs
import net.lorrodor.cyneria.viewmodels.AuthViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class HomeTest : AppHarness() {
    /**
     * Reads a user row under the db's lock, the same lock the tests take before changing rows. The
     * !! fails the test at once when no user has that id.
     */
    private fun user(id: Int) = synchronized(server.db) { server.db.user(id)!! }

    /** Pages the built app links nowhere (Emergency contacts, FAQs): MainActivity started with NavController's explicit deep link to the route. */
    private fun openRoute(route: String) {
        // Builds a destination id the way Navigation derives one from a route: the hash of the
        // android-app URI for that route. The string must therefore match the graph's route
        // exactly, placeholder included.
        val id = { r: String -> "android-app://androidx.navigation/$r".hashCode() }
        // The ids list the back stack from the root graph down to the page. The extras fill its
        // {propertyUuid} argument with the seeded property, and setup() takes the new activity
        // through create, start and resume.
        Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra(NavController.KEY_DEEP_LINK_IDS, intArrayOf(id("root"), id("$route/{propertyUuid}")))
            .putExtra(NavController.KEY_DEEP_LINK_EXTRAS, Bundle().apply { putString("propertyUuid", "prop-1") })).setup()
    }

    /** Waits for a GlideImage to show a loaded drawable (Glide's own semantics key for tests). */
    @Suppress("UNCHECKED_CAST")
    private fun waitForGlideImage() {
        // The key is a top-level Kotlin property of Glide's compose module. It is reached by
        // reflection as a static getter, hence invoke(null) and the unchecked cast to a key whose
        // value is a drawable provider.
        val key = Class.forName("com.bumptech.glide.integration.compose.GlideModifierKt").getMethod("getDisplayedDrawableKey").invoke(null)
            as SemanticsPropertyKey<() -> Drawable?>
        // A node matches only once its provider returns a drawable, so the wait lasts until Glide
        // has a loaded image on screen, for up to 15 s.
        rule.waitUntil(15_000) { rule.onAllNodes(SemanticsMatcher("image") { it.config.getOrNull(key)?.invoke() != null }).fetchSemanticsNodes().isNotEmpty() }
    }

    /** The bottom bar's count of unseen notifications (an exact text, unlike waitForText). */
    private fun waitForBadge(count: String) = rule.waitUntil(15_000) { rule.onAllNodesWithText(count).fetchSemanticsNodes().isNotEmpty() }

    /** Olivia's profile saved with [mobile] while the page stays open: AuthViewModel refreshes its user and the page's effects run again. */
    private fun refreshUser(mobile: String) = rule.runOnUiThread {
        // Runs on the UI thread and takes the activity-scoped AuthViewModel, so the composed
        // screens observe the same instance. Every field but the mobile number is passed fixed.
        ViewModelProvider(rule.activity)[AuthViewModel::class.java].updateUser("Olivia Owner", mobile, "olivia", "owner@example.com", "1")
    }

    @Test
    fun propertyListOpensHomeAndSignOutReturnsToSignIn() {
        signIn()
        waitForText("Lorrodor Heights")
        // Opening a property leads to its Home, which shows one of its bulletins; Back then
        // returns to the property list.
        rule.onNodeWithText("Lorrodor Heights").performClick()
        waitForText("Heights Fiesta")
        rule.onNodeWithContentDescription("Back").performClick()
        waitForText("Properties")
        // On the property list, Profile signs out directly: the sign-in screen appears and the
        // stored token is gone.
        rule.onNodeWithContentDescription("Profile").performClick()
        waitForText("Sign In")
        assertNull(AuthPrefs.getToken(rule.activity))
        // No signed-in page is left below the sign-in screen: back leaves the app.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        assertTrue(rule.activity.isFinishing)
    }

    @Test
    fun propertyThenHomeShowsTheFeatureMenuBulletinsAndUnseenBadge() {
        // Home must show the menu item, the property name, a bulletin and a badge of 1 for the
        // unseen notification.
        openHome()
        waitForText("vehicle")
        waitForText("Cyneria Residences")
        waitForText("Pool Maintenance")
        waitForBadge("1")
    }

    @Test
    fun homeRefetchesFeaturesAndBulletinsForTheRefreshedUser() {
        openHome()
        // The owner's dashboard item must be on the menu before the role changes; otherwise the
        // later wait for it to vanish would pass at once.
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("dashboard").fetchSemanticsNodes().isNotEmpty() }
        // The carousel turns every 3 s of the main looper's clock: to the second of the two bulletins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitForText("House Rules")
        // Role 8 replaces role 7 and bulletin 2 is unapproved, both under one lock. The bulletin's
        // row is kept in rules so the finally block can approve it again.
        val rules = synchronized(server.db) { user(1).addProperty("role_id", "8"); server.db.one("bulletins", "id", "2")!!.apply { addProperty("is_approved", 0) } }
        try {
            // Saving a new mobile number makes AuthViewModel publish a refreshed user, and Home
            // refetches for it; the number is reset in finally.
            refreshUser("09998887777")
            // Now a tenant: the owner's dashboard leaves the menu, and the carousel shows the one bulletin left.
            rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("dashboard").fetchSemanticsNodes().isEmpty() }
            waitForText("Pool Maintenance")
        } finally {
            // Restores role 7, the seeded mobile number and bulletin 2's approval, even when a
            // wait above times out.
            synchronized(server.db) { user(1).apply { addProperty("role_id", "7"); addProperty("mobile_number", "09170000001") }; rules.addProperty("is_approved", 1) }
        }
    }

    @Test
    fun profileSavesTheEditedFieldsAndSignsOut() {
        openHome()
        rule.onNodeWithContentDescription("Profile").performClick()
        waitForText("Olivia Owner")
        // The field is found by its label text and its whole content is replaced.
        rule.onNodeWithText("Mobile Number").performTextReplacement("09998887777")
        rule.onNodeWithText("Save").performClick()
        // Polls the server's row until the save lands there, before the screen is checked.
        rule.waitUntil(15_000) { user(1).get("mobile_number").asString == "09998887777" }
        waitForText("09998887777")
        // Sign Out leaves only the sign-in screen, so back finishes the activity, as in the first
        // test.
        rule.onNodeWithText("Sign Out").performClick()
        waitForText("Sign In")
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        assertTrue(rule.activity.isFinishing)
        synchronized(server.db) { user(1).addProperty("mobile_number", "09170000001") }
    }

    @Test
    fun dashboardTotalsRevenuesAndExpenses() {
        openFeature("dashboard")
        // The first total equals the other two added: 67,500 + 75,500 = 143,000, each shown in
        // pesos with two decimals.
        waitForText("₱143,000.00")
        waitForText("₱67,500.00")
        waitForText("₱75,500.00")
        // The totals are of the year fetched (2025), and each card says so.
        rule.onAllNodesWithText("2025").assertCountEquals(6)
    }

    @Test
    fun tappingANotificationMarksItSeenAndOpensItsFeature() {
        openHome()
        waitForBadge("1")
        // The badge's text is also its button: tapping it opens the notification list.
        rule.onNodeWithText("1").performClick()
        waitForText("Your June bill is ready.")
        // Tapping the notification opens its feature's page, here Bills.
        rule.onNodeWithText("Your June bill is ready.").performClick()
        waitForText("Bills")
        // The server must now hold the notification as seen (flag 1); the flag is then set back to
        // unseen.
        synchronized(server.db) { server.db.one("notifications", "id", "1")!!.apply { assertEquals(1, get("is_seen_flag").asInt); addProperty("is_seen_flag", 0) } }
    }

    @Test
    fun notificationsDropTheErrorOnceARefetchSucceeds() {
        openHome()
        waitForBadge("1")
        // Moves every notification of user 1 to user 9 and keeps the moved rows in mine. The list
        // fetched for user 1 then shows the error text.
        val mine = synchronized(server.db) { server.db.table("notifications").filter { it.get("user_id").asInt == 1 }.onEach { it.addProperty("user_id", 9) } }
        rule.onNodeWithText("1").performClick()
        waitForText("Failed to fetch Notification")
        // Gives the rows back before the refetch, which refreshUser triggers without leaving the
        // page.
        synchronized(server.db) { mine.forEach { it.addProperty("user_id", 1) } }
        refreshUser("09998887777")
        waitForText("Your June bill is ready.")
        // The error text must be gone once the list loads, not merely shown beside it.
        rule.onAllNodesWithText("Failed to fetch Notification").assertCountEquals(0)
        synchronized(server.db) { user(1).addProperty("mobile_number", "09170000001") }
    }

    @Test
    fun pushMessagePostsANotificationThatOpensMainActivity() {
        // setupService creates the service and runs onCreate before any message is delivered.
        val service = Robolectric.setupService(FirebaseMessagingService::class.java)
        // The bundle carries the keys FCM uses for a notification message's title and body.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1"); putString("gcm.notification.title", "Bill ready"); putString("gcm.notification.body", "Your June bill is ready.")
        }))
        val nm = shadowOf(rule.activity.getSystemService(NotificationManager::class.java))
        // single() fails the test unless exactly one notification was posted.
        val n = nm.allNotifications.single()
        assertEquals("Bill ready", shadowOf(n).contentTitle)
        // The tap target is read from the shadow of the PendingIntent, whose saved intent must
        // name MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun bulletinListOpensTheContentWithItsAttachment() {
        openFeature("bulletin")
        waitForText("House Rules")
        // The detail page of Pool Maintenance must show its body and an image loaded by Glide.
        rule.onNodeWithText("Pool Maintenance").performClick()
        waitForText("Announcement Information")
        waitForText("The pool is closed for cleaning on July 1.")
        waitForGlideImage()
        // An attachment stored as a JSON array of paths shows its first file.
        val rules = synchronized(server.db) { server.db.one("bulletins", "id", "2")!!.apply { addProperty("attachment", "[\"bulletins/pool.png\"]") } }
        // Leaving and reopening makes the detail page fetch bulletin 2 again, now with the array
        // as its attachment.
        rule.onNodeWithContentDescription("Back").performClick()
        waitForText("House Rules")
        rule.onNodeWithText("House Rules").performClick()
        waitForText("Updated house rules for 2025.")
        waitForGlideImage()
        // Restores the plain path string that bulletin 2 holds in the seed.
        synchronized(server.db) { rules.addProperty("attachment", "bulletins/house-rules.pdf") }
    }

    @Test
    fun emergencyContactsListThePropertyContacts() {
        signIn()
        // Sign-in must reach the property list before openRoute starts its own MainActivity.
        waitForText("Lorrodor Heights")
        openRoute("emergency_contact_page")
        waitForText("Security Office")
        waitForText("09175550001")
    }

    @Test
    fun faqsExpandTheAnswer() {
        signIn()
        waitForText("Lorrodor Heights")
        openRoute("faqs_page")
        // The FAQ page lists questions, and tapping one must reveal its answer.
        rule.onNodeWithText("When are condominium dues due?").performClick()
        waitForText("payable monthly")
    }

    @Test
    fun actionSuccessReturnsToThePageItNames() {
        openFeature("concern")
        rule.onNodeWithText("Create Concern").performClick()
        // The form shows the unit it belongs to before it is filled.
        waitForText("Unit 101")
        rule.onNodeWithText("Subject").performTextInput("Cracked window")
        rule.onNodeWithText("Concern Details").performTextInput("The bedroom window cracked.")
        // Submit sits below the fold, so it is scrolled into view before the click.
        rule.onNodeWithText("Submit").performScrollTo().performClick()
        waitForText("Submission Successful")
        // OK on the success page returns to the concern list, which shows a seeded concern.
        rule.onNodeWithText("OK").performClick()
        waitForText("Leaking faucet")
    }

    @Test
    fun underConstructionFeatureGoesBack() {
        // This feature has only a placeholder page; Go Back must return to Home, whose menu shows
        // the vehicle item.
        openFeature("collection")
        waitForText("Oops!")
        waitForText("something awesome! \uD83C\uDF73")
        rule.onNodeWithText("Go Back").performClick()
        waitForText("vehicle")
    }

    @Test
    fun unitFilesOpenInThePdfImageViewer() {
        // Gives deed-102 an image path as title and a PDF path as contract, so its two View
        // buttons open one file of each kind.
        val deed = synchronized(server.db) { server.db.one("deeds", "uuid", "deed-102")!!.apply { addProperty("title", "pets/mochi.png"); addProperty("contract", "pets/guidelines.pdf") } }
        openFeature("unit")
        waitForText("Unit 102")
        rule.onNodeWithText("Unit 102").performClick()
        waitForText("Fit out Guidelines")
        // The first View opens the image file, checked through the viewer's Image description.
        rule.onAllNodesWithText("View")[0].performScrollTo().performClick()
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("Image").fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithContentDescription("Back")[0].performClick()
        // Waits until the unit page is back with both View buttons before tapping the second one.
        rule.waitUntil(15_000) { rule.onAllNodesWithText("View").fetchSemanticsNodes().size > 1 }
        rule.onAllNodesWithText("View")[1].performScrollTo().performClick()
        // Robolectric has no PdfRenderer: PdfBitmapConverter gives no pages, and the viewer ends its loading with an empty body.
        rule.waitUntil(15_000) { rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty() }
        rule.onAllNodesWithContentDescription("PDF Page").assertCountEquals(0)
        // Removes the two fields added above.
        synchronized(server.db) { deed.remove("title"); deed.remove("contract") }
    }
}
