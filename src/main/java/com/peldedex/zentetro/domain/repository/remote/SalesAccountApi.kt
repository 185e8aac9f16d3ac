/*
 * Declares create, read, update and delete calls for sales accounts: getById may return null, and
 * create and update take a SalesAccountDraft and return the resulting account.
 */
package com.peldedex.zentetro.domain.repository.remote

import com.peldedex.zentetro.domain.model.salesaccount.SalesAccount
import com.peldedex.zentetro.domain.model.salesaccount.SalesAccountDraft

interface SalesAccountApi {

    suspend fun listMine(): List<SalesAccount>

    suspend fun getById(accountId: String): SalesAccount?

    suspend fun create(
        organizationId: String?,
        createdByUserId: String,
        draft: SalesAccountDraft,
    ): SalesAccount

    suspend fun update(accountId: String, draft: SalesAccountDraft): SalesAccount

    suspend fun delete(accountId: String)
}
