/*
 * Immutable sales account row; domain, industry, notes, hubspotId and deletedAt may be null.
 */
package database

data class SalesAccount(
    val id: String,
    val organizationId: String,
    val name: String,
    val domain: String?,
    val industry: String?,
    val notes: String?,
    val hubspotId: String?,
    val updatedAt: Long,
    val deletedAt: Long?,
)
