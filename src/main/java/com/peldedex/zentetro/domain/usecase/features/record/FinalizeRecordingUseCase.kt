package com.peldedex.zentetro.domain.usecase.features.record

import com.peldedex.zentetro.domain.repository.local.record.RecordRepository

import java.util.concurrent.CancellationException

import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/**
 * Registers the local row for a finished recording and pushes/uploads it when it was newly
 * created. Returns the local id (null if no row appeared within the wait time).
 */
class FinalizeRecordingUseCase(
    private val recordRepository: RecordRepository,
    private val waitMillis: Long = WAIT_FOR_ROW_MILLIS
) {
    companion object {
        // Upper bound for waiting on the recording row.
        const val WAIT_FOR_ROW_MILLIS = 5000L
    }

    suspend operator fun invoke(fileName: String): Result<Int?> {
        return try {
            val registration = recordRepository.registerLocalRecording(fileName)
            if (registration != null) {
                // Only a newly created row is pushed and uploaded, so re-registering an existing
                // file never uploads it twice.
                if (registration.created) recordRepository.pushAndUpload(registration.localRecordingId)
                return Result.success(registration.localRecordingId)
            }
            // Force a rescan of the recordings.
            recordRepository.updateRecordings(true)
            // Look the id up directly, and fall back to one awaited reactive subscription.
            val id = recordRepository.getRecordingIdByFileName(fileName)
                ?: withTimeoutOrNull(waitMillis) {
                    // Waits for the first non-null row after the rescan; if none arrives within
                    // waitMillis (5000 ms by default), the id is null and the result is still a
                    // success.
                    recordRepository.getRecordingByFileName(fileName)
                        .filterNotNull()
                        .first()
                        .id
                }
            Result.success(id)
        } catch (e: CancellationException) {
            // Cancellation is rethrown rather than wrapped, so the caller's coroutine still
            // cancels instead of seeing a failure result.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
