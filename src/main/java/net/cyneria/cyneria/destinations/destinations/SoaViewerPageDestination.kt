/*
 * Turns the SOA viewer screen into a navigation destination whose route carries two path
 * arguments, a property UUID string and an SOACyneria value. Callers get a Direction from invoke,
 * which serializes both values into the route. On arrival, argsFrom rebuilds NavArgs from a Bundle
 * or a SavedStateHandle using the nav types declared in arguments. Content then unpacks NavArgs
 * and renders SoaViewerPage. Route placeholders, argument keys and nav types must stay in step,
 * because each side looks values up by the same names.
 */
package net.cyneria.cyneria.destinations.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import net.cyneria.cyneria.destinations.navtype.sOACyneriaNavType
import net.lorrodor.cyneria.dataclasses.SOACyneria
import net.lorrodor.cyneria.pages.SoaViewerPage

public object SoaViewerPageDestination : TypedDestination<SoaViewerPageDestination.NavArgs> {
  public override val baseRoute: String = "soa_viewer_page"

  /**
   * Placeholder names must match the keys used in arguments and in both argsFrom methods.
   */
  public override val route: String = "$baseRoute/{propertyUuid}/{soa}"

  /**
   * Both arguments are mandatory, so a missing key throws a RuntimeException instead of producing
   * partial NavArgs.
   */
  public override fun argsFrom(bundle: Bundle?): NavArgs {
      val propertyUuid =
          DestinationsStringNavType.safeGet(bundle,"propertyUuid")
          ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
      val soa =sOACyneriaNavType.safeGet(bundle, "soa") ?:
          throw RuntimeException("'soa' argument is mandatory, but was not present!")

      return NavArgs(
          propertyUuid= propertyUuid,
          soa= soa
      )
  }

  public override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
      val propertyUuid =
          DestinationsStringNavType.get(savedStateHandle,"propertyUuid")
          ?: throw RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
      val soa =sOACyneriaNavType.get(savedStateHandle, "soa") ?:
          throw RuntimeException("'soa' argument is mandatory, but was not present!")

      return NavArgs(
          propertyUuid= propertyUuid,
          soa= soa
      )
  }

  public override fun invoke(navArgs: NavArgs): Direction = with(navArgs) {
      invoke(propertyUuid, soa)
  }

  /**
   * Each segment goes through its nav type's serializeValue so that safeGet or get can read it
   * back on the receiving side.
   */
  public operator fun invoke(propertyUuid: String, soa: SOACyneria): Direction = Direction(
      route =
      "$baseRoute/${DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid)}/${sOACyneriaNavType.serializeValue(soa)}"
  )

  public override val arguments: List<NamedNavArgument>
      get() = listOf(
          navArgument("propertyUuid") {
              type = DestinationsStringNavType
          },
          navArgument("soa") {
              type = sOACyneriaNavType
          }
      )

  @Composable
  public override fun DestinationScope<NavArgs>.Content(): Unit {
      // Destructuring follows the NavArgs property order: propertyUuid first, then soa.
      val (propertyUuid, soa) = navArgs
      SoaViewerPage(
          nav = destinationsNavigator,
          propertyUuid = propertyUuid,
          soa = soa,
      )
  }

  public data class NavArgs(
    public val propertyUuid: String,
    public val soa: SOACyneria,
  )}
