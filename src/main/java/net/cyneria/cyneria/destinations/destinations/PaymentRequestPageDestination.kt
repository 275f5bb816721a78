/*
 * Binds the payment request page to a route whose single required path segment is propertyUuid.
 * invoke appends the serialized UUID to "payment_request_page/". Both argsFrom overloads restore
 * that value and raise a RuntimeException when it is missing. Content resolves AuthViewModel and
 * WindowWidthSizeClass from the dependency container and hands them, the UUID and the navigator to
 * PaymentRequestPage.
 */
package net.cyneria.cyneria.destinations.destinations

import android.os.Bundle

import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument

import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.navigation.DestinationDependenciesContainer
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

import net.lorrodor.cyneria.pages.PaymentRequestPage
import net.lorrodor.cyneria.viewmodels.AuthViewModel

public object PaymentRequestPageDestination : TypedDestination<PaymentRequestPageDestination.NavArgs> {
  override val baseRoute: String = "payment_request_page"

  /**
   * Because the UUID sits in the path, a route without it cannot match this destination.
   */
  override val route: String = "${baseRoute}/{propertyUuid}"

  /**
   * Example: invoke("p1") produces "payment_request_page/" plus the serialized form of "p1"; the
   * key must stay "propertyUuid" to match the placeholder.
   */
  public operator fun invoke(propertyUuid: String): Direction = Direction(route =
        baseRoute +
        "/" + DestinationsStringNavType.serializeValue("propertyUuid", propertyUuid))

  public override operator fun invoke(navArgs: NavArgs): Direction = invoke(
        propertyUuid = navArgs.propertyUuid
      )

  override val arguments: List<NamedNavArgument> = listOf(
    navArgument("propertyUuid")
    {
      // Leaving nullable and defaultValue unset makes navigation require this argument.
      this.type = DestinationsStringNavType
    }
  )

  @Composable
  override fun DestinationScope<NavArgs>.Content() {
    // The container must already hold an AuthViewModel and a WindowWidthSizeClass, because both
    // are fetched with require.
    val dependencyContainer: DestinationDependenciesContainer = buildDependencies()
    val propertyUuid = navArgs.propertyUuid
    PaymentRequestPage(
          authViewModel = dependencyContainer.require<AuthViewModel>(),
          windowSize = dependencyContainer.require<WindowWidthSizeClass>(),
          propertyUuid = propertyUuid,
          nav = destinationsNavigator
        )
  }


  public override fun argsFrom(bundle: Bundle?): NavArgs = NavArgs(
    propertyUuid =
      DestinationsStringNavType.safeGet(bundle,
        "propertyUuid")
      ?: throw kotlin.RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
  )

  /**
   * Same rule as the Bundle overload: an absent key throws rather than yielding a NavArgs without
   * a UUID.
   */
  public override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs = NavArgs(
    propertyUuid =
      DestinationsStringNavType.get(savedStateHandle, "propertyUuid")
      ?: throw kotlin.RuntimeException("'propertyUuid' argument is mandatory, but was not present!")
  )

  /**
   * The non-null field with no default forces callers to supply the UUID.
   */
  public data class NavArgs(
    public val propertyUuid: String,
  )
}
