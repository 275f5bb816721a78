package net.lorrodor.cyneria.offline

import java.io.IOException

/**
 * Thrown when a request can't be served offline: a write, or a read with no saved copy.
 */
class OfflineException(message: String) : IOException(message)
