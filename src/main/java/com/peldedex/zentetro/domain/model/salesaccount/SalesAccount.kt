package com.peldedex.zentetro.domain.model.salesaccount

/**
 * A curated account as the UI/domain consume it. [organizationId] may be carried along but is
 * never a user choice.
 */
data class SalesAccount(
    val id: String,
    val organizationId: String?,
    val name: String,
    val domain: String?,
    val industry: String?,
    val notes: String?,
    val hubspotId: String?,
    val updatedAt: Long,
    val deletedAt: Long?,
)
