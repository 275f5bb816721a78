/*
 * Routes to a bulletin detail screen, carrying its id, title and description as required path
 * segments and an attachment and event time as optional query parameters. Both invoke overloads
 * produce the same route string. Navigation matches it against route, argsFrom rebuilds NavArgs
 * from a Bundle or SavedStateHandle, and Content unpacks those args and passes them to
 * BulletinContentPage with an injected window size. The names in route, arguments, both argsFrom
 * methods and NavArgs must stay in step, since each value is looked up by its string key.
 */
package net.cyneria.cyneria.destinations.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.ramcosta.composedestinations.navargs.primitives.DestinationsIntNavType
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import net.lorrodor.cyneria.pages.BulletinContentPage

object BulletinContentPageDestination : TypedDestination<BulletinContentPageDestination.NavArgs> {
    override val baseRoute: String = "bulletin_content_page"

    /**
     * Required values sit in the path segments; the two values after '?' are the ones declared
     * nullable in arguments below.
     */
    override val route: String = "$baseRoute/{bulletinId}/{title}/{description}?attachment={attachment}&eventAt={eventAt}"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("bulletinId") {
                type = DestinationsIntNavType
            },
            navArgument("title") {
                type = DestinationsStringNavType
            },
            navArgument("description") {
                type = DestinationsStringNavType
            },
            navArgument("attachment") {
                type = DestinationsStringNavType
                // This lets attachment be null, and argsFrom passes a missing attachment through
                // as null instead of throwing.
                nullable = true
            },
            navArgument("eventAt") {
                type = DestinationsStringNavType
                nullable = true
            },
        )

    override fun invoke(navArgs: NavArgs): Direction {
        return invoke(
            bulletinId = navArgs.bulletinId,
            title = navArgs.title,
            description = navArgs.description,
            attachment = navArgs.attachment,
            eventAt = navArgs.eventAt
        )
    }

    /**
     * Example: bulletinId 7, title "Hi", description "Body", attachment "a.pdf" and eventAt "x"
     * give "bulletin_content_page/7/Hi/Body?attachment=a.pdf&eventAt=x". String values go through
     * the nav type's serializer, so characters such as '/' in a title are encoded rather than
     * starting a new segment.
     */
    operator fun invoke(
        bulletinId: Int,
        title: String,
        description: String,
        attachment: String?,
        eventAt: String?,
    ): Direction = Direction(
        "$baseRoute/${DestinationsIntNavType.serializeValue(bulletinId)}/${DestinationsStringNavType.serializeValue("title",
                    title)}/${DestinationsStringNavType.serializeValue("description", description)}?attachment=${DestinationsStringNavType.serializeValue("attachment",
                    attachment)}&eventAt=${DestinationsStringNavType.serializeValue("eventAt", eventAt)}"
    )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        val dependencyContainer = buildDependencies()
        // Destructuring follows the NavArgs declaration order, and title and description are both
        // String, so reordering the class fields would silently swap them here.
        val (bulletinId, title, description, attachment, eventAt) = navArgs
        BulletinContentPage(
            nav = destinationsNavigator,
            windowSize = dependencyContainer.require(),
            bulletinId = bulletinId,
            title = title,
            description = description,
            attachment = attachment,
            eventAt = eventAt,
        )
    }

    /**
     * Each mandatory key throws a RuntimeException when absent, while attachment and eventAt fall
     * back to null.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs = NavArgs(
        bulletinId = DestinationsIntNavType.safeGet(bundle, "bulletinId")
            ?: throw RuntimeException("'bulletinId' argument is mandatory, but was not present!"),
        title = DestinationsStringNavType.safeGet(bundle, "title")
            ?: throw RuntimeException("'title' argument is mandatory, but was not present!"),
        description = DestinationsStringNavType.safeGet(bundle, "description")
            ?: throw RuntimeException("'description' argument is mandatory, but was not present!"),
        attachment = DestinationsStringNavType.safeGet(bundle, "attachment"),
        eventAt = DestinationsStringNavType.safeGet(bundle, "eventAt"),
    )

    /**
     * Mirrors the Bundle version for arguments read through a SavedStateHandle, with the same
     * split between mandatory and optional keys.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs = NavArgs(
        bulletinId = DestinationsIntNavType.get(savedStateHandle, "bulletinId")
            ?: throw RuntimeException("'bulletinId' argument is mandatory, but was not present!"),
        title = DestinationsStringNavType.get(savedStateHandle, "title")
            ?: throw RuntimeException("'title' argument is mandatory, but was not present!"),
        description = DestinationsStringNavType.get(savedStateHandle, "description")
            ?: throw RuntimeException("'description' argument is mandatory, but was not present!"),
        attachment = DestinationsStringNavType.get(savedStateHandle, "attachment"),
        eventAt = DestinationsStringNavType.get(savedStateHandle, "eventAt"),
    )

    /**
     * The field order is relied on by the destructuring in Content and matches the parameter order
     * of invoke.
     */
    data class NavArgs(
        val bulletinId: Int,
        val title: String,
        val description: String,
        val attachment: String?,
        val eventAt: String?,
    )
}
