package com.peldedex.zentetro.domain.model.salesaccount

/**
 * The free-text account fields for a merge-or-add. Has no `organization_id` (see [SalesAccount]).
 */
data class SalesAccountDraft(
    val name: String,
    val domain: String?,
    val industry: String?,
    val notes: String?,
    val hubspotId: String?,
)
