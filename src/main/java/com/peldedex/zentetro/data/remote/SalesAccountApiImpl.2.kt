package com.peldedex.zentetro.data.remote

import com.peldedex.zentetro.domain.model.salesaccount.SalesAccount
import com.peldedex.zentetro.domain.model.salesaccount.SalesAccountDraft
import com.peldedex.zentetro.domain.repository.remote.SalesAccountApi
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import kotlin.time.Clock

class SalesAccountApiImpl(
    supabase: SupabaseClient,
) : SalesAccountApi {

    private val table = supabase.postgrest["accounts"]

    override suspend fun listMine(): List<SalesAccount> =
        table.select(columns = ACCOUNT_COLUMNS) {
            // Archived accounts are left out.
            filter { filter("archived_at", FilterOperator.IS, "null") }
            // Rows come back sorted by name, ascending.
            order(column = "name", order = Order.ASCENDING)
        }.decodeList<AccountRow>().map { it.toDomain() }

    override suspend fun getById(accountId: String): SalesAccount? =
        table.select(columns = ACCOUNT_COLUMNS) {
            filter { eq(column = "id", value = accountId) }
            // At most one row is fetched; firstOrNull turns an unknown id into null rather than an
            // error.
            limit(count = 1)
        }.decodeList<AccountRow>().firstOrNull()?.toDomain()

    override suspend fun create(
        organizationId: String?,
        createdByUserId: String,
        draft: SalesAccountDraft,
    ): SalesAccount =
        table.insert(
            AccountCreateRequest(
                organizationId = organizationId,
                createdByUserId = createdByUserId,
                name = draft.name.trim(),
                domain = draft.domain.cleanNullable(),
                industry = draft.industry.cleanNullable(),
                description = draft.notes.cleanNullable(),
                hubspotCompanyId = draft.hubspotId.cleanNullable(),
            )
        ) {
            // Requesting columns after the insert makes the server send back the stored row, which
            // decodeSingle then maps; without it there would be no row to decode.
            select(columns = ACCOUNT_COLUMNS)
        }.decodeSingle<AccountRow>().toDomain()

    override suspend fun update(accountId: String, draft: SalesAccountDraft): SalesAccount =
        table.update(
            {
                set("name", draft.name.trim())
                set("domain", draft.domain.cleanNullable())
                set("industry", draft.industry.cleanNullable())
                set("description", draft.notes.cleanNullable())
                set("hubspot_company_id", draft.hubspotId.cleanNullable())
            }
        ) {
            // The id filter limits the write to one account, and the select returns its updated
            // values.
            filter { eq(column = "id", value = accountId) }
            select(columns = ACCOUNT_COLUMNS)
        }.decodeSingle<AccountRow>().toDomain()

    // Soft delete: the row is kept and only stamped with archived_at.
    override suspend fun delete(accountId: String) {
        // Clock.System.now().toString() gives an ISO-8601 instant string for the timestamp column.
        val nowIso = Clock.System.now().toString()
        table.update(
            {
                set("archived_at", nowIso)
            }
        ) {
            // No columns are requested, so nothing is returned, and an id that matches no row
            // changes nothing.
            filter { eq(column = "id", value = accountId) }
        }
    }

    private companion object {
        /**
         * Every read and returning write uses this one list, so each decoded AccountRow gets the
         * same fields.
         */
        val ACCOUNT_COLUMNS =
            Columns.raw("id,organization_id,name,domain,industry,description,hubspot_company_id,updated_at,archived_at")
    }
}
