/*
 * Immutable value for one organization membership; user id, email and join time may be absent.
 */
package database

public data class OrganizationMember(
  public val id: String,
  public val organizationId: String,
  public val userId: String?,
  public val email: String?,
  public val role: String,
  public val status: String,
  public val joinedAt: Long?,
)
