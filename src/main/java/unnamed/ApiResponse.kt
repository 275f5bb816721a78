/*
 * Generic wrapper pairing a success flag and message with a payload of type T.
 */
package unnamed

data class ApiResponse<T>(
    val success: Boolean,
    val message: String,
    val data: T
)
