package com.peldedex.zentetro.data.local.repository.salesaccount

import com.peldedex.zentetro.domain.model.salesaccount.SalesAccount
import database.SalesAccountQueries

// The SalesAccount table needs an organization id; an account without one is stored with an
// empty id and read back as null.

internal fun database.SalesAccount.toDomain(): SalesAccount = SalesAccount(
    id = id,
    organizationId = organizationId.ifEmpty { null },
    name = name,
    domain = domain,
    industry = industry,
    notes = notes,
    hubspotId = hubspotId,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
)

/** Writes [account] over the cached row with the same id. */
internal fun SalesAccountQueries.upsert(account: SalesAccount) {
    upsert(
        id = account.id,
        organizationId = account.organizationId.orEmpty(),
        name = account.name,
        domain = account.domain,
        industry = account.industry,
        notes = account.notes,
        hubspotId = account.hubspotId,
        updatedAt = account.updatedAt,
        deletedAt = account.deletedAt,
    )
}
