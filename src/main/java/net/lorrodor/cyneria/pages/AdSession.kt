package net.lorrodor.cyneria.pages

/**
 * In-memory flag recording whether the popup has already been shown.
 *
 * This is a process-lifetime variable, not persisted; a relaunch resets it.
 */
private object AdSession {
    var popupShown: Boolean = false
}
