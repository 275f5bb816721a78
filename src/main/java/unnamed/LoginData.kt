/*
 * Immutable record holding a token, integer id, name, email and a nullable portalTenantUuid.
 */
package unnamed

data class LoginData(
    val token: String,
    val id: Int,
    val name: String,
    val email: String,
    val portalTenantUuid: String?
)
