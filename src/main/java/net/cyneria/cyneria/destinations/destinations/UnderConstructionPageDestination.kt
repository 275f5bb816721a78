/*
 * Defines a destination with no arguments for a placeholder page, whose route is just its base
 * route.
 */
package net.cyneria.cyneria.destinations.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import kotlin.Unit
import net.lorrodor.cyneria.pages.UnderConstructionPage

public object UnderConstructionPageDestination : DirectionDestination {
  public override val baseRoute: String = "under_construction_page"

  public override val route: String = baseRoute

  /**
   * The object is itself a Direction, so invoke returns it unchanged and nothing needs
   * serializing.
   */
  public operator fun invoke(): Direction = this

  @Composable
  public override fun DestinationScope<Unit>.Content(): Unit {
      UnderConstructionPage(
          navigator = destinationsNavigator,
      )
  }
}
