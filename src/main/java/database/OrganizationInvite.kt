package database

/**
 * An invitation for an email address to join an [Organization].
 */
data class OrganizationInvite(
    val id: String,
    val organizationId: String,
    val organizationName: String,
    val email: String,
    val code: String,
    val expiresAt: Long,
    val status: String,
)
