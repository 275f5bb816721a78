/*
 * Defines the navigation destination for ConcernPage, which is keyed by a property UUID and an
 * owner UUID carried as two path segments. Callers build a Direction with invoke, and navigation
 * matches it against route using the arguments list. The argsFrom overloads turn a Bundle or
 * SavedStateHandle back into NavArgs, which Content unpacks to render ConcernPage with
 * dependencies from the container. The names propertyUuid and ownerUuid must be spelled the same
 * in route, arguments, invoke and both argsFrom overloads.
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
import net.lorrodor.cyneria.pages.ConcernPage

public object ConcernPageDestination : TypedDestination<ConcernPageDestination.NavArgs> {
  public data class NavArgs(
    public val propertyUuid: String,
    public val ownerUuid: String,
  )

  override val baseRoute: String = "concern_page"

  /**
   * The placeholders are positional, so invoke must emit the property value first and the owner
   * value second.
   */
  override val route: String = "$baseRoute/{propertyUuid}/{ownerUuid}"

  override val arguments: List<NamedNavArgument>
    get() = listOf(
      navArgument("propertyUuid") {
        type = DestinationsStringNavType
      },
    navArgument("ownerUuid") {
        type = DestinationsStringNavType
      },
  )

  public override operator fun invoke(navArgs: NavArgs): Direction = invoke(
      propertyUuid = navArgs.propertyUuid, 
      ownerUuid = navArgs.ownerUuid, 
  )

  /**
   * Each value passes through serializeValue before it goes into its segment, so invoke("p1",
   * "o1") yields "concern_page/p1/o1", which matches route segment for segment.
   */
  @JvmOverloads
  public operator fun invoke(
    propertyUuid: String,
    ownerUuid: String,
  ): Direction = Direction("$baseRoute/${DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)}/${DestinationsStringNavType.serializeValue("ownerUuid", ownerUuid)}")

  @Composable
  override fun DestinationScope<NavArgs>.Content() {
    val dependencyContainer = buildDependencies()
    // Destructuring follows the order in which NavArgs declares its fields, so reordering those
    // fields would silently swap the two values here.
    val (propertyUuid, ownerUuid) = navArgs
    ConcernPage(
      model = dependencyContainer.require(),
      windowSizeClass = dependencyContainer.require(),
      destinationsNavigator = destinationsNavigator,
      propertyid = propertyUuid,
      ownerUuid = ownerUuid,
    )
  }

  /**
   * A missing key throws RuntimeException, so the result never holds a null field.
   */
  override fun argsFrom(bundle: Bundle?): NavArgs {
    val propertyUuid =
        DestinationsStringNavType.safeGet(bundle, "propertyUuid") ?:
        throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
    val ownerUuid =
        DestinationsStringNavType.safeGet(bundle, "ownerUuid") ?:
        throw RuntimeException("'ownerUuid' argument is mandatory, but was not present!")
    return NavArgs(
      propertyUuid = propertyUuid,
      ownerUuid = ownerUuid,
    )
  }

  /**
   * This has the same contract as the Bundle overload but reads from a SavedStateHandle.
   */
  override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
    val propertyUuid =
        DestinationsStringNavType.get(savedStateHandle, "propertyUuid") ?:
        throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
    val ownerUuid =
        DestinationsStringNavType.get(savedStateHandle, "ownerUuid") ?:
        throw RuntimeException("'ownerUuid' argument is mandatory, but was not present!")
    return NavArgs(
      propertyUuid = propertyUuid,
      ownerUuid = ownerUuid,
    )
  }
}
