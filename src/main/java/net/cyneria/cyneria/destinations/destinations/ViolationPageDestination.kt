/*
 * Defines the violation page destination, which takes a single string argument, propertyUuid.
 * invoke turns a uuid into a Direction whose path matches route. Either argsFrom overload recovers
 * NavArgs from the stored navigation state. Content destructures those args, resolves dependencies
 * and renders ViolationPage with them.
 */
package net.cyneria.cyneria.destinations.destinations

import android.os.Bundle
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import net.lorrodor.cyneria.pages.ViolationPage
import net.lorrodor.cyneria.viewmodels.AuthViewModel

object ViolationPageDestination : TypedDestination<ViolationPageDestination.NavArgs> {

    override fun invoke(navArgs: NavArgs): Direction = invoke(navArgs.propertyUuid)

    /**
     * The placeholder name here, the navArgument name and the keys read in argsFrom must all be
     * the same string.
     */
    override val route = "violation_page/{propertyUuid}"

    override val baseRoute = "violation_page"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("propertyUuid") {
                type = DestinationsStringNavType
            }
        )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
      // Dependencies come from this container rather than from parameters, so the page only
      // receives what the container can supply.
      val dependenciesContainer = buildDependencies()
      val (propertyUuid) = navArgs
        // Both lookups are by type, so WindowWidthSizeClass and AuthViewModel must each be
        // available in the container.
        val windowSizeClassResolver = dependenciesContainer.require<WindowWidthSizeClass>()
        val authViewModelResolver = dependenciesContainer.require<AuthViewModel>()
        ViolationPage(
              nav = destinationsNavigator, 
              windowSize = windowSizeClassResolver, 
              propertyUuid = propertyUuid, 
              authViewModel = authViewModelResolver
          )
    }

    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.safeGet(bundle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
        )
    }

    /**
     * This overload reads from a SavedStateHandle instead of a Bundle but applies the same rule:
     * absence of propertyUuid throws.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            propertyUuid = DestinationsStringNavType.get(savedStateHandle, "propertyUuid")
                ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
        )
    }

    /**
     * The uuid is serialized before it is appended after baseRoute, so the result parses back
     * through route. For example, a value serialized as xyz yields violation_page/xyz.
     */
    public operator fun invoke(propertyUuid: String): Direction =
        Direction(baseRoute + "/" + DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid))

    data class NavArgs(
        
          val propertyUuid: String
      
      ) {
          
          }

}
