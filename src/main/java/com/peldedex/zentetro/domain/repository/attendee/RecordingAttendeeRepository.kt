package com.peldedex.zentetro.domain.repository.attendee

import com.peldedex.zentetro.domain.model.attendee.RecordingAttendee
import kotlinx.coroutines.flow.Flow

/**
 * Recording ids here are local Int ids; the flow re-emits the attendee list for one recording as
 * it changes.
 */
interface RecordingAttendeeRepository {
    /** Local attendees for a recording. */
    fun observe(localRecordingId: Int): Flow<List<RecordingAttendee>>

    /**
     * Refreshes attendees for the given recordings. Returns the resulting count.
     */
    suspend fun refresh(localRecordingIds: List<Int>): Result<Int>
}
