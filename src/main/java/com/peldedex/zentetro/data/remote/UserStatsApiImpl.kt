package com.peldedex.zentetro.data.remote

import com.aallam.openai.api.core.Usage
import com.peldedex.zentetro.domain.model.user.UserRestorableSettings
import com.peldedex.zentetro.domain.model.user.UserStats
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Every method is a suspend call scoped to one user through the user_id column, either on the
 * user_stats table or as the p_user_id argument of a database function.
 */
class UserStatsApiImpl(
    private val supabaseClient: SupabaseClient
) : UserStatsApi {

    /**
     * Built once per instance, and then shared by the table reads and updates below, while the
     * counter methods call database functions through postgrest.rpc instead.
     */
    private val table = supabaseClient.postgrest["user_stats"]

    /**
     * Selects every column and returns null when no row has this user_id, for example before
     * createInitialUserStats has run.
     */
    override suspend fun getUserStats(userId: String): UserStats? {
        return table.select(Columns.ALL) {
            filter { eq("user_id", userId) }
        }.decodeSingleOrNull<UserStats>()
    }

    /**
     * Reads only the columns that UserRestorableSettings maps. The returned object carries just
     * the preference and streak fields, not the counters or model data.
     */
    override suspend fun getRestorableSettings(userId: String): UserRestorableSettings? {
        val cols = Columns.list(
            "speaker_detection_enabled",
            "multilingual_translation_enabled",
            "auto_delete_audio",
            "current_streak",
            "longest_streak",
            "last_app_open_timestamp"
        )

        return table.select(cols) {
            filter { eq("user_id", userId) }
        }.decodeSingleOrNull<UserRestorableSettings>()
    }

    override suspend fun fetchModelId(userId: String): String? {
        // The raw column string embeds the related openai_gpt_models row through PostgREST
        // resource embedding, so the model_id of the linked model comes back nested under the user
        // row.
        val result = table.select(
            Columns.raw("user_id,\nmodel_id,\nopenai_gpt_models(model_id)")
        ) {
            filter { eq("user_id", userId) }
        }.decodeSingleOrNull<UserStats>()

        // Gives null either when the user has no row or when no linked model row was returned.
        return result?.openaiGptModels?.modelId
    }

    override suspend fun incrementRecordingsCount(userId: String) {
        // The change is made by the database function, so this method reads nothing and sends only
        // the user id.
        supabaseClient.postgrest.rpc("increment_user_recordings_count", buildJsonObject {
            put("p_user_id", userId)
        })
    }

    override suspend fun decrementRecordingsCount(userId: String) {
        supabaseClient.postgrest.rpc("decrement_user_recordings_count", buildJsonObject {
            put("p_user_id", userId)
        })
    }

    /**
     * Passes the three Usage counts as separate function arguments, and the addition happens in
     * the database function rather than here.
     */
    override suspend fun updateTokensConsumed(userId: String, tokens: Usage) {
        supabaseClient.postgrest.rpc("increment_user_token_consumption", buildJsonObject {
            put("p_user_id", userId)
            put("p_prompt_tokens", tokens.promptTokens)
            put("p_completion_tokens", tokens.completionTokens)
            put("p_total_tokens", tokens.totalTokens)
        })
    }

    /**
     * @param productId null clears the stored product id
     */
    override suspend fun updateProductId(userId: String, productId: String?) {
        table.update({
            set("product_id", productId)
        }) {
            filter { eq("user_id", userId) }
        }
    }

    override suspend fun updateRecordingsCount(userId: String, count: Int) {
        // Writes an absolute value, unlike the two rpc counter methods above, which only pass the
        // user id.
        table.update({
            set("recordings_count", count)
        }) {
            filter { eq("user_id", userId) }
        }
    }

    /**
     * The starting row has zero recordings and tokens, no product id and a model id of 1L.
     */
    override suspend fun createInitialUserStats(userId: String, userAppPreference: String?) {
        val initialStats = UserStats(
            recordingsCount = 0,
            userId = userId,
            modelId = 1L,
            totalTokens = 0,
            productId = null,
            userAppPreference = userAppPreference
        )

        // Existing rows for this user are left untouched
        table.upsert(
            value = initialStats
        ) {
            // A Postgres ON CONFLICT target needs a unique constraint or index on user_id in the
            // table.
            onConflict = "user_id"
            // Together with onConflict, a duplicate user_id makes the insert skip the row instead
            // of overwriting it.
            ignoreDuplicates = true
        }
    }

    override suspend fun updateLastSeenAppVersion(
        userId: String,
        appVersion: String
    ) {
        table.update({
            set("last_seen_app_version", appVersion)
        }) {
            filter { eq("user_id", userId) }
        }
    }

    override suspend fun updateStreakData(
        userId: String,
        currentStreak: Int,
        longestStreak: Int,
        lastAppOpenTimestamp: Long?
    ) {
        table.update({
            set("current_streak", currentStreak)
            set("longest_streak", longestStreak)
            // A null timestamp leaves the stored last_app_open_timestamp as it is instead of
            // clearing it, which differs from updateProductId, where null does clear the stored
            // value.
            lastAppOpenTimestamp?.let {
                set("last_app_open_timestamp", it)
            }
        }) {
            filter { eq("user_id", userId) }
        }
    }

    override suspend fun updateAutoDeleteAudio(
        userId: String,
        enabled: Boolean
    ) {
        table.update({
            set("auto_delete_audio", enabled)
        }) {
            filter { eq("user_id", userId) }
        }
    }

    override suspend fun updateUserPersona(
        userId: String,
        persona: String
    ) {
        table.update({
            set("user_persona", persona)
        }) {
            filter { eq("user_id", userId) }
        }
    }

    /**
     * Stores preferenceJson as the given string without parsing or checking it here.
     */
    override suspend fun updateUserAppPreference(userId: String, preferenceJson: String) {
        table.update({
            set("user_app_preference", preferenceJson)
        }) {
            filter { eq("user_id", userId) }
        }
    }

    override suspend fun updateSpeakerDetection(
        userId: String,
        enabled: Boolean
    ) {
        table.update({
            set("speaker_detection_enabled", enabled)
        }) {
            filter { eq("user_id", userId) }
        }
    }

    override suspend fun updateMultilingualTranslation(
        userId: String,
        enabled: Boolean
    ) {
        table.update({
            set("multilingual_translation_enabled", enabled)
        }) {
            filter { eq("user_id", userId) }
        }
    }
}
