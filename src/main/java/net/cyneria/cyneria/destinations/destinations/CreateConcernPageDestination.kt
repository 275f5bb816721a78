/*
 * Defines the navigation destination for CreateConcernPage, which is keyed by a single property
 * UUID carried as one path segment. invoke builds the Direction, and route and arguments let
 * navigation match it. The argsFrom overloads rebuild NavArgs from a Bundle or SavedStateHandle
 * for Content to pass on. The key propertyUuid must be spelled identically in every one of these
 * places, or lookups by name will miss.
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
import net.lorrodor.cyneria.pages.CreateConcernPage

public object CreateConcernPageDestination : TypedDestination<CreateConcernPageDestination.NavArgs>
    {
  public data class NavArgs(
    public val propertyUuid: String,
  )

  override val baseRoute: String = "create_concern_page"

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
   * The serialized value fills the single {propertyUuid} segment, so invoke("p1") gives
   * "create_concern_page/p1".
   */
  @JvmOverloads
  public operator fun invoke(propertyUuid: String): Direction =
      Direction("$baseRoute/${DestinationsStringNavType.serializeValue("propertyUuid",
      propertyUuid)}")

  @Composable
  override fun DestinationScope<NavArgs>.Content() {
    // model and windowSizeClass are both resolved from this container through require(), according
    // to the type each parameter expects.
    val dependencyContainer = buildDependencies()
    val (propertyUuid) = navArgs
    CreateConcernPage(
      model = dependencyContainer.require(),
      windowSizeClass = dependencyContainer.require(),
      destinationsNavigator = destinationsNavigator,
      propertyUuid = propertyUuid,
    )
  }

  /**
   * This throws RuntimeException when the key is absent, so NavArgs never carries a null
   * propertyUuid.
   */
  override fun argsFrom(bundle: Bundle?): NavArgs {
    val propertyUuid =
        DestinationsStringNavType.safeGet(bundle, "propertyUuid") ?:
        throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
    return NavArgs(propertyUuid = propertyUuid)
  }

  /**
   * This reads the same key from a SavedStateHandle and fails the same way when it is missing.
   */
  override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
    val propertyUuid =
        DestinationsStringNavType.get(savedStateHandle, "propertyUuid") ?:
        throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
    return NavArgs(propertyUuid = propertyUuid)
  }
}
