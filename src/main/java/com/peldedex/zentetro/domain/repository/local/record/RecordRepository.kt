package com.peldedex.zentetro.domain.repository.local.record

import com.peldedex.zentetro.domain.model.FullTranscriptionResult
import com.peldedex.zentetro.domain.model.notes.UserNotesSaveOutcome
import com.peldedex.zentetro.domain.model.realtime.RecordingChannelHealth
import com.peldedex.zentetro.domain.model.realtime.RecordingStatusEvent
import com.peldedex.zentetro.domain.model.realtime.RecordingStatusSnapshot
import com.peldedex.zentetro.domain.model.speaker.SpeakerName
import database.Recording
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.datetime.LocalDateTime

/**
 * Contract for interacting with the recording data source (local and remote).
 */
interface RecordRepository {
    val uploadProgress: StateFlow<Map<Int, Float>>
    // Defaults to a flow that never reports a failed pull.
    val recordingPullFailed: StateFlow<Boolean> get() = PullNeverFailed
    val downloadProgress: StateFlow<Map<Int, Float>>
    suspend fun updateRecordingTranscript(recordingId: Int, transcript: String): Result<Unit>
    suspend fun updateRecordingTextContent(recordingId: Int, textContent: String): Result<Unit>
    suspend fun updateRecordingDisplayName(recordingId: Int, displayName: String): Result<Unit>
    suspend fun updateSpeakerNames(
        recordingId: Int,
        updates: Map<String, String>
    ): Result<Map<String, SpeakerName>>
    suspend fun updateUserNotes(recordingId: Int, notes: String?): Result<UserNotesSaveOutcome>
    suspend fun updateShareLinkExists(recordingId: Int, shareLinkExists: Boolean): Result<Unit>

    suspend fun getRecording(recordingId: Int): Result<Recording?>

    /**
     * Light-weight metadata fetch; the transcript text is loaded separately
     * by ensureTranscript().
     */
    suspend fun getRecordingMetadata(recordingId: Int): Result<Recording?>

    suspend fun ensureTranscript(recordingId: Int): Result<Boolean>
    /**
     * Defaults to `true`.
     */
    suspend fun isLazyTranscriptsEnabled(): Boolean = true
    suspend fun getRecordings(): Flow<List<Recording>>
    suspend fun deleteRecording(recording: Recording): Result<Unit>
    suspend fun deleteMultipleRecordings(recordingSet: Set<Recording>): Result<Unit>
    suspend fun deleteRecordingAudioOnly(recording: Recording): Result<Unit>
    suspend fun observeRecording(recordingId: Int): Flow<Recording?>
    /**
     * Pass true only right after inserting a recording; the default false covers ordinary
     * refreshes.
     */
    suspend fun updateRecordings(addingNewRecording: Boolean = false)
    suspend fun syncAndUpdateRecordings()
    suspend fun syncWithRemoteRecordings()
    suspend fun getRecordingByFileName(fileName: String): Flow<Recording?>
    suspend fun getRecordingIdByFileName(fileName: String): Int?

    /**
     * Registers a local row for [fileName] and reports which local id it uses
     * and whether this call created it. The default returns null.
     */
    suspend fun registerLocalRecording(fileName: String): Registration? = null

    /**
     * Server push + upload for [localRecordingId]. The default is a no-op.
     */
    fun pushAndUpload(localRecordingId: Int) {}

    /**
     * Rekey notifications: a registered row was re-keyed from
     * [RecordingRekeyed.oldId] to [RecordingRekeyed.newId]. Consumers holding
     * the old id must follow the rekey. The default [NoRekeys] never emits.
     */
    val recordingRekeys: SharedFlow<RecordingRekeyed> get() = NoRekeys

    suspend fun retryRecordingUpload(recording: Recording): Result<Unit>
    suspend fun requestFullTranscription(recordingId: Int): FullTranscriptionResult
    suspend fun getMaxRetryCount(): Int
    /**
     * Transitions stalled uploads and returns the number transitioned.
     * The default does nothing and returns 0.
     */
    suspend fun failStalledUploads(): Int = 0
    suspend fun isLiveRecordingControlsEnabled(): Boolean
    suspend fun insertTextNote(
        fileName: String,
        displayName: String,
        textContent: String,
        dateTime: LocalDateTime
    ): Result<Int?>

    // Default null (no signed-in user).
    suspend fun currentUserId(): String? = null
    suspend fun subscribeToRecordingStatus(onUpdate: (RecordingStatusEvent) -> Unit): String
    suspend fun refreshRecordingFromRemote(recordingId: Int): Result<RecordingStatusEvent?>

    /**
     * This recording's pipeline status as known by the remote source.
     */
    suspend fun fetchRemoteRecordingStatus(recordingId: Int): Result<RecordingStatusSnapshot?>

    /**
     * This recording's locally-known pipeline status.
     */
    suspend fun getLocalRecordingStatus(recordingId: Int): RecordingStatusSnapshot?

    /**
     * Refetches each locally in-flight recording from the remote source and
     * returns the events it applied.
     */
    suspend fun refreshInFlightRecordings(): List<RecordingStatusEvent>

    /**
     * Emits the ids of recordings that are currently in flight.
     */
    fun observeRecentInFlightRecordingIds(): Flow<List<Int>>

    /**
     * Health of the realtime recording-status channel.
     */
    fun observeRecordingChannelHealth(): Flow<RecordingChannelHealth>

    /**
     * Emits when the auth session is refreshed.
     */
    fun observeSessionRefreshes(): Flow<Unit>

    /**
     * A null userId leaves the choice of subscription to end to the implementation.
     */
    suspend fun unsubscribeFromRecordingStatus(userId: String? = null)
    suspend fun downloadRecording(recording: Recording): Result<Unit>
    suspend fun deleteRecordingFromS3(userId: String, fileName: String): Result<Unit>
    suspend fun getRecordingCount(): Flow<Int>
    suspend fun hasRecordingAboveThreshold(threshold: Int): Result<Boolean>
    suspend fun hasRemoteRecordings(): Result<Boolean>
    suspend fun countCompletedRealRecordings(): Result<Long>
    suspend fun getTotalRecordingDurationMinutes(): Flow<Double>
    suspend fun addWelcomeRecording(welcomeFileName: String, displayName: String, transcript: String): Result<Int>
}

/**
 * Held as MutableStateFlow but exposed only as StateFlow, so nothing can set it to true.
 */
private val PullNeverFailed: StateFlow<Boolean> = MutableStateFlow(false)

/**
 * Has no replay and nothing emits into it, so collectors of the default just wait and never
 * receive an event.
 */
private val NoRekeys: SharedFlow<RecordingRekeyed> =
    MutableSharedFlow<RecordingRekeyed>()
