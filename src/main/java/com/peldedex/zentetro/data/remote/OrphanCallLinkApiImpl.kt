package com.peldedex.zentetro.data.remote

import com.peldedex.zentetro.domain.repository.remote.CallLinkResolution
import com.peldedex.zentetro.domain.repository.remote.OrphanCallLinkApi
import com.peldedex.zentetro.domain.repository.remote.OrphanCallLinkResult
import io.github.aakira.napier.Napier
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.from
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Supabase-backed OrphanCallLinkApi.
 *
 * - `getResolution` reads `account_resolution`, `account_id` and
 *   `organization_id` from `call_links` for a local recording.
 * - `linkToAccount` calls the `link_orphan_call_to_account` RPC.
 */
class OrphanCallLinkApiImpl(
    private val client: SupabaseClient,
) : OrphanCallLinkApi {

    override suspend fun getResolution(localRecordingId: Int): Result<CallLinkResolution?> = runCatching {
        client.from("call_links")
            .select(
                Columns.raw("account_resolution,account_id,organization_id"),
            ) {
                filter { eq("local_recording_id", localRecordingId) }
                // At most one row is read; if several rows share this local_recording_id, which
                // one is returned is not fixed by any ordering.
                limit(1)
            }
            .decodeList<CallLinkRow>()
            .firstOrNull()
            ?.toDomain()
    }.onFailure { Napier.e("OrphanCallLinkApi.getResolution failed", it) }

    override suspend fun linkToAccount(
        localRecordingId: Int,
        accountId: String,
        reason: String?,
    ): Result<OrphanCallLinkResult> = runCatching {
        // Ensure a call_links row exists for this recording before linking.
        ensureCallLinkRowExists(localRecordingId, accountId)

        val params = buildJsonObject {
            put("p_local_recording_id", JsonPrimitive(localRecordingId))
            put("p_account_id", JsonPrimitive(accountId))
            // p_reason is omitted entirely when null rather than sent as JSON null, leaving the
            // RPC's own default for that parameter in effect.
            if (reason != null) put("p_reason", JsonPrimitive(reason))
        }
        val response = client.postgrest.rpc(function = "link_orphan_call_to_account", parameters = params)
        val res = response.decodeAs<JsonObject>()
        // A missing `ok` is accepted; any value other than "true" or "1"
        // is treated as a failure.
        val ok = res["ok"]?.jsonPrimitive?.contentOrNull
        // ok is compared as text, so JSON true, the string "true" and the number 1 all pass, while
        // false, 0 or any other value throws inside runCatching and becomes a failed Result.
        if (ok != "true" && ok != null && ok != "1") {
            error("link_orphan_call_to_account returned non-ok: $res")
        }
        // A response without call_id yields an empty string rather than a failure, so callers
        // cannot treat a blank callId as proof the RPC failed.
        val resolvedCallId = res["call_id"]?.jsonPrimitive?.contentOrNull.orEmpty()
        // Fall back to the requested account id if the response has none.
        val resolvedAccountId = res["account_id"]?.jsonPrimitive?.contentOrNull ?: accountId
        OrphanCallLinkResult(
            callId = resolvedCallId,
            accountId = resolvedAccountId,
            priorResolution = res["prior_resolution"]?.jsonPrimitive?.contentOrNull,
        )
    }.onFailure { Napier.e("OrphanCallLinkApi.linkToAccount failed", it) }

    /**
     * If no `call_links` row exists for [localRecordingId], insert a
     * skeleton row owned by the current user. Does nothing when no user
     * is signed in.
     *
     * The row is inserted with `account_resolution = 'unresolved'` and
     * `resolution_confidence = 0`.
     */
    private suspend fun ensureCallLinkRowExists(localRecordingId: Int, accountId: String) {
        // 1. Check if a call_links row already exists.
        val existing = client.from("call_links")
            .select(Columns.raw("local_recording_id")) {
                filter { eq("local_recording_id", localRecordingId) }
                limit(1)
            }
            .decodeList<CallLinkExistsRow>()
        // Any existing row, whatever its resolution, is left untouched; only its presence is
        // checked, so repeated links never insert a second row from here.
        if (existing.isNotEmpty()) return

        // With no signed-in user nothing is inserted, but linkToAccount still calls the RPC
        // afterwards, so the RPC sees whatever row state already exists.
        val userId = client.auth.currentUserOrNull()?.id ?: return

        // 2. Look up organization_id from the account row.
        val orgRow = client.from("accounts")
            .select(Columns.raw("organization_id")) {
                filter { eq("id", accountId) }
                limit(1)
            }
            .decodeList<OrgIdRow>()
            .firstOrNull()
        // An unknown accountId gives no row and a null organizationId, so the skeleton row is
        // still inserted without organization_id.
        val organizationId = orgRow?.organizationId

        // 3. Insert a skeleton call_links row; organization_id is only
        //    set when the account has one.
        client.from("call_links")
            .insert(
                buildJsonObject {
                    put("recording_owner_id", JsonPrimitive(userId))
                    put("local_recording_id", JsonPrimitive(localRecordingId))
                    if (organizationId != null) {
                        put("organization_id", JsonPrimitive(organizationId))
                    }
                    put("account_resolution", JsonPrimitive("unresolved"))
                    put("resolution_confidence", JsonPrimitive(0))
                    // Evidence starts as an empty object and emails as an empty array, not null,
                    // for the unresolved skeleton.
                    put("resolution_evidence", buildJsonObject {})
                    put("participant_emails", JsonArray(emptyList()))
                },
            )
    }
}
