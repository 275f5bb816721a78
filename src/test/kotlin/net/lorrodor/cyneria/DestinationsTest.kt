/*
 * Checks that every destination in the root navigation graph composes. After a real sign-in it
 * replaces the activity's content with a new DestinationsNavHost. The host gets the activity's
 * AuthViewModel and a compact width class as dependencies, and the test then navigates to each
 * route in turn. Route placeholders are filled from args, with prop-1 for any other name, and the
 * SOA viewer's route is built from a SOACyneria value. After each navigation it waits until some
 * node has text, except for SignUp, and then waits for idle.
 */
package net.lorrodor.cyneria

import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.ramcosta.composedestinations.DestinationsNavHost
import com.ramcosta.composedestinations.navigation.dependency
import net.cyneria.cyneria.destinations.NavGraphs
import net.cyneria.cyneria.destinations.destinations.SignUpDestination
import net.cyneria.cyneria.destinations.destinations.SoaViewerPageDestination
import net.lorrodor.cyneria.dataclasses.SOACyneria
import net.lorrodor.cyneria.factories.AuthViewModelFactory
import net.lorrodor.cyneria.ui.theme.LorrodorTheme
import net.lorrodor.cyneria.viewmodels.AuthViewModel
import org.junit.Test

class DestinationsTest : AppHarness() {
    @Test
    fun everyDestinationOfTheRootGraphComposes() {
        signIn()
        waitForText("Properties")
        // A provider on the activity's store returns the instance already stored under that class,
        // so the signed-in state carries over.
        val authViewModel = ViewModelProvider(rule.activity, AuthViewModelFactory(rule.activity.applicationContext))[AuthViewModel::class.java]
        // Assigned during the first composition; the waitForIdle below makes sure it is set before
        // use.
        lateinit var nav: NavHostController
        rule.runOnUiThread {
            rule.activity.setContent {
                nav = rememberNavController()
                LorrodorTheme {
                    DestinationsNavHost(navGraph = NavGraphs.root, navController = nav, dependenciesContainerBuilder = {
                        dependency(authViewModel)
                        dependency(WindowWidthSizeClass.Compact)
                    })
                }
            }
        }
        rule.waitForIdle()
        // URL-encoded so the slashes stay inside one route argument.
        val file = Uri.encode("${server.baseUrl}/storage/bulletins/pool.png")
        val args = mapOf("violationId" to "1", "bulletinId" to "1", "url" to file, "fileUrl" to file, "type" to "owner",
            "ownerUuid" to "own-1", "title" to "Title", "message" to "Done", "fileName" to "pool.png")
        val soa = SOACyneria(1, "soa.pdf", 1, "soa-1", "soa/soa-june-2025.pdf", "${server.baseUrl}/storage/soa/soa-june-2025.pdf",
            1, 0, "SOA - June 2025", 1, null, null)
        val hasText = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)
        // Each {name} placeholder is replaced through args; for example {ownerUuid} becomes own-1,
        // and a name not in args becomes prop-1.
        NavGraphs.root.destinations.forEach { destination ->
            val route = if (destination == SoaViewerPageDestination) SoaViewerPageDestination("prop-1", soa).route
            else destination.route.replace(Regex("\\{(\\w+)\\}")) { args[it.groupValues[1]] ?: "prop-1" }
            rule.runOnUiThread { nav.navigate(route) }
            if (destination != SignUpDestination) {
                // Waits until any node defines text, meaning the destination composed something.
                rule.waitUntil(15_000) { rule.onAllNodes(hasText).fetchSemanticsNodes().isNotEmpty() }
            }
            rule.waitForIdle()
        }
    }
}
