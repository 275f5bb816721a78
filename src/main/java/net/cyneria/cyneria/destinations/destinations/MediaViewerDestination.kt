/*
 * Maps the media viewer screen to the route "media_viewer" with two optional query arguments,
 * title and url. The invoke overloads serialize values onto the base route to build a Direction.
 * The argsFrom overloads read the same keys back from a Bundle or a SavedStateHandle, and Content
 * passes them to MediaViewer. The names "title" and "url" must be spelled the same in the route
 * pattern, the arguments list, invoke and argsFrom, or values go missing.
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

import net.lorrodor.cyneria.pages.MediaViewer

public object MediaViewerDestination : TypedDestination<MediaViewerDestination.NavArgs> {
  override val baseRoute: String = "media_viewer"

  /**
   * Query-style placeholders after "?" let a route omit either argument, and the names in braces
   * are the keys that argsFrom reads.
   */
  override val route: String = "${baseRoute}?title={title}&url={url}"

  /**
   * The title default matches the navArgument default and the NavArgs default, so every path
   * yields "Media Viewer" when no title is given; for example, invoke(url = "x") still writes a
   * title segment carrying "Media Viewer".
   */
  public operator fun invoke(
    title: String? = "Media Viewer",
    url: String? = null,
  ): Direction = Direction(route =
        baseRoute +
        "?title=" + DestinationsStringNavType.serializeValue("title", title) +
        "&url=" + DestinationsStringNavType.serializeValue("url", url))

  public override operator fun invoke(navArgs: NavArgs): Direction = invoke(
        title = navArgs.title,
        url = navArgs.url
      )

  override val arguments: List<NamedNavArgument> = listOf(
    navArgument("title")
    {
      this.type = DestinationsStringNavType
      this.nullable = true
      // Used when the route carries no title.
      defaultValue = "Media Viewer"
    },
    navArgument("url")
    {
      this.type = DestinationsStringNavType
      this.nullable = true
      defaultValue = null
    }
  )

  @Composable
  override fun DestinationScope<NavArgs>.Content() {
    val title = navArgs.title
    val url = navArgs.url
    MediaViewer(
          title = title,
          url = url
        )
  }


  /**
   * Neither read throws, so a missing key leaves that field null.
   */
  public override fun argsFrom(bundle: Bundle?): NavArgs = NavArgs(
    title = DestinationsStringNavType.safeGet(bundle, "title"),
    url = DestinationsStringNavType.safeGet(bundle, "url")
  )

  public override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs = NavArgs(
    title = DestinationsStringNavType.get(savedStateHandle, "title"),
    url = DestinationsStringNavType.get(savedStateHandle, "url")
  )

  public data class NavArgs(
    public val title: String? = "Media Viewer",
    public val url: String? = null,
  )
}
