/*
 * Defines the navigation destination for CreateGatePassPage, which takes one property UUID as its
 * only path segment. It follows the same steps as the concern destinations: invoke builds a
 * Direction, route and arguments let navigation match it, and argsFrom rebuilds NavArgs from a
 * Bundle or SavedStateHandle. Content then hands those NavArgs, the navigator and
 * container-supplied dependencies to CreateGatePassPage.
 */
package net.cyneria.cyneria.destinations.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import net.lorrodor.cyneria.pages.CreateGatePassPage

public object CreateGatePassPageDestination : TypedDestination<CreateGatePassPageDestination.NavArgs>
    {
  public data class NavArgs(
    public val propertyUuid: String,
  )

  override val baseRoute: String = "create_gate_pass_page"

  override val route: String = "$baseRoute/{propertyUuid}"

  override val arguments: List<NamedNavArgument>
    get() = listOf(
      navArgument("propertyUuid") {
        type = DestinationsStringNavType
      },
  )

  public override operator fun invoke(navArgs: NavArgs): Direction = invoke(
      propertyUuid = navArgs.propertyUuid, 
  )

  /**
   * The serialized UUID becomes the only segment after the base route, so invoke("p1") gives
   * "create_gate_pass_page/p1".
   */
  @JvmOverloads
  public operator fun invoke(propertyUuid: String): Direction =
      Direction("$baseRoute/${DestinationsStringNavType.serializeValue("propertyUuid",
      propertyUuid)}")

  @Composable
  override fun DestinationScope<NavArgs>.Content() {
    // Here the container supplies windowSize and authViewModel, each resolved by its expected
    // type, while the navigator is passed in directly as nav.
    val dependencyContainer = buildDependencies()
    val (propertyUuid) = navArgs
    CreateGatePassPage(
      nav = destinationsNavigator,
      windowSize = dependencyContainer.require(),
      authViewModel = dependencyContainer.require(),
      propertyUuid = propertyUuid,
    )
  }

  /**
   * A missing propertyUuid throws RuntimeException rather than producing NavArgs with no value.
   */
  override fun argsFrom(bundle: Bundle?): NavArgs {
    val propertyUuid =
        DestinationsStringNavType.safeGet(bundle, "propertyUuid") ?:
        throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
    return NavArgs(propertyUuid = propertyUuid)
  }

  /**
   * This reads the same key from a SavedStateHandle and fails the same way when it is absent.
   */
  override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
    val propertyUuid =
        DestinationsStringNavType.get(savedStateHandle, "propertyUuid") ?:
        throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
    return NavArgs(propertyUuid = propertyUuid)
  }
}
