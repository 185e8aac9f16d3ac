package com.peldedex.zentetro.data.local.repository.flags

import app.cash.sqldelight.coroutines.asFlow
import com.peldedex.zentetro.data.utils.mapToList
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.RemoteConfigKey
import com.peldedex.zentetro.domain.model.flags.AskFeatureFlags
import com.peldedex.zentetro.domain.model.flags.AskFeatureFlagsProvider
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * Reads the Ask feature flags from the AppRemoteConfig SQLDelight table.
 *
 * Missing keys fall back to the defaults; a missing row is not an error.
 */
class AskFeatureFlagsProviderImpl(
    private val zenteTroDatabase: ZenteTroDatabase,
) : AskFeatureFlagsProvider {

    override suspend fun current(): AskFeatureFlags = try {
        // executeAsList returns List<AppRemoteConfig>; map to (name, value) pairs for parsing.
        val rows = zenteTroDatabase.appRemoteConfigQueries.getAppRemoteConfig()
            .executeAsList()
            .map { it.configName to it.configValue }
        parse(rows)
    } catch (e: CancellationException) {
        // Rethrow cancellation so the generic catch below does not turn a cancelled coroutine into
        // a default result.
        throw e
    } catch (e: Exception) {
        // Fall back to defaults on read failure.
        Napier.w("AskFeatureFlagsProvider: failed to read remote config, using defaults: ${e.message}")
        // A failed read is logged and treated like an empty table.
        AskFeatureFlags()
    }

    override fun observe(): Flow<AskFeatureFlags> =
        zenteTroDatabase.appRemoteConfigQueries.getAppRemoteConfig().asFlow()
            .mapToList(Dispatchers.Default)
            .map { parse(it.map { row -> row.configName to row.configValue }) }
            .catch { e ->
                if (e is CancellationException) throw e
                Napier.w("AskFeatureFlagsProvider: observe failed, using defaults: ${e.message}")
                // After catch handles an error, the flow emits these defaults once and then
                // completes, so later table changes are no longer observed.
                emit(AskFeatureFlags())
            }

    companion object {
        /**
         * Pure parse of (name, value) rows into [AskFeatureFlags]. Rows whose
         * value is not a recognizable boolean ("true"/"false") keep the
         * default rather than throwing.
         */
        fun parse(rows: List<Pair<String, String?>>): AskFeatureFlags {
            fun flag(key: RemoteConfigKey, default: Boolean): Boolean {
                // When a name appears more than once, the first row wins. Values are trimmed and
                // compared case-insensitively, so " TRUE " counts as true; a missing key gives
                // null, which matches neither branch and keeps the default.
                val raw = rows.firstOrNull { it.first == key.key }?.second?.trim()
                return when {
                    raw.equals("true", ignoreCase = true) -> true
                    raw.equals("false", ignoreCase = true) -> false
                    else -> default
                }
            }
            // Ask-anything stays off unless a row explicitly enables it, while voice input and
            // history sync stay on unless a row explicitly disables them.
            return AskFeatureFlags(
                enabled = flag(RemoteConfigKey.ASK_ANYTHING_ENABLED, false),
                voiceInput = flag(RemoteConfigKey.ASK_VOICE_INPUT_ENABLED, true),
                historySync = flag(RemoteConfigKey.ASK_HISTORY_SYNC_ENABLED, true),
            )
        }
    }
}
