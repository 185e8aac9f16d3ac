/*
 * Keeps a local SQLDelight cache of sales accounts in step with a remote API. Reads come from the
 * local database, either as a flow or as a single lookup. Refresh, save and delete call the API
 * first and then write the result into the cache, so flow observers see the change. Each of these
 * writes returns a Result and logs failures instead of throwing.
 */
package com.peldedex.zentetro.data.local.repository.salesaccount

import app.cash.sqldelight.coroutines.asFlow

import com.peldedex.zentetro.data.utils.mapToList
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.salesaccount.SalesAccount
import com.peldedex.zentetro.domain.model.salesaccount.SalesAccountDraft
import com.peldedex.zentetro.domain.repository.remote.SalesAccountApi
import com.peldedex.zentetro.domain.repository.salesaccount.SalesAccountRepository

import database.SalesAccountQueries

import io.github.aakira.napier.Napier

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class SalesAccountRepositoryImpl(
    private val database: ZenteTroDatabase,
    private val api: SalesAccountApi,
    private val getCurrentUserId: suspend () -> String?
) : SalesAccountRepository {

    /**
     * The getter fetches the queries from the database on each access rather than storing them.
     */
    private val queries: SalesAccountQueries
        get() = database.salesAccountQueries

    /**
     * A null organization id observes every cached account. Otherwise only that organization's
     * rows are observed. The query re-emits whenever its table changes.
     */
    override fun observeByOrganization(organizationId: String?): Flow<List<SalesAccount>> =
        (if (organizationId == null) {
            queries.selectAll()
        } else {
            queries.selectByOrg(organizationId)
        })
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { rows -> rows.map { it.toDomain() } }

    override suspend fun refresh(organizationId: String?): Result<List<SalesAccount>> =
        runCatching {
            // Accounts with a non-null deletedAt are dropped before caching.
            val fetched = api.listMine().filter { it.deletedAt == null }
            withContext(Dispatchers.Default) {
                // Clearing and refilling inside one transaction keeps observers from seeing an
                // empty table in between. Cached rows absent from the API response are removed.
                queries.transaction {
                    queries.deleteAll()
                    fetched.forEach { queries.upsert(it) }
                }
            }
            fetched
        }.onFailure { Napier.e("SalesAccountRepository.refresh failed", it) }

    override suspend fun getById(accountId: String): SalesAccount? =
        withContext(Dispatchers.Default) {
            queries.selectById(accountId).executeAsOneOrNull()?.toDomain()
        }

    override suspend fun refreshById(accountId: String): Result<SalesAccount> = runCatching {
        // A missing remote account becomes a NoSuchElementException, so the Result fails and the
        // cache is untouched.
        val fetched = api.getById(accountId) ?: throw NoSuchElementException(
            "Sales account not found: $accountId"
        )
        queries.upsert(fetched)
        fetched
    }.onFailure { Napier.e("SalesAccountRepository.refreshById failed", it) }

    override suspend fun save(
        organizationId: String?,
        accountId: String?,
        draft: SalesAccountDraft
    ): Result<SalesAccount> = runCatching {
        // A null accountId means create, which needs the signed-in user id. Without that id,
        // error() fails the Result before any API call.
        val saved = if (accountId == null) {
            val userId = getCurrentUserId()
                ?: error("Signed-in user id is required to create an account")
            api.create(organizationId, userId, draft)
        } else {
            api.update(accountId, draft)
        }
        queries.upsert(saved)
        saved
    }.onFailure { Napier.e("SalesAccountRepository.save failed", it) }

    /**
     * The remote delete runs first, so if it throws, the local row stays.
     */
    override suspend fun delete(accountId: String): Result<Unit> = runCatching {
        api.delete(accountId)
        withContext(Dispatchers.Default) {
            queries.deleteById(accountId)
        }
        Unit
    }.onFailure { Napier.e("SalesAccountRepository.delete failed", it) }
}
