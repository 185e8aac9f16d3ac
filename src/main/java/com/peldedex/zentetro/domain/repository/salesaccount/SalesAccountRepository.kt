/*
 * Declares sales account access: one Flow observes an organization's accounts, and suspend calls
 * refresh, read, save or delete them, reporting failure through Result except getById.
 */
package com.peldedex.zentetro.domain.repository.salesaccount

import com.peldedex.zentetro.domain.model.salesaccount.SalesAccount
import com.peldedex.zentetro.domain.model.salesaccount.SalesAccountDraft
import kotlinx.coroutines.flow.Flow

interface SalesAccountRepository {

    fun observeByOrganization(organizationId: String?): Flow<List<SalesAccount>>

    suspend fun refresh(organizationId: String?): Result<List<SalesAccount>>

    suspend fun getById(accountId: String): SalesAccount?

    suspend fun refreshById(accountId: String): Result<SalesAccount>

    /**
     * Both organizationId and accountId may be null, and the Result carries the saved
     * SalesAccount.
     */
    suspend fun save(
        organizationId: String?,
        accountId: String?,
        draft: SalesAccountDraft,
    ): Result<SalesAccount>

    suspend fun delete(accountId: String): Result<Unit>
}
