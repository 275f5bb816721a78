package net.lorrodor.cyneria.utils

import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.spec.Direction
import net.cyneria.cyneria.destinations.destinations.HomePageDestination

/**
 * Navigates to [direction] after popping the backstack back to HomePageDestination
 * (which itself stays on the stack), launching the target as single-top.
 */
fun DestinationsNavigator.navigateFromHome(direction: Direction) {
    navigate(direction) {
        popUpTo(HomePageDestination.route) {
            inclusive = false
        }
        // Avoids stacking a second copy when the target is already on top.
        launchSingleTop = true
    }
}

/**
 * Pops the current page off the backstack when there's somewhere to go back to.
 * Falls back to navigating to [fallback] when nothing could be popped.
 */
fun DestinationsNavigator.goBack(fallback: Direction) {
    // popBackStack returns false when nothing was popped, so back never silently does nothing.
    if (!popBackStack()) {
        navigate(fallback)
    }
}
