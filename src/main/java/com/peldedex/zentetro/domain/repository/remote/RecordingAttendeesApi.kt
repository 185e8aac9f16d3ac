/*
 * Fetches attendee names for a user's recording by its local id.
 */
package com.peldedex.zentetro.domain.repository.remote

interface RecordingAttendeesApi {

    suspend fun getAttendeeNames(userId: String, localRecordingId: Int): List<String>
}
