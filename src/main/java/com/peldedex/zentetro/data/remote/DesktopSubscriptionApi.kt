package com.peldedex.zentetro.data.remote

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Subscription status read through Supabase: the user is subscribed only when the server's
 * `get_my_recording_limits` answer names the `pro` plan. The RPC reads the user from the session
 * token, so [userId] only says whose status is asked for. A failed call throws, so the caller
 * keeps what it knew before; nothing here ever reports a subscription the server did not.
 */
class DesktopSubscriptionApi(private val supabase: SupabaseClient) : SubscriptionStatusSource {

    override suspend fun isUserSubscribed(userId: String): Boolean {
        val rows = supabase.postgrest.rpc(function = "get_my_recording_limits").decodeList<JsonObject>()
        // No row, a missing plan, or a null or non-string plan all give null. They read as not
        // subscribed instead of throwing.
        val plan = (rows.firstOrNull()?.get("plan") as? JsonPrimitive)?.takeIf { it.isString }?.content
        // Exact, case-sensitive match; any other plan name is not subscribed.
        return plan == PRO_PLAN
    }

    private companion object {
        const val PRO_PLAN = "pro"
    }
}
