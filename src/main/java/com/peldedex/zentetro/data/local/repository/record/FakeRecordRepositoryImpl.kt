package com.peldedex.zentetro.data.local.repository.record

import com.peldedex.zentetro.domain.model.FullTranscriptionResult
import com.peldedex.zentetro.domain.model.notes.UserNotesSaveOutcome
import com.peldedex.zentetro.domain.model.realtime.RecordingChannelHealth
import com.peldedex.zentetro.domain.model.realtime.RecordingStatusEvent
import com.peldedex.zentetro.domain.model.realtime.RecordingStatusSnapshot
import com.peldedex.zentetro.domain.model.speaker.SpeakerName
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import database.Recording
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.datetime.LocalDateTime

/**
 * Placeholder [RecordRepository]. Most members are unimplemented; the few that answer return
 * fixed values, e.g. [isLiveRecordingControlsEnabled] returns `true`.
 */
class FakeRecordRepositoryImpl : RecordRepository {

    override val downloadProgress: StateFlow<Map<Int, Float>>
        get() = TODO()
    override val uploadProgress: StateFlow<Map<Int, Float>>
        get() = TODO()

    override suspend fun updateRecordingTranscript(recordingId: Int, transcript: String): Result<Unit> {
        TODO("Not yet implemented")
    }

    override suspend fun updateRecordingTextContent(recordingId: Int, textContent: String): Result<Unit> {
        TODO("Not yet implemented")
    }

    override suspend fun updateRecordingDisplayName(recordingId: Int, displayName: String): Result<Unit> {
        TODO("Not yet implemented")
    }

    override suspend fun updateSpeakerNames(
        recordingId: Int,
        updates: Map<String, String>,
    ): Result<Map<String, SpeakerName>> {
        TODO("Not yet implemented")
    }

    override suspend fun updateUserNotes(recordingId: Int, notes: String?): Result<UserNotesSaveOutcome> {
        TODO("Not yet implemented")
    }

    override suspend fun updateShareLinkExists(recordingId: Int, shareLinkExists: Boolean): Result<Unit> {
        TODO("Not yet implemented")
    }

    override suspend fun getRecordings(): Flow<List<Recording>> {
        TODO("Not yet implemented")
    }

    override suspend fun deleteRecordingAudioOnly(recording: Recording): Result<Unit> {
        TODO("Not yet implemented")
    }

    override suspend fun deleteRecording(recording: Recording): Result<Unit> {
        TODO("Not yet implemented")
    }

    override suspend fun deleteMultipleRecordings(recordingSet: Set<Recording>): Result<Unit> {
        TODO("Not yet implemented")
    }

    override suspend fun observeRecording(recordingId: Int): Flow<Recording> {
        TODO("Not yet implemented")
    }

    override suspend fun updateRecordings(addingNewRecording: Boolean) {
        TODO("Not yet implemented")
    }

    override suspend fun syncAndUpdateRecordings() {
        TODO("Not yet implemented")
    }

    override suspend fun syncWithRemoteRecordings() {
        TODO("Not yet implemented")
    }

    override suspend fun getRecordingByFileName(fileName: String): Flow<Recording> {
        TODO("Not yet implemented")
    }

    override suspend fun getRecordingIdByFileName(fileName: String): Int? {
        TODO("Not yet implemented")
    }

    override suspend fun retryRecordingUpload(recording: Recording): Result<Unit> {
        TODO("Not yet implemented")
    }

    override suspend fun requestFullTranscription(recordingId: Int): FullTranscriptionResult {
        TODO("Not yet implemented")
    }

    /**
     * Always 3. Nothing is counted or stored, so callers comparing retry attempts against it see a
     * fixed limit.
     */
    override suspend fun getMaxRetryCount(): Int = 3

    override suspend fun isLiveRecordingControlsEnabled(): Boolean = true

    override suspend fun insertTextNote(
        fileName: String,
        displayName: String,
        textContent: String,
        dateTime: LocalDateTime
    ): Result<Int> {
        TODO("Not yet implemented")
    }

    override suspend fun subscribeToRecordingStatus(onUpdate: (RecordingStatusEvent) -> Unit): String {
        TODO("Not yet implemented")
    }

    /**
     * Returns an empty list on every call, so a caller reconciling in-flight recordings finds
     * nothing to update.
     */
    override suspend fun refreshInFlightRecordings(): List<RecordingStatusEvent> = emptyList()

    /**
     * flowOf(emptyList()) emits exactly one empty list and then completes, so a collector runs
     * once and sees no ids.
     */
    override fun observeRecentInFlightRecordingIds(): Flow<List<Int>> = flowOf(emptyList())

    /**
     * emptyFlow() completes without emitting, so a collector's body never runs and no health value
     * ever arrives. This differs from the single emission of the in-flight ids flow.
     */
    override fun observeRecordingChannelHealth(): Flow<RecordingChannelHealth> =
        emptyFlow()

    /**
     * A success wrapping null: a caller checking isSuccess continues but finds no snapshot.
     * Nothing takes the failure path.
     */
    override suspend fun fetchRemoteRecordingStatus(
        recordingId: Int,
    ): Result<RecordingStatusSnapshot?> = Result.success(null)

    /**
     * Always null, so no local status snapshot is ever found for any id.
     */
    override suspend fun getLocalRecordingStatus(recordingId: Int): RecordingStatusSnapshot? = null

    /**
     * Completes without emitting, so anything waiting for a session refresh is never triggered.
     */
    override fun observeSessionRefreshes(): Flow<Unit> = emptyFlow()

    override suspend fun refreshRecordingFromRemote(recordingId: Int): Result<RecordingStatusEvent?> {
        TODO("Not yet implemented")
    }

    override suspend fun unsubscribeFromRecordingStatus(userId: String?) {
        TODO("Not yet implemented")
    }

    override suspend fun downloadRecording(recording: Recording): Result<Unit> {
        TODO("Not yet implemented")
    }

    override suspend fun deleteRecordingFromS3(userId: String, fileName: String): Result<Unit> {
        TODO("Not yet implemented")
    }

    override suspend fun getRecordingCount(): Flow<Int> {
        TODO("Not yet implemented")
    }

    override suspend fun getRecording(recordingId: Int): Result<Recording?> {
        TODO("Not yet implemented")
    }

    override suspend fun getRecordingMetadata(recordingId: Int): Result<Recording?> = getRecording(recordingId)

    /**
     * Reports success with true for every id without checking any recording or transcript.
     */
    override suspend fun ensureTranscript(recordingId: Int): Result<Boolean> = Result.success(true)

    override suspend fun hasRemoteRecordings(): Result<Boolean> {
        // Fake placeholder doesn't talk to a backend, so it answers false.
        return Result.success(false)
    }

    override suspend fun hasRecordingAboveThreshold(threshold: Int): Result<Boolean> {
        TODO("Not yet implemented")
    }

    override suspend fun countCompletedRealRecordings(): Result<Long> {
        TODO("Not yet implemented")
    }

    override suspend fun getTotalRecordingDurationMinutes(): Flow<Double> {
        TODO("Not yet implemented")
    }

    /**
     * Throws NotImplementedError, so no welcome recording is added and no id is returned.
     */
    override suspend fun addWelcomeRecording(
        welcomeFileName: String,
        displayName: String,
        transcript: String
    ): Result<Int> {
        TODO("Not yet implemented")
    }
}
