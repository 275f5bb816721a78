/*
 * Draws the grid cell for the unit at a given index as a UnitsCard; a tap sends the navigator to
 * that unit's info page, built from the user state and property uuid held by the class.
 */
package net.lorrodor.cyneria.pages

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import net.cyneria.cyneria.destinations.destinations.UnitInfoPageDestination
import net.lorrodor.cyneria.dataclasses.Unit
import net.lorrodor.cyneria.dataclasses.User

/** Grid item showing a unit card; pressing it opens the unit's info page */
internal class UnitPageTabletViewUnitItem(
    private val units: SnapshotStateList<Unit>,
    private val nav: DestinationsNavigator,
    private val userState: State<User?>,
    private val propertyUuid: String
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val unit = units[index]
        // The click lambda is remembered against navigator, user state, index and property uuid,
        // so it is rebuilt only when one of them changes.
        UnitsCard(
            unit = unit,
            onClick = remember(nav, userState, index, propertyUuid) { { navigateToUnitInfo(index) } }
        )
    }

    fun navigateToUnitInfo(index: Int) {
        // Any role_id other than "7", or a null user, yields "tenant"; a missing owner_uuid
        // becomes an empty string.
        nav.navigate(
            UnitInfoPageDestination(
                if (userState.value?.role_id == "7") "owner" else "tenant",
                propertyUuid,
                userState.value?.owner_uuid ?: "",
                units[index].unit_uuid
            )
        )
    }
}
