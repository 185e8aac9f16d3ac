package com.peldedex.zentetro.data.local.repository.record

import app.cash.sqldelight.coroutines.asFlow
import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.data.local.datasource.DatabaseCleaner
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.remote.S3Api
import com.peldedex.zentetro.data.remote.UserRecordingsApi
import com.peldedex.zentetro.data.remote.UserStatsApi
import com.peldedex.zentetro.data.utils.mapToList
import com.peldedex.zentetro.data.utils.mapToOneOrNull
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.folder.FolderFilingStore
import com.peldedex.zentetro.domain.model.FullTranscriptionResult
import com.peldedex.zentetro.domain.model.NoteType
import com.peldedex.zentetro.domain.model.TranscriptStatus
import com.peldedex.zentetro.domain.model.notes.UserNotesSaveOutcome
import com.peldedex.zentetro.domain.model.realtime.RecordingChannelHealth
import com.peldedex.zentetro.domain.model.realtime.RecordingStatusEvent
import com.peldedex.zentetro.domain.model.realtime.RecordingStatusSnapshot
import com.peldedex.zentetro.domain.model.speaker.SpeakerName
import com.peldedex.zentetro.domain.model.speaker.SpeakerNames
import com.peldedex.zentetro.domain.model.user.UserRecording
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.notes.NoteDraftRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordingRekeyed
import com.peldedex.zentetro.domain.repository.local.record.Registration
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.repository.remote.LabelApi
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.platform.download.BackgroundDownloadManager
import com.peldedex.zentetro.platform.meeting.MeetingRecordingContextProvider
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.platform.upload.BackgroundUploadManager
import database.Recording
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Clock
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Duration.Companion.hours

/**
 * Local-first [RecordRepository]: recordings live in the local database and are mirrored to the
 * server through [api]; audio goes up through [backgroundUploadManager].
 */
class RecordRepositoryImpl(
    internal val audioRecordingManager: AudioRecordingManager,
    private val backgroundUploadManager: BackgroundUploadManager,
    private val database: ZenteTroDatabase,
    private val getUserIdUseCase: GetUserIdUseCase,
    private val api: UserRecordingsApi,
    private val userStatsApi: UserStatsApi,
    internal val settingsRepository: SettingsRepository,
    internal val userPreferencesRepository: UserPreferencesRepository,
    private val analyticsHelper: AnalyticsHelper,
    private val s3Api: S3Api,
    private val backgroundDownloadManager: BackgroundDownloadManager,
    private val meetingRecordingContextProvider: MeetingRecordingContextProvider,
    private val databaseCleaner: DatabaseCleaner,
    private val noteDraftRepository: NoteDraftRepository,
    private val folderFilingStore: FolderFilingStore,
    private val labelRepository: LabelRepository,
    private val labelApi: LabelApi,
) : RecordRepository {

    /**
     * Shorthand for the generated recording queries.
     */
    internal val recordingQueries = database.recordingQueries

    /** Serialises local multi-step changes (sync, registration, re-keys). */
    internal val updateMutex = Mutex()

    /**
     * Wraps the sync transaction in measure; its warnings go to the log.
     */
    internal val lockMonitor = LockHoldMonitor(
        nowMs = { System.currentTimeMillis() },
        warn = { Napier.w(it) },
    )

    /** Runs the lazy transcript fetches and pushAndUpload; outlives any single observer. */
    internal val lazyFetchScope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO +
            RecordRepositoryImplSpecialInlinedCoroutineExceptionHandlerClosure(CoroutineExceptionHandler),
    )

    /**
     * tryEmit never suspends. With no subscriber, or with 16 emissions already buffered for a slow
     * one, a re-key event is lost.
     */
    private val rekeys = MutableSharedFlow<RecordingRekeyed>(extraBufferCapacity = 16)
    override val recordingRekeys: SharedFlow<RecordingRekeyed> = rekeys.asSharedFlow()

    /**
     * onRekeyed runs from inside the coordinator, so it only tryEmits and never suspends.
     */
    internal val idCoordinator = RecordingIdCoordinator(
        database = database,
        userRecordingsApi = api,
        localLock = RecordRepositoryImplIdCoordinatorClosure(this),
        onRekeyed = { oldId, newId, fileName -> rekeys.tryEmit(RecordingRekeyed(oldId, newId, fileName)) },
    )

    private val registrar = LocalRecordingRegistrar(database, idCoordinator, noteDraftRepository)

    /**
     * A per-file claim, so only one pushAndUpload works on a file at a time.
     */
    private val inFlightFiles = InFlightFiles()

    private val labelPurger = RecordingLabelPurger(database, labelApi)

    /**
     * The user id is looked up on each push. localRowExists lets the pusher skip recordings whose
     * row has since gone.
     */
    private val userNotesPusher = PendingUserNotesPusher(
        remote = UserNotesRemote(api::updateUserNotes),
        drafts = noteDraftRepository,
        userId = { currentUserId() },
        localRowExists = { id -> recordingQueries.getRecording(id).executeAsOneOrNull() != null },
    )

    /**
     * Keyed by local recording id. An entry is removed only when the upload succeeds; a failed
     * upload leaves its last value.
     */
    private val _uploadProgress = MutableStateFlow<Map<Int, Float>>(emptyMap())
    override val uploadProgress: StateFlow<Map<Int, Float>> = _uploadProgress.asStateFlow()

    /**
     * As with uploads, an entry is removed only when the download succeeds.
     */
    private val _downloadProgress = MutableStateFlow<Map<Int, Float>>(emptyMap())
    override val downloadProgress: StateFlow<Map<Int, Float>> = _downloadProgress.asStateFlow()

    /**
     * Any failure of the use case reads as no signed-in user.
     */
    override suspend fun currentUserId(): String? = getUserIdUseCase(Unit).getOrNull()

    /** Start of the window in which in-flight recordings count as recent. */
    internal fun recentCutoff(): LocalDateTime =
        (Clock.System.now() - RECENT_IN_FLIGHT_WINDOW).toLocalDateTime(TimeZone.currentSystemDefault())

    /** A completed audio note whose transcript has not been loaded yet. */
    internal fun shouldLazyFetchTranscript(row: Recording): Boolean =
        row.noteType == NoteType.AUDIO.type &&
            row.transcript == null &&
            row.transcriptionStatus == TranscriptStatus.COMPLETED.status

    /** Removes a recording's audio file; a failure is only logged. */
    internal suspend fun deleteLocalAudioQuietly(fileName: String, reason: String) {
        // Never throws, so the row and server cleanup that follow still run.
        audioRecordingManager.deleteRecording(fileName)
            .onFailure { Napier.w("Could not delete local audio $fileName ($reason): ${it.message}") }
    }

    /** Runs [block] against the server for the signed-in user; without a user it does nothing. */
    private suspend fun remote(label: String, block: suspend (userId: String) -> Unit) {
        // Signed out: the local change stands and nothing is sent.
        val userId = currentUserId() ?: return
        try {
            block(userId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Napier.w("$label failed on the server: ${e.message}")
        }
    }

    /**
     * The transcript is stored as UTF-8 bytes. The Result fails only when the local write fails;
     * the server write is best effort.
     */
    override suspend fun updateRecordingTranscript(recordingId: Int, transcript: String): Result<Unit> = runCatching {
        recordingQueries.updateRecordingTranscript(transcript.encodeToByteArray(), recordingId)
        remote("updateRecordingTranscript") { api.updateRecordingTranscript(it, recordingId, transcript) }
    }

    override suspend fun updateRecordingTextContent(recordingId: Int, textContent: String): Result<Unit> = runCatching {
        recordingQueries.updateRecordingTextContent(textContent, recordingId)
        remote("updateRecordingTextContent") { api.updateRecordingTextContent(it, recordingId, textContent) }
    }

    override suspend fun updateRecordingDisplayName(recordingId: Int, displayName: String): Result<Unit> = runCatching {
        recordingQueries.updateRecordingDisplayName(displayName, recordingId)
        remote("updateRecordingDisplayName") { api.updateRecordingDisplayName(it, recordingId, displayName) }
    }

    override suspend fun updateSpeakerNames(
        recordingId: Int,
        updates: Map<String, String>,
    ): Result<Map<String, SpeakerName>> = runCatching {
        // executeAsOne throws for a missing row, which runCatching returns as a failure.
        val row = recordingQueries.getRecording(recordingId).executeAsOne()
        // Names are parsed from the row and the updates merged over them.
        val merged = SpeakerNames.withUserNames(SpeakerNames.parse(row.speakerNames), updates)
        // Saved as pending first, so a failed push is retried by a later sync.
        recordingQueries.updateSpeakerNamesPending(SpeakerNames.encode(merged), recordingId)
        remote("updateSpeakerNames") {
            // The pending flag is cleared only when the server reports success. A false result or
            // an exception leaves it set for a later sync.
            if (api.updateSpeakerNames(it, recordingId, SpeakerNames.toJsonObject(merged))) {
                recordingQueries.updateSpeakerNamesPendingSync(false, recordingId)
            }
        }
        // The merged names are returned whether or not the push went through.
        merged
    }

    override suspend fun updateUserNotes(recordingId: Int, notes: String?): Result<UserNotesSaveOutcome> = runCatching {
        // The edit time is stamped now in epoch milliseconds; null notes are stored as null.
        recordingQueries.updateUserNotes(notes, Clock.System.now().toEpochMilliseconds(), recordingId)
        // Synced only when the pusher reports the push went through; otherwise the local save
        // stands as SavedOffline.
        if (userNotesPusher.push(recordingId, notes)) UserNotesSaveOutcome.Synced else UserNotesSaveOutcome.SavedOffline
    }

    override suspend fun updateShareLinkExists(recordingId: Int, shareLinkExists: Boolean): Result<Unit> = runCatching {
        // Local only; nothing is sent to the server.
        recordingQueries.updateShareLinkExists(shareLinkExists, recordingId)
        Unit
    }

    override suspend fun getRecording(recordingId: Int): Result<Recording?> = runCatching {
        // The query runs on IO here. Most other reads in this class run on the caller's
        // dispatcher.
        withContext(Dispatchers.IO) { recordingQueries.getRecording(recordingId).executeAsOneOrNull() }
    }

    /**
     * Same full row as getRecording.
     */
    override suspend fun getRecordingMetadata(recordingId: Int): Result<Recording?> = getRecording(recordingId)

    override suspend fun ensureTranscript(recordingId: Int): Result<Boolean> = runCatching {
        // false for a missing row, no user, a timeout, or no transcript from the server. true when
        // one was already stored or has just been fetched.
        val row = recordingQueries.getRecording(recordingId).executeAsOneOrNull() ?: return@runCatching false
        if (row.transcript != null) return@runCatching true
        val userId = currentUserId() ?: return@runCatching false
        // A slow fetch gives false instead of failing the Result.
        val transcript = withTimeoutOrNull(TRANSCRIPT_FETCH_TIMEOUT) { api.getTranscript(userId, recordingId) }
            ?: return@runCatching false
        recordingQueries.updateRecordingTranscript(transcript.encodeToByteArray(), recordingId)
        true
    }

    /**
     * Emits the whole list again on every change to the table.
     */
    override suspend fun getRecordings(): Flow<List<Recording>> =
        recordingQueries.getAllRecordings().asFlow().mapToList(Dispatchers.IO)

    override suspend fun deleteRecording(recording: Recording): Result<Unit> = runCatching {
        // The row is purged in a transaction first. The audio and server deletes follow only after
        // it commits.
        database.transaction { idCoordinator.purgeLocalRow(recording.id) }
        deleteLocalAudioQuietly(recording.fileName, "deleted by the user")
        remote("deleteRecording") {
            // The recording's labels are purged on the server before the recording itself is
            // deleted.
            labelPurger.purgeRemote(it, recording.id)
            api.deleteRecording(it, recording.id)
        }
    }

    override suspend fun deleteMultipleRecordings(recordingSet: Set<Recording>): Result<Unit> = runCatching {
        // Stops at the first failure; recordings already handled stay deleted.
        recordingSet.forEach { deleteRecording(it).getOrThrow() }
    }

    override suspend fun deleteRecordingAudioOnly(recording: Recording): Result<Unit> = runCatching {
        // The row is kept and flagged; only the audio file and its server copy go.
        recordingQueries.updateAudioDeleted(true, recording.id)
        deleteLocalAudioQuietly(recording.fileName, "audio-only delete")
        remote("deleteRecordingAudioOnly") { api.markAudioDeleted(it, recording.id) }
    }

    override suspend fun observeRecording(recordingId: Int): Flow<Recording?> {
        // A new flag for each call, so every observer has its own.
        val fetchLaunched = MutableStateFlow(false)
        return recordingQueries.getRecording(recordingId).asFlow().mapToOneOrNull(Dispatchers.IO)
            .onEach(RecordRepositoryImplObserveRecordingClosure2(fetchLaunched, this, recordingId))
    }

    /**
     * Syncs, then registers each audio file of the recordings folder that has no row yet (a take
     * stopped without a saved note: the meeting widget, Stop & quit, a quit); a row created here is
     * pushed and uploaded when [addingNewRecording] is true. Syncing first keeps the files of
     * rows the server already holds from being registered again.
     */
    override suspend fun updateRecordings(addingNewRecording: Boolean) {
        syncWithRemoteRecordings()
        // Files that already have a row, matched by file name, are skipped.
        audioRecordingManager.getRecordings()
            .filter { getRecordingIdByFileName(it.fileName) == null }
            .forEach { take ->
                val registration = registerLocalRecording(take.fileName) ?: return@forEach
                // Only rows created in this pass are pushed; a file the registrar already knew is
                // not uploaded again.
                if (addingNewRecording && registration.created) pushAndUpload(registration.localRecordingId)
            }
    }

    // At start and on refresh: a take left in the folder by a quit becomes a note.
    override suspend fun syncAndUpdateRecordings() = updateRecordings(true)

    /**
     * Mirrors the server's recordings into the local database: never-synced local rows that
     * collide with server ids are re-keyed first, then every server row is inserted or its
     * status written, and pending note edits are pushed.
     */
    override suspend fun syncWithRemoteRecordings() {
        val userId = currentUserId() ?: return
        // If the pull fails it is logged, and no re-key, mirror or draft push happens.
        val remoteRows = try {
            api.getRecordingsList(userId, includeTranscript = false)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Napier.w("Recording pull failed: ${e.message}")
            return
        }
        // Runs before the mirror so server rows do not land on local-only rows with the same ids.
        // This call sits outside the try, so its errors reach the caller.
        idCoordinator.rekeyLocalOnlyCollisions(api.getRecordingIdentities(userId))
        // One transaction for all rows; measure reports how long it is held.
        lockMonitor.measure("syncWithRemoteRecordings") {
            database.transaction {
                remoteRows.forEach { mirrorRemoteRow(it) }
            }
        }
        // Reached only after a successful pull and mirror.
        userNotesPusher.pushPendingDrafts()
    }

    /** Inserts [remote] locally, or writes its status over the local row it belongs to. */
    private fun mirrorRemoteRow(remote: UserRecording) {
        // A server row with no local id or file name cannot be matched, so it is skipped.
        val localId = remote.localRecordingId ?: return
        val fileName = remote.fileName ?: return
        // The coordinator can veto any write for this id and file name.
        if (!idCoordinator.mayApplyRemoteUpdate(localId, fileName)) return
        val local = recordingQueries.getRecording(localId).executeAsOneOrNull()
        if (local == null) {
            // Missing fields fall back: the display name to the file name, duration and progress
            // to 0, dateTime to recentCutoff (24 hours ago).
            recordingQueries.insertRecording(
                id = localId,
                fileName = fileName,
                displayName = remote.displayName ?: fileName,
                duration = (remote.duration ?: 0).toDouble(),
                dateTime = remote.dateTime ?: recentCutoff(),
                transcript = remote.transcript?.encodeToByteArray(),
                transcriptionStatus = remote.transcriptionStatus,
                retryCount = remote.retryCount.toLong(),
                noteType = remote.noteType,
                textContent = remote.textContent,
                transcriptionProgress = (remote.transcriptionProgress ?: 0).toLong(),
                shareLinkExists = remote.shareLinkExists,
                remoteId = remote.id,
                speakerNames = remote.speakerNames?.toString(),
                speakerNamesPendingSync = false,
                userNotes = remote.userNotes,
                userNotesEditedAt = null,
            )
        } else {
            // remoteId is updated only when the server sends one.
            writeRemoteStatus(remote, local)
            remote.id?.let { recordingQueries.updateRemoteId(it, localId) }
        }
        // The server's partial-transcript marker (free cap, trial budget), shown as the row's chip.
        recordingQueries.updatePartialTranscript(remote.transcribedSeconds?.toLong(), remote.partialReason, localId)
    }

    /** Writes [remote]'s name, transcript and status over [local] as a refresh that keeps a transcript the server lacks. */
    private fun writeRemoteStatus(remote: UserRecording, local: Recording) = writeRemoteRowStatus(
        queries = recordingQueries,
        localRecordingId = local.id,
        fileName = remote.fileName ?: local.fileName,
        displayName = remote.displayName,
        placeholderDisplayName = local.displayName,
        transcript = remote.transcript?.encodeToByteArray(),
        remoteStatus = remote.transcriptionStatus,
        remoteProgress = (remote.transcriptionProgress ?: 0).toLong(),
        isRefresh = true,
        keepLocalTranscriptWhenNull = true,
    )

    override suspend fun getRecordingByFileName(fileName: String): Flow<Recording?> =
        recordingQueries.getRecordingByFileName(fileName).asFlow().mapToOneOrNull(Dispatchers.IO)

    override suspend fun getRecordingIdByFileName(fileName: String): Int? =
        recordingQueries.getRecordingIdByFileName(fileName).executeAsOneOrNull()

    override suspend fun registerLocalRecording(fileName: String): Registration? {
        // Resolved by name inside the recordings folder.
        val file = java.io.File(audioRecordingManager.folderPath, fileName)
        // A missing modification time falls back to recentCutoff.
        val dateTime = audioRecordingManager.getFileLastModifiedLocalDateTime(file.absolutePath) ?: recentCutoff()
        val meta = LocalAudioMeta(
            durationSeconds = com.peldedex.zentetro.platform.audio.AudioFileDuration.seconds(file),
            dateTime = dateTime,
        )
        // An empty string stands for no signed-in user; folder filing turns it back into null.
        val userId = currentUserId() ?: ""
        // 0 when signed out or when the lookup fails, so registration never fails on the server.
        val remoteMax = if (userId.isEmpty()) 0 else runCatching { api.getMaxDeviceLocalRecordingId(userId) }.getOrNull() ?: 0
        // Under the update lock, so the rescan and a save registering the same file make one row.
        return updateMutex.withLock { registrar.register(fileName, meta, userId, remoteMax, file.nameWithoutExtension) }?.also { registration ->
            // A folder chosen for this file before it was saved (record or import from a folder,
            // or the recording sheet's folder) files the note, if that folder still exists.
            folderFilingStore.consumeFor(fileName, userId.ifEmpty { null })
                ?.takeIf { labelRepository.getLabel(it) != null }
                ?.let { labelRepository.assignLabelToRecording(registration.localRecordingId, it.toInt()) }
        }
    }

    /** Creates the server row for [localRecordingId] and uploads its audio. */
    override fun pushAndUpload(localRecordingId: Int) {
        // Fire and forget in lazyFetchScope; the caller gets no result.
        lazyFetchScope.launch {
            val userId = currentUserId() ?: return@launch
            val row = recordingQueries.getRecording(localRecordingId).executeAsOneOrNull() ?: return@launch
            // A second call while the file is claimed does nothing.
            if (!inFlightFiles.tryClaim(row.fileName)) return@launch
            try {
                // The server row is built from the local row under the id the coordinator returns,
                // and that id is used for the upload.
                val id = idCoordinator.ensureRemoteRow(userId, row.id) { toUserRecording(row, userId, it) }
                upload(row.fileName, userId, id)
                    .onSuccess { autoDeleteLocalRecording(id) }
                    .onFailure { recordingQueries.updateTranscriptionStatus(TranscriptStatus.ERROR.status, id) }
            } finally {
                // Released in finally, so an exception or cancellation does not leave the file
                // claimed.
                inFlightFiles.release(row.fileName)
            }
        }
    }

    /**
     * duration is truncated by toInt, so 12.9 becomes 12. The transcript bytes are decoded as
     * UTF-8.
     */
    private fun toUserRecording(row: Recording, userId: String, localId: Int) = UserRecording(
        fileName = row.fileName,
        userId = userId,
        localRecordingId = localId,
        dateTime = row.dateTime,
        duration = row.duration.toInt(),
        transcript = row.transcript?.decodeToString(),
        displayName = row.displayName,
        transcriptionStatus = row.transcriptionStatus,
        retryCount = row.retryCount.toInt(),
        noteType = row.noteType,
        textContent = row.textContent,
        userNotes = row.userNotes,
    )

    private suspend fun upload(fileName: String, userId: String, localId: Int): Result<String> {
        // The meeting context the recording sheet staged for this file (account, nudge, calendar event).
        val meeting = meetingRecordingContextProvider.consumeFor(fileName)
        // The sheet's draft: a title the user or the calendar gave, and the event of its meeting chip.
        val draft = DraftRegistration.of(noteDraftRepository.draftFor(fileName), fileName)
        // Language, speaker detection and translation are always off here whatever the stored
        // options are; only auto-delete is read.
        return backgroundUploadManager.startUpload(
            filePath = java.io.File(audioRecordingManager.folderPath, fileName).absolutePath,
            userId = userId,
            localRecordingId = localId,
            language = null,
            speakerDetectionEnabled = false,
            multilingualTranslationEnabled = false,
            autoDeleteEnabled = userPreferencesRepository.getAutoDeleteRecording(),
            linkedAccountId = meeting?.linkedAccountId,
            originNudgeId = meeting?.originNudgeId,
            calendarEventId = meeting?.calendarEventId,
            startSource = meeting?.startSource,
            keepTitle = draft.keepTitle,
            contextEventId = draft.contextEventId,
            onProgress = { progress -> _uploadProgress.update { it + (localId to progress) } },
        ).onSuccess { _uploadProgress.update { it - localId } }
    }

    /**
     * Without a user it fails before touching the row.
     */
    override suspend fun retryRecordingUpload(recording: Recording): Result<Unit> {
        val userId = currentUserId() ?: return Result.failure(IllegalStateException("No signed-in user"))
        // The retry count and UPLOADING status are written before the upload, and a failed upload
        // does not roll them back.
        recordingQueries.updateRetryCount(recording.id)
        recordingQueries.updateTranscriptionStatus(TranscriptStatus.UPLOADING.status, recording.id)
        // The upload runs in the repository's scope: leaving the note that asked for it doesn't cancel it.
        return lazyFetchScope.async { upload(recording.fileName, userId, recording.id) }.await().map { }
    }

    /**
     * Any failure other than cancellation becomes FAILED.
     */
    override suspend fun requestFullTranscription(recordingId: Int): FullTranscriptionResult =
        try {
            FullTranscriptionResult.fromServer(api.requestFullTranscription(recordingId.toString()))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            FullTranscriptionResult.FAILED
        }

    /**
     * Fixed at 3 on this platform.
     */
    override suspend fun getMaxRetryCount(): Int = MAX_RETRY_COUNT

    override suspend fun isLiveRecordingControlsEnabled(): Boolean = true

    /**
     * Inserts a text note under a freshly allocated device id and creates its server row; the
     * note stays local when the server cannot be reached.
     */
    override suspend fun insertTextNote(
        fileName: String,
        displayName: String,
        textContent: String,
        dateTime: LocalDateTime,
    ): Result<Int?> = runCatching {
        // userId may be null; the note is still saved locally.
        val userId = currentUserId()
        val localId = idCoordinator.allocateDeviceRecordingId(userId)
        recordingQueries.insertRecording(
            id = localId,
            fileName = fileName,
            displayName = displayName,
            duration = 0.0,
            dateTime = dateTime,
            transcript = null,
            transcriptionStatus = TranscriptStatus.COMPLETED.status,
            retryCount = 0L,
            noteType = NoteType.TEXT.type,
            textContent = textContent,
            transcriptionProgress = 100L,
            shareLinkExists = false,
            remoteId = null,
            speakerNames = null,
            speakerNamesPendingSync = false,
            userNotes = null,
            userNotesEditedAt = null,
        )
        // Signed out: the local id is returned and no server row is made.
        if (userId == null) return@runCatching localId
        // Read back so the server row is built from exactly what was stored.
        val row = recordingQueries.getRecording(localId).executeAsOne()
        try {
            idCoordinator.ensureRemoteRow(userId, localId) { toUserRecording(row, userId, it) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A server failure still succeeds with the local id.
            Napier.w("Text note $localId kept local only: ${e.message}")
            localId
        }
    }

    override suspend fun subscribeToRecordingStatus(onUpdate: (RecordingStatusEvent) -> Unit): String {
        // Returns "" when signed out, otherwise the user id that was subscribed.
        val userId = currentUserId() ?: return ""
        // Updates without local_recording_id are ignored, and deletes also need a numeric id. Both
        // run in lazyFetchScope, so the callbacks return at once.
        api.subscribeToRecordingStatus(
            userId,
            onUpdate = { row ->
                val localId = row.localRecordingId() ?: return@subscribeToRecordingStatus
                lazyFetchScope.launch { refreshRecordingFromRemote(localId).getOrNull()?.let(onUpdate) }
            },
            onDelete = { row ->
                val localId = row.localRecordingId() ?: return@subscribeToRecordingStatus
                val remoteRowId = row["id"]?.jsonPrimitive?.longOrNull ?: return@subscribeToRecordingStatus
                lazyFetchScope.launch { purgeRecordingDeletedElsewhere(localId, remoteRowId) }
            },
        )
        return userId
    }

    /**
     * Null for a missing key, a JSON null or a non-integer. An object or array value throws.
     */
    private fun JsonObject.localRecordingId(): Int? = this["local_recording_id"]?.jsonPrimitive?.intOrNull

    override suspend fun refreshRecordingFromRemote(recordingId: Int): Result<RecordingStatusEvent?> = runCatching {
        // null when signed out, or when the server or local row is missing.
        val userId = currentUserId() ?: return@runCatching null
        val remote = api.getRecordingByLocalId(userId, recordingId) ?: return@runCatching null
        val local = recordingQueries.getRecording(recordingId).executeAsOneOrNull() ?: return@runCatching null
        // The partial-transcript marker is written as in the mirror.
        writeRemoteStatus(remote, local).also {
            recordingQueries.updatePartialTranscript(remote.transcribedSeconds?.toLong(), remote.partialReason, recordingId)
        }
    }

    override suspend fun fetchRemoteRecordingStatus(recordingId: Int): Result<RecordingStatusSnapshot?> = runCatching {
        val userId = currentUserId() ?: return@runCatching null
        api.getRecordingStatusByLocalId(userId, recordingId)
    }

    override suspend fun getLocalRecordingStatus(recordingId: Int): RecordingStatusSnapshot? =
        recordingQueries.getRecording(recordingId).executeAsOneOrNull()?.let {
            RecordingStatusSnapshot(it.id, it.transcriptionStatus, it.transcriptionProgress)
        }

    /**
     * Refreshed one at a time; ids that fail or return null are left out.
     */
    override suspend fun refreshInFlightRecordings(): List<RecordingStatusEvent> =
        recordingQueries.getInFlightRecordingIds().executeAsList().mapNotNull {
            refreshRecordingFromRemote(it).getOrNull()
        }

    // Each tick replaces the previous query (flatMapLatest), so its cutoff moves on.
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun observeRecentInFlightRecordingIds(): Flow<List<Int>> {
        val onTick = RecordRepositoryImplObserveRecentInFlightRecordingIdsInlinedFlatMapLatestClosure(this)
        return flow<Unit> { RecordRepositoryImplObserveRecentInFlightRecordingIdsClosure().invoke(this) }
            .flatMapLatest { tick -> flow { onTick(this, tick) } }
    }

    override fun observeRecordingChannelHealth(): Flow<RecordingChannelHealth> = api.observeRecordingChannelHealth()

    override fun observeSessionRefreshes(): Flow<Unit> = api.observeSessionRefreshes()

    override suspend fun unsubscribeFromRecordingStatus(userId: String?) {
        // An explicit userId wins, then the current user; with neither, nothing happens.
        val id = userId ?: currentUserId() ?: return
        api.unsubscribeFromRecordingStatus(id)
    }

    override suspend fun downloadRecording(recording: Recording): Result<Unit> {
        val userId = currentUserId() ?: return Result.failure(IllegalStateException("No signed-in user"))
        // Object key "<userId>/<fileName>"; the file goes to the recordings folder under the same
        // name.
        return backgroundDownloadManager.startDownload(
            objectKey = "$userId/${recording.fileName}",
            downloadPath = java.io.File(audioRecordingManager.folderPath, recording.fileName).absolutePath,
            recordingId = recording.id,
            onProgress = { progress -> _downloadProgress.update { it + (recording.id to progress) } },
        ).map { _downloadProgress.update { it - recording.id } }
    }

    /**
     * Same key layout as downloadRecording.
     */
    override suspend fun deleteRecordingFromS3(userId: String, fileName: String): Result<Unit> =
        s3Api.deleteFile("$userId/$fileName")

    override suspend fun getRecordingCount(): Flow<Int> = flow {
        getRecordings().collect(RecordRepositoryImplGetRecordingCountClosure2x1(this))
    }

    override suspend fun hasRecordingAboveThreshold(threshold: Int): Result<Boolean> = runCatching {
        recordingQueries.hasRecordingAboveThreshold(threshold).executeAsOne()
    }

    override suspend fun hasRemoteRecordings(): Result<Boolean> = runCatching {
        val userId = currentUserId() ?: return@runCatching false
        // Only checks that the server holds at least one recording identity.
        api.getRecordingIdentities(userId).isNotEmpty()
    }

    override suspend fun countCompletedRealRecordings(): Result<Long> = runCatching {
        recordingQueries.countCompletedRealRecordings().executeAsOne()
    }

    override suspend fun getTotalRecordingDurationMinutes(): Flow<Double> = flow {
        getRecordings().collect(RecordRepositoryImplGetTotalRecordingDurationMinutesClosure2x1(this))
    }

    /**
     * Saved as a text note dated recentCutoff, with the transcript as its text; a null id becomes
     * 0.
     */
    override suspend fun addWelcomeRecording(welcomeFileName: String, displayName: String, transcript: String): Result<Int> =
        insertTextNote(welcomeFileName, displayName, transcript, recentCutoff()).map { it ?: 0 }

    private companion object {
        const val MAX_RETRY_COUNT = 3
        /**
         * With the time at 12:00, the cutoff is 12:00 the day before, in the system time zone.
         */
        val RECENT_IN_FLIGHT_WINDOW = 24.hours
    }
}
