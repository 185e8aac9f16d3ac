/*
 * Reads note-related feature flags from the stored remote-config table and turns them into a
 * NoteFeatureFlags value, either once through current() or as a stream through observe(). Both
 * paths reduce rows to name/value pairs and pass them to the shared parse function, so each flag's
 * default rule lives in one place. On a read failure other than cancellation, each logs a warning
 * and returns a default-constructed NoteFeatureFlags.
 */
package com.peldedex.zentetro.data.local.repository.flags

import app.cash.sqldelight.coroutines.asFlow
import com.peldedex.zentetro.data.utils.mapToList
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.RemoteConfigKey
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlags
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

class NoteFeatureFlagsProviderImpl(
    private val zenteTroDatabase: ZenteTroDatabase
) : NoteFeatureFlagsProvider {

    override suspend fun current(): NoteFeatureFlags =
        try {
            parse(
                zenteTroDatabase.appRemoteConfigQueries.getAppRemoteConfig().executeAsList()
                    .map { it.configName to it.configValue }
            )
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation is not swallowed by the general Exception branch
            // below.
            throw e
        } catch (e: Exception) {
            Napier.w("NoteFeatureFlagsProvider: failed to read remote config, using defaults: ${e.message}")
            NoteFeatureFlags()
        }

    override fun observe(): Flow<NoteFeatureFlags> =
        zenteTroDatabase.appRemoteConfigQueries.getAppRemoteConfig()
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { rows -> parse(rows.map { it.configName to it.configValue }) }
            .catch { e ->
                if (e is CancellationException) throw e
                Napier.w("NoteFeatureFlagsProvider: observe failed, using defaults: ${e.message}")
                // Flow.catch ends the stream after this fallback emission, so later table changes
                // are no longer observed once an error occurs.
                emit(NoteFeatureFlags())
            }

    companion object {
        // Keys of rows in the remote-config table.
        const val KEY_NOTE_SCREEN_V2 = "noteScreenV2Enabled"
        const val KEY_NOTE_FEEDBACK = "noteFeedbackEnabled"
        const val KEY_SHARE_SHEET = "shareSheetEnabled"
        const val KEY_SHARE_SHEET_ATTENDEES = "shareSheetAttendeesEnabled"
        const val KEY_SHARE_PEOPLE = "sharePeopleEnabled"
        const val KEY_SHARE_ACCESS_V2 = "shareAccessV2Enabled"
        const val KEY_SHARED_WITH_ME = "sharedWithMeEnabled"

        /** `enabled` flags are ON unless the row is explicitly `"false"`;
         *  `enabledOnlyIfTrue` flags are OFF unless the row is explicitly `"true"`. */
        fun parse(rows: List<Pair<String, String?>>): NoteFeatureFlags {
            // Missing row or null value gives true; for example " FALSE " trims to "false" and
            // gives false, while "no" gives true. With duplicate keys only the first row in query
            // order counts.
            fun enabled(key: String): Boolean =
                rows.firstOrNull { it.first == key }?.second?.trim()?.equals("false", ignoreCase = true) != true
            // Missing row, null or any value other than case-insensitive "true" gives false; for
            // example "True" gives true and "1" gives false.
            fun enabledOnlyIfTrue(key: String): Boolean =
                rows.firstOrNull { it.first == key }?.second?.trim()?.equals("true", ignoreCase = true) == true
            // Among the share flags, shareSheetAttendeesEnabled defaults to on when its row is
            // absent, while the others stay off.
            return NoteFeatureFlags(
                summaryProgressStepsEnabled = enabled(RemoteConfigKey.SUMMARY_PROGRESS_STEPS_ENABLED.key),
                noteLiveUpdatesEnabled = enabled(RemoteConfigKey.NOTE_LIVE_UPDATES_ENABLED.key),
                speakerNamesUiEnabled = enabled(RemoteConfigKey.SPEAKER_NAMES_UI_ENABLED.key),
                noteScreenV2Enabled = enabledOnlyIfTrue(KEY_NOTE_SCREEN_V2),
                noteFeedbackEnabled = enabledOnlyIfTrue(KEY_NOTE_FEEDBACK),
                shareSheetEnabled = enabledOnlyIfTrue(KEY_SHARE_SHEET),
                shareSheetAttendeesEnabled = enabled(KEY_SHARE_SHEET_ATTENDEES),
                sharePeopleEnabled = enabledOnlyIfTrue(KEY_SHARE_PEOPLE),
                shareAccessV2Enabled = enabledOnlyIfTrue(KEY_SHARE_ACCESS_V2),
                sharedWithMeEnabled = enabledOnlyIfTrue(KEY_SHARED_WITH_ME)
            )
        }
    }
}
