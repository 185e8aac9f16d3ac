package com.peldedex.zentetro.data.local.repository.attendee

import com.peldedex.zentetro.data.local.datasource.attendee.RecordingAttendeeLocalSource
import com.peldedex.zentetro.data.remote.attendee.RecordingAttendeesSource
import com.peldedex.zentetro.domain.model.attendee.RecordingAttendee
import com.peldedex.zentetro.domain.repository.attendee.RecordingAttendeeRepository
import com.peldedex.zentetro.presentation.ui.features.outlook.SessionProvider

import io.github.aakira.napier.Napier

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.Flow

/**
 * Local cache in front of [RecordingAttendeesSource].
 *
 *  - **`replaceFor`**: the rows the source returns (possibly none) are the whole
 *    truth for the ids fetched, so those ids' cached rows are replaced by them.
 *    Untouched ids keep their cache, and a failed fetch or a session change
 *    during the fetch never mutates anything.
 */
class RecordingAttendeeRepositoryImpl(
    private val source: RecordingAttendeesSource,
    private val localSource: RecordingAttendeeLocalSource,
    private val sessionProvider: SessionProvider,
) : RecordingAttendeeRepository {

    override fun observe(localRecordingId: Int): Flow<List<RecordingAttendee>> =
        localSource.observe(localRecordingId)

    override suspend fun refresh(localRecordingIds: List<Int>): Result<Int> {
        // Duplicate ids are dropped first, so [1, 1, 2] fetches and replaces rows for ids 1 and 2
        // once each.
        val ids = localRecordingIds.distinct()
        if (ids.isEmpty()) return Result.success(0)
        return try {
            // With no signed-in user nothing is fetched and the cache stays untouched; this counts
            // as a success with zero rows.
            val userId = sessionProvider.current()?.userId ?: return Result.success(0)
            val rows = source.fetch(ids)
            // The user is read again after the fetch, so rows fetched for one user are never
            // written into the cache of the next one.
            if (sessionProvider.current()?.userId != userId) {
                Napier.w("RecordingAttendeeRepository.refresh: session changed during fetch, dropping result")
                return Result.success(0)
            }
            // Runs only when the fetch succeeded and the user did not change, so a failure never
            // leaves the cache half replaced.
            localSource.replaceFor(ids, rows)
            Result.success(rows.size)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Napier.w("RecordingAttendeeRepository.refresh failed: ${e.message}")
            Result.failure(e)
        }
    }
}
