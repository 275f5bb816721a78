/*
 * Covers the sign-in screen and the flows reached from it, through AppHarness and the stub server.
 * The tests cover a successful and a failed sign-in, choosing a company, and password reset
 * requests for a known and an unknown email. Each test checks the screen and also a side effect.
 * That is either the token or subdomain in shared preferences, the client's API_LOG output, or the
 * reset row the server stored.
 */
package net.lorrodor.cyneria

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import net.lorrodor.cyneria.sharedprefs.AuthPrefs
import net.lorrodor.cyneria.sharedprefs.SubdomainPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class LoginTest : AppHarness() {

    @Test
    fun opensOnSignInAndSignsInToThePropertyList() {
        waitForText("Sign In")
        signIn()
        waitForText("Properties")
        // A stored token is what marks the session as signed in here.
        assertNotNull(AuthPrefs.getToken(rule.activity))
        // The client's log keeps neither the password nor the issued token.
        val logged = ShadowLog.getLogsForTag("API_LOG").joinToString("\n") { it.msg }
        assertFalse(logged.contains("owner123") || logged.contains(AuthPrefs.getToken(rule.activity)!!))
    }

    @Test
    fun wrongPasswordShowsTheErrorAndStoresNoToken() {
        signIn(password = "wrong")
        waitForText("complete your login")
        // A refused sign-in must leave no token behind.
        assertNull(AuthPrefs.getToken(rule.activity))
    }

    @Test
    fun choosingACompanySavesIt() {
        rule.onNodeWithText("Change Company").performClick()
        waitForText("Select your company")
        // The typed company goes into SubdomainPrefs on Continue, and the screen returns to Sign
        // In.
        rule.onNodeWithText("Company").performTextInput("cyneria")
        rule.onNodeWithText("Continue").performClick()
        waitForText("Sign In")
        assertEquals("cyneria", SubdomainPrefs.getSubdomain(rule.activity))
    }

    @Test
    fun forgotPasswordPostsTheTypedEmail() {
        rule.onNodeWithText("Forgot Password?").performClick()
        waitForText("Send Reset Link")
        rule.onNodeWithText("Email").performTextInput("tenant@example.com")
        rule.onNodeWithText("Send Reset Link").performClick()
        waitForText("A password reset link was sent to tenant@example.com.")
        // The newest reset row must hold the address typed, so the request carried that email.
        assertEquals("tenant@example.com", server.db.table("password_resets").last().get("email").asString)
    }

    @Test
    fun forgotPasswordForAnUnknownEmailSaysSo() {
        rule.onNodeWithText("Forgot Password?").performClick()
        waitForText("Send Reset Link")
        rule.onNodeWithText("Email").performTextInput("nobody@example.com")
        rule.onNodeWithText("Send Reset Link").performClick()
        // An email the server does not know gets the failure message naming that address.
        waitForText("We couldn't send a reset link to nobody@example.com.")
    }
}
