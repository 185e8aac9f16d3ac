/*
 * Wraps five Supabase Postgres RPCs behind UsageApi. Each call builds a JSON parameter object with
 * p_-prefixed keys, sends it through the client's postgrest plugin, and decodes the returned rows.
 * Failures never reach the caller: every method catches Exception, logs the message through one
 * shared logger, and returns an empty list, null or nothing. So a caller cannot tell a failed call
 * from an empty result. No state beyond the client and logger is kept, so the calls need no set
 * order.
 */
package com.peldedex.zentetro.data.remote

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import io.ktor.util.logging.KtorSimpleLogger
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Implementation of UsageApi using Supabase RPCs.
 */
class UsageApiImpl(
    private val supabaseClient: SupabaseClient
) : UsageApi {

    private val logger = KtorSimpleLogger("UsageApiImpl")

    override suspend fun getCounters(userId: String): List<RemoteUsageCounter> {
        return try {
            val response = supabaseClient.postgrest.rpc(
                function = "get_usage_counters",
                parameters = buildJsonObject {
                    put("p_user_id", userId)
                }
            )
            // Decodes the whole result set. An RPC returning no rows gives an empty list, which
            // matches the failure path below.
            response.decodeList<RemoteUsageCounter>()
        } catch (e: Exception) {
            logger.error("Failed to get usage counters: ${e.message}")
            emptyList()
        }
    }

    override suspend fun incrementUsage(
        userId: String,
        counterType: String,
        amount: Double
    ): IncrementResult? {
        return try {
            val response = supabaseClient.postgrest.rpc(
                function = "increment_usage",
                parameters = buildJsonObject {
                    put("p_user_id", userId)
                    put("p_counter_type", counterType)
                    put("p_amount", amount)
                }
            )
            // Keeps only the first row. Extra rows are dropped, and zero rows give null, the same
            // value returned on failure.
            response.decodeList<IncrementResult>().firstOrNull()
        } catch (e: Exception) {
            logger.error("Failed to increment usage: ${e.message}")
            null
        }
    }

    override suspend fun initializeCounters(userId: String, isPro: Boolean) {
        try {
            // The response is discarded, so success here means only that no exception was thrown.
            supabaseClient.postgrest.rpc(
                function = "initialize_usage_counters",
                parameters = buildJsonObject {
                    put("p_user_id", userId)
                    put("p_is_pro", isPro)
                }
            )
        } catch (e: Exception) {
            logger.error("Failed to initialize usage counters: ${e.message}")
        }
    }

    override suspend fun markRecordingAiPowered(userId: String, recordingId: Long) {
        try {
            supabaseClient.postgrest.rpc(
                function = "mark_recording_ai_powered",
                parameters = buildJsonObject {
                    put("p_user_id", userId)
                    put("p_recording_id", recordingId)
                }
            )
        } catch (e: Exception) {
            logger.error("Failed to mark recording as AI-powered: ${e.message}")
        }
    }

    override suspend fun getMyRecordingLimits(): RemotePlanLimits? {
        return try {
            // Unlike the other calls, no parameters are sent, so which user's limits come back is
            // decided on the server side.
            val response = supabaseClient.postgrest.rpc(
                function = "get_my_recording_limits"
            )
            response.decodeList<RemotePlanLimits>().firstOrNull()
        } catch (e: Exception) {
            logger.error("Failed to get recording limits: ${e.message}")
            null
        }
    }
}
