/*
 * Checks offline mode. With the network reported lost, a banner appears, reads are served from
 * data saved during earlier online reads, and writes are refused by OfflineInterceptor with a
 * toast. setOnline drives the app's network callbacks directly. The test reads Home online first,
 * then goes offline, and finally comes back online to see the banner leave.
 */
package net.lorrodor.cyneria

import android.net.ConnectivityManager
import android.os.Looper
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import net.lorrodor.cyneria.offline.OfflineInterceptor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class OfflineTest : AppHarness() {
    private val offline = "You're offline. Showing saved data."

    /**
     * Calls every callback registered with ConnectivityManager, as the system would on a change.
     * The active network is passed in both cases and must exist.
     */
    private fun setOnline(online: Boolean) {
        val cm = rule.activity.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).networkCallbacks.forEach {
            if (online) it.onAvailable(cm.activeNetwork!!) else it.onLost(cm.activeNetwork!!)
        }
        // Lets the state set by the callbacks reach the composed screens.
        rule.waitForIdle()
    }

    @Test
    fun savedReadsShowWritesAreRefusedAndTheBannerFollowsTheNetwork() {
        openHome()
        setOnline(false)
        waitForText(offline)
        // Home read the bulletins online; the bulletin page now gets them from the saved copy.
        rule.onNodeWithText("bulletin").performClick()
        waitForText("Pool Maintenance")
        rule.onNodeWithContentDescription("Profile").performClick()
        waitForText("Save")
        rule.onNodeWithText("Save").performClick()
        // The toast is posted through the main looper, so each poll idles it before reading the
        // latest toast.
        rule.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            ShadowToast.getTextOfLatestToast() == OfflineInterceptor.WRITE_BLOCKED
        }
        setOnline(true)
        // The banner is also matched inside a longer text.
        rule.waitUntil(10_000) { rule.onAllNodesWithText(offline, substring = true).fetchSemanticsNodes().isEmpty() }
        assertEquals(0, rule.onAllNodesWithText(offline, substring = true).fetchSemanticsNodes().size)
    }
}
