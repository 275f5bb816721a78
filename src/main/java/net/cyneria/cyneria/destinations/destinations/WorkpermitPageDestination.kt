/*
 * Maps a route carrying one string path argument, propertyUuid, to the work permit page. invoke
 * serializes the UUID into the route, and argsFrom reads it back from a Bundle or a
 * SavedStateHandle, throwing if it is absent. Besides the navigation argument, Content takes a
 * WindowWidthSizeClass and an AuthViewModel from the destination's dependency container and hands
 * all three, with the navigator, to WorkpermitPage.
 */
package net.cyneria.cyneria.destinations.destinations

import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.spec.Direction
import net.lorrodor.cyneria.viewmodels.AuthViewModel

object WorkpermitPageDestination : TypedDestination<net.cyneria.cyneria.destinations.destinations.WorkpermitPageDestination.NavArgs> {

  override val route = "workpermit_page/{propertyUuid}"

  override val baseRoute = "workpermit_page"

  override val arguments =
      listOf(
          androidx.navigation.navArgument("propertyUuid") {
            // The type must stay in step with the String field in NavArgs and with the string
            // helpers used in argsFrom and invoke.
            this.type = com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
          }
      )

  data class NavArgs(
    val propertyUuid: String,
  )

  @androidx.compose.runtime.Composable
  override fun com.ramcosta.composedestinations.scope.DestinationScope<net.cyneria.cyneria.destinations.destinations.WorkpermitPageDestination.NavArgs>.Content() {
    // The container must have received both a WindowWidthSizeClass and an AuthViewModel before
    // this runs, because require is called for each of those types below.
    val dependencyContainer = buildDependencies()
    // A single-field data class still destructures positionally; this takes component1, the UUID.
    val (propertyUuid) = navArgs

    net.lorrodor.cyneria.pages.WorkpermitPage(destinationsNavigator = destinationsNavigator, windowSizeClass =
        dependencyContainer.require<WindowWidthSizeClass>(), authViewModel =
        dependencyContainer.require<AuthViewModel>(), propertyUuid = propertyUuid)
  }

  override fun argsFrom(bundle: android.os.Bundle?): net.cyneria.cyneria.destinations.destinations.WorkpermitPageDestination.NavArgs {
    // A missing propertyUuid is an error: when safeGet yields null, a RuntimeException is thrown
    // rather than returning NavArgs with an empty value.
    return NavArgs(propertyUuid =
        com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType.safeGet(bundle, "propertyUuid") ?: throw RuntimeException(
        "'propertyUuid' argument is mandatory, but was not present!"))
  }

  override fun argsFrom(savedStateHandle: androidx.lifecycle.SavedStateHandle): net.cyneria.cyneria.destinations.destinations.WorkpermitPageDestination.NavArgs {
    // Same rule as the Bundle overload, but reads the value from SavedStateHandle.
    return NavArgs(propertyUuid =
        com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType.get(savedStateHandle, "propertyUuid") ?: throw RuntimeException(
        "'propertyUuid' argument is mandatory, but was not present!"))
  }

  operator fun invoke(propertyUuid: String): com.ramcosta.composedestinations.spec.Direction {
    // Builds workpermit_page/ followed by the serialized UUID, which fills the single
    // {propertyUuid} placeholder in route.
    return Direction(route = "workpermit_page/" +
        "${com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)}")
  }

  /**
   * Delegates to the string overload, so both entry points produce identical routes.
   */
  override operator fun invoke(navArgs: net.cyneria.cyneria.destinations.destinations.WorkpermitPageDestination.NavArgs): com.ramcosta.composedestinations.spec.Direction {
    return invoke(propertyUuid = navArgs.propertyUuid)
  }
}
