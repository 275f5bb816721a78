/*
 * Hosts the whole app in one activity: it starts network monitoring, then sets up a Compose tree
 * that shows an offline banner above the destination host whenever the monitor reports no
 * connection. The auth view model and the window width class are registered as navigation
 * dependencies, so any destination that declares parameters of those types receives these
 * instances.
 */
package net.lorrodor.cyneria

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.ramcosta.composedestinations.DestinationsNavHost
import com.ramcosta.composedestinations.navigation.dependency
import net.cyneria.cyneria.destinations.NavGraphs
import net.lorrodor.cyneria.factories.AuthViewModelFactory
import net.lorrodor.cyneria.offline.NetworkMonitor
import net.lorrodor.cyneria.offline.OfflineBanner
import net.lorrodor.cyneria.ui.theme.LorrodorTheme
import net.lorrodor.cyneria.viewmodels.AuthViewModel

class MainActivity : ComponentActivity() {

    /**
     * Created lazily on first access, through the factory, with the application context. The
     * activity's view model store keeps it across configuration changes, so every destination
     * shares the same instance.
     */
    private val authViewModel: AuthViewModel by viewModels { AuthViewModelFactory(applicationContext) }

    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NetworkMonitor.start(applicationContext)
        setContent {
            val windowSizeClass = calculateWindowSizeClass(this).widthSizeClass
            val isOnline by NetworkMonitor.isOnline.collectAsState()
            LorrodorTheme {
                Column {
                    if (!isOnline) OfflineBanner()
                    DestinationsNavHost(
                        navGraph = NavGraphs.root,
                        dependenciesContainerBuilder = {
                            dependency(authViewModel)
                            dependency(windowSizeClass)
                        }
                    )
                }
            }
        }
    }
}
