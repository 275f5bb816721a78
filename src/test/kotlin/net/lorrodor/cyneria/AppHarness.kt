/*
 * Runs MainActivity under Robolectric against a shared stub server and gives the tests helpers
 * that walk the app from sign-in to a feature page. The companion's lazy server starts once per
 * JVM and publishes its base URL as a system property. Each test instance's init touches it before
 * the rule launches the activity. Init also loads Retrofit's platform class while the VM reports
 * Dalvik, gives the shadow ConnectivityManager an internet-capable network and clears
 * NetworkMonitor's started flag. The helpers chain: openFeature calls openHome, which calls
 * signIn, and each waits for the text its next click needs.
 */
package net.lorrodor.cyneria

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import net.lorrodor.cyneria.offline.NetworkMonitor
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

/** MainActivity under Robolectric, pointed by the cyneria.server setting at the stub server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
abstract class AppHarness {
    companion object {
        /**
         * Lazy, so every subclass in the JVM shares one server, and the property is set as soon as
         * it starts.
         */
        val server: StubServer by lazy {
            StubServer.start().also { System.setProperty("cyneria.server", it.baseUrl) }
        }
    }

    init {
        // Reading the property forces the lazy start, so the server's URL setting exists before
        // the activity reads it.
        server
        // As on a device (Dalvik), Retrofit hands its answers to the main thread, where the pages' coroutines then resume.
        val vm = System.setProperty("java.vm.name", "Dalvik")
        // Loading the class while the name reads Dalvik is the moment its platform choice is made.
        Class.forName("retrofit2.Platform")
        System.setProperty("java.vm.name", vm)
        // The device has a network with internet access; NetworkMonitor registers anew for each test's application.
        val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Attaches the capabilities to whatever network the shadow reports as active, so queries
        // for that network report internet access.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // Reflection resets a private flag on the NetworkMonitor object, which otherwise still
        // reads as started from an earlier test's application.
        NetworkMonitor::class.java.getDeclaredField("started").apply { isAccessible = true }.setBoolean(NetworkMonitor, false)
    }

    /**
     * Dispatchers.Main as the rule's effect context. The rule adds its own continuation interceptor to it, under a key
     * that `+` does not match to Main's, so both stayed: a withContext(Dispatchers.IO) then dropped only Main and ran
     * on the rule's interceptor, and a withContext(Dispatchers.Main) inside it stayed on IO. Here Main stays the only one.
     */
    private object MainEffectContext : CoroutineContext by Dispatchers.Main {
        /**
         * Folds the incoming elements onto Main and drops each ContinuationInterceptor among them.
         * For example, Main plus a Job plus the rule's interceptor keeps Main and the Job only.
         */
        override fun plus(context: CoroutineContext): CoroutineContext =
            context.fold(Dispatchers.Main as CoroutineContext) { acc, e -> if (e is ContinuationInterceptor) acc else acc + e }
    }

    @get:Rule
    // Effect coroutines resume on the main looper, as on a device, not on OkHttp's threads (Toast needs a Looper).
    // (A StandardTestDispatcher here never lets Compose get idle.)
    @OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
    val rule = createAndroidComposeRule<MainActivity>(MainEffectContext)

    /**
     * Polls until some node's text contains text as a substring; waitUntil throws on timeout,
     * which fails the test.
     */
    fun waitForText(text: String, timeoutMillis: Long = 30_000) {
        rule.waitUntil(timeoutMillis) {
            rule.onAllNodes(androidx.compose.ui.test.hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /**
     * Finds the fields and button by their visible labels; the defaults are the seeded owner's
     * credentials.
     */
    fun signIn(email: String = "owner@example.com", password: String = "owner123") {
        rule.onNodeWithText("Email").performTextInput(email)
        rule.onNodeWithText("Password").performTextInput(password)
        rule.onNodeWithText("Sign In").performClick()
    }

    /** Signs in, picks the seeded property and waits for Home's feature menu. */
    fun openHome(email: String = "owner@example.com", password: String = "owner123", property: String = "Cyneria Residences") {
        signIn(email, password)
        waitForText(property)
        rule.onNodeWithText(property).performClick()
        // "bill" is matched as a substring, so any node containing it ends the wait.
        waitForText("bill")
    }

    /** From the app's start to the page that Home's feature menu opens for [feature]. */
    fun openFeature(feature: String, email: String = "owner@example.com", password: String = "owner123") {
        // Goes through sign-in and property choice first, so every feature test starts from a
        // fresh sign-in.
        openHome(email, password)
        // The menu's clickable circle holds the icon (contentDescription = feature); the name below it is not clickable.
        rule.onNodeWithContentDescription(feature).performClick()
    }
}
