package com.peldedex.zentetro.data.remote

import com.peldedex.zentetro.domain.model.realtime.RecordingChannelHealth
import com.peldedex.zentetro.domain.model.realtime.RecordingStatusSnapshot
import com.peldedex.zentetro.domain.model.user.PartialMarkerRow
import com.peldedex.zentetro.domain.model.user.UserRecording
import com.peldedex.zentetro.domain.model.user.UserRecordingIdentity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.serialization.json.JsonObject

/**
 * Remote data source for user recordings.
 */
interface UserRecordingsApi {

    /**
     * List recordings, with or without the full transcript depending on [includeTranscript].
     */
    suspend fun getRecordingsList(userId: String, includeTranscript: Boolean): List<UserRecording>

    /**
     * Loads rows with full transcript.
     */
    suspend fun getAllRecordings(userId: String): List<UserRecording> =
        getRecordingsList(userId, includeTranscript = true)

    /** Recordings changed since [sinceIso]. */
    suspend fun getRecordingsChangedSince(
        userId: String,
        sinceIso: String,
        includeTranscript: Boolean
    ): List<UserRecording>

    /** Full transcript for one row (may be null). */
    suspend fun getTranscript(userId: String, localRecordingId: Int): String?

    suspend fun getRecordingIdentities(userId: String): List<UserRecordingIdentity>

    /**
     * Returns null when the user has no recordings on the server.
     */
    suspend fun getMaxDeviceLocalRecordingId(userId: String): Int?

    suspend fun getRecordingByLocalId(userId: String, localRecordingId: Int): UserRecording?

    /**
     * Returns no snapshot unless overridden.
     */
    suspend fun getRecordingStatusByLocalId(userId: String, localRecordingId: Int): RecordingStatusSnapshot? = null

    /** Returns an empty list unless overridden. */
    suspend fun getPartialMarkers(userId: String): List<PartialMarkerRow> = emptyList()

    /**
     * Returns the id of the inserted row as a Long, separate from the Int localRecordingId used by
     * the other calls.
     */
    suspend fun addRecording(recording: UserRecording): Long?

    /**
     * Recordings are addressed by userId plus localRecordingId rather than by a server id.
     */
    suspend fun updateRecordingDisplayName(userId: String, localRecordingId: Int, displayName: String)

    suspend fun updateRecordingTranscript(userId: String, localRecordingId: Int, transcript: String)

    /** Updates the recording's text content. */
    suspend fun updateRecordingTextContent(userId: String, localRecordingId: Int, textContent: String)

    /** Returns whether the speaker names were updated. */
    suspend fun updateSpeakerNames(userId: String, localRecordingId: Int, names: JsonObject): Boolean

    /**
     * Passing null for notes is allowed; the result reports whether the update took effect.
     */
    suspend fun updateUserNotes(userId: String, localRecordingId: Int, notes: String?): Boolean

    suspend fun updateRetryCount(userId: String, localRecordingId: Int, retryCount: Int)

    /**
     * Rows are keyed by userId and localRecordingId; fileName is passed along with the new status.
     */
    suspend fun updateTranscriptionStatus(userId: String, localRecordingId: Int, fileName: String, status: String)

    /**
     * Marks the audio as deleted while keeping the row; deleteRecording removes the row itself.
     */
    suspend fun markAudioDeleted(userId: String, localRecordingId: Int)

    suspend fun deleteRecording(userId: String, localRecordingId: Int)

    /**
     * Requests a full transcription of the recording.
     */
    suspend fun requestFullTranscription(localRecordingId: String): String?

    suspend fun subscribeToRecordingStatus(
        userId: String,
        onUpdate: (JsonObject) -> Unit,
        onDelete: (JsonObject) -> Unit = {}
    )

    /**
     * Unsubscribes the channel opened by subscribeToRecordingStatus for the same userId.
     */
    suspend fun unsubscribeFromRecordingStatus(userId: String)

    /**
     * Health of the recording status channel; empty unless overridden.
     */
    fun observeRecordingChannelHealth(): Flow<RecordingChannelHealth> = emptyFlow()

    /**
     * Emits on session refreshes; empty unless overridden.
     */
    fun observeSessionRefreshes(): Flow<Unit> = emptyFlow()
}
