/*
 * Defines the navigation destination for a PDF/image viewer page that takes two required string
 * arguments, url and title. invoke turns them into a Direction by adding each serialized value to
 * baseRoute as a path segment, in the same order as the {url}/{title} placeholders in route. Both
 * argsFrom overloads read the values back by those same key names, and Content hands them to
 * PdfImageViewerPage along with the navigator. The keys "url" and "title" must match across route,
 * arguments, argsFrom and invoke, or argsFrom will throw.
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
import net.lorrodor.cyneria.pages.PdfImageViewerPage

object PdfImageViewerPageDestination : TypedDestination<PdfImageViewerPageDestination.NavArgs> {

    data class NavArgs(
        val url: String,
        val title: String
    )

    override val baseRoute = "pdf_image_viewer_page"

    override val route = "$baseRoute/{url}/{title}"

    /**
     * The bundle itself may be null; if either value is absent, construction stops with a
     * RuntimeException instead of using a default.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            url = DestinationsStringNavType.safeGet(bundle, "url")
                ?: throw RuntimeException("'url' argument is mandatory, but was not present!"),
            title = DestinationsStringNavType.safeGet(bundle, "title")
                ?: throw RuntimeException("'title' argument is mandatory, but was not present!"),
        )
    }

    /**
     * Same keys and failure rule as the Bundle overload, but reads from the SavedStateHandle held
     * by the back stack entry.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            url = DestinationsStringNavType.get(savedStateHandle, "url")
                ?: throw RuntimeException("'url' argument is mandatory, but was not present!"),
            title = DestinationsStringNavType.get(savedStateHandle, "title")
                ?: throw RuntimeException("'title' argument is mandatory, but was not present!"),
        )
    }

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("url") { type = DestinationsStringNavType },
            navArgument("title") { type = DestinationsStringNavType },
        )

    override operator fun invoke(navArgs: NavArgs): Direction =
        invoke(
            url = navArgs.url,
            title = navArgs.title
        )

    /**
     * The segment order must follow route: for url U and title T the result is
     * "pdf_image_viewer_page/" then serialized U, "/", then serialized T.
     */
    operator fun invoke(
        url: String,
        title: String
    ): Direction = Direction(
        baseRoute + "/" +
                DestinationsStringNavType.serializeValue("url", url) + "/" +
                DestinationsStringNavType.serializeValue("title", title)
    )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        // Destructuring is positional and follows the NavArgs declaration order, so swapping the
        // two fields in NavArgs would silently swap url and title here.
        val (url, title) = navArgs
        PdfImageViewerPage(
            url, title, destinationsNavigator
        )
    }
}
