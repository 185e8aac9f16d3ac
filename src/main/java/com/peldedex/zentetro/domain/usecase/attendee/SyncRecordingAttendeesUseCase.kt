package com.peldedex.zentetro.domain.usecase.attendee

import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.repository.attendee.RecordingAttendeeRepository
import com.peldedex.zentetro.domain.repository.attendee.SyncedRecordingFilter
import com.peldedex.zentetro.platform.network.Konnectivity
import com.peldedex.zentetro.presentation.ui.features.outlook.SessionProvider

import io.github.aakira.napier.Napier

import java.util.concurrent.CancellationException

/**
 * Refreshes attendees for a batch of locally-saved recordings.
 *
 * Skipped (silently, returning success with 0) when there are no ids, there is no
 * signed-in user, the device is offline, or the feature is OFF.
 *
 * **Only recordings that are already synced are refreshed** — the
 * [SyncedRecordingFilter] check guarantees this.
 */
class SyncRecordingAttendeesUseCase(
    private val repository: RecordingAttendeeRepository,
    private val syncedFilter: SyncedRecordingFilter,
    private val flagsProvider: NoteFeatureFlagsProvider,
    private val sessionProvider: SessionProvider,
    private val konnectivity: Konnectivity,
) {
    suspend operator fun invoke(localRecordingIds: List<Int>): Result<Int> = try {
        // These checks run before the flags are read, so an empty list, signed-out user or offline
        // device never reaches the flags provider.
        if (localRecordingIds.isEmpty() ||
            !sessionProvider.isAuthenticated() ||
            !konnectivity.isConnected()
        ) {
            Result.success(0)
        } else {
            val flags = flagsProvider.current()
            // Both flags must be on; either one off skips the refresh.
            if (!flags.shareSheetEnabled || !flags.shareSheetAttendeesEnabled) {
                Result.success(0)
            } else {
                // Duplicate ids are dropped before filtering, so [1, 1, 2] is checked as [1, 2].
                val synced = syncedFilter.onlySynced(localRecordingIds.distinct())
                // The repository's Result is returned as is; its count is not adjusted here.
                if (synced.isEmpty()) Result.success(0) else repository.refresh(synced)
            }
        }
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation keeps propagating instead of being reported as a
        // failed Result.
        throw e
    } catch (e: Exception) {
        Napier.w("SyncRecordingAttendeesUseCase failed: ${e.message}")
        Result.failure(e)
    }
}
