/*
 * Maps a navigation route with two string path arguments, a file URL and a file name, to the page
 * that shows that file. Callers build a Direction by invoking the object with both strings, and
 * invoke serializes each one into the route path. On arrival, argsFrom rebuilds NavArgs from a
 * Bundle or a SavedStateHandle. Content then destructures navArgs and passes both values, with the
 * navigator, to WorkPermitFileViewerPage. The key names used in route, arguments, argsFrom and
 * invoke must match exactly, or a lookup finds nothing and argsFrom throws.
 */
package net.cyneria.cyneria.destinations.destinations

import com.ramcosta.composedestinations.spec.Direction

object WorkPermitFileViewerPageDestination : TypedDestination<net.cyneria.cyneria.destinations.destinations.WorkPermitFileViewerPageDestination.NavArgs> {

  /**
   * The braced placeholders are filled, in this order, by the segments invoke appends after
   * baseRoute: fileUrl first, then fileName.
   */
  override val route = "work_permit_file_viewer_page/{fileUrl}/{fileName}"

  override val baseRoute = "work_permit_file_viewer_page"

  override val arguments =
      listOf(
          androidx.navigation.navArgument("fileUrl") {
            this.type = com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
          },
          androidx.navigation.navArgument("fileName") {
            this.type = com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
          }
      )

  /**
   * Content destructures this class by position, so component1 is fileUrl and component2 is
   * fileName; reordering the fields would swap them silently.
   */
  data class NavArgs(
    val fileUrl: String,
    val fileName: String,
  )

  @androidx.compose.runtime.Composable
  override fun com.ramcosta.composedestinations.scope.DestinationScope<net.cyneria.cyneria.destinations.destinations.WorkPermitFileViewerPageDestination.NavArgs>.Content() {
    val (fileUrl, fileName) = navArgs

    net.lorrodor.cyneria.pages.WorkPermitFileViewerPage(destinationsNavigator = destinationsNavigator, fileUrl = fileUrl, fileName =
        fileName)
  }

  override fun argsFrom(bundle: android.os.Bundle?): net.cyneria.cyneria.destinations.destinations.WorkPermitFileViewerPageDestination.NavArgs {
    // Neither argument has a default: if safeGet yields null for either key, a RuntimeException
    // naming that key is thrown instead of building NavArgs.
    return NavArgs(fileUrl =
        com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType.safeGet(bundle, "fileUrl") ?: throw RuntimeException(
        "'fileUrl' argument is mandatory, but was not present!"), fileName =
    com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType.safeGet(bundle, "fileName") ?: throw RuntimeException(
        "'fileName' argument is mandatory, but was not present!"))
  }

  /**
   * Same mandatory-argument rule as the Bundle overload, but reads the values through
   * SavedStateHandle.
   */
  override fun argsFrom(savedStateHandle: androidx.lifecycle.SavedStateHandle): net.cyneria.cyneria.destinations.destinations.WorkPermitFileViewerPageDestination.NavArgs {
    return NavArgs(fileUrl =
        com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType.get(savedStateHandle, "fileUrl") ?: throw RuntimeException(
        "'fileUrl' argument is mandatory, but was not present!"), fileName =
    com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType.get(savedStateHandle, "fileName") ?: throw RuntimeException(
        "'fileName' argument is mandatory, but was not present!"))
  }

  operator fun invoke(
    fileUrl: String,
    fileName: String,
  ): com.ramcosta.composedestinations.spec.Direction {
    // Produces work_permit_file_viewer_page/<a>/<b>, where a and b are the serializeValue output
    // for fileUrl and fileName rather than the raw strings, so the segments line up with the two
    // placeholders.
    return Direction(route = "work_permit_file_viewer_page/" +
        "${com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType.serializeValue("fileUrl", fileUrl)}/" +
        "${com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType.serializeValue("fileName", fileName)}")
  }

  /**
   * Delegates to the two-string invoke, so both ways of building a Direction yield the same route.
   */
  override operator fun invoke(navArgs: net.cyneria.cyneria.destinations.destinations.WorkPermitFileViewerPageDestination.NavArgs): com.ramcosta.composedestinations.spec.Direction {
    return with(navArgs) {
      invoke(fileUrl = fileUrl, fileName = fileName)
    }
  }
}
