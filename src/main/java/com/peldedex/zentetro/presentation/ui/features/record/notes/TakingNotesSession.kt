package com.peldedex.zentetro.presentation.ui.features.record.notes

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.logNotesCancelledEarly
import com.peldedex.zentetro.analytics.logNotesConsentShown
import com.peldedex.zentetro.analytics.logNotesDiscardDialogShown
import com.peldedex.zentetro.analytics.logNotesDiscarded
import com.peldedex.zentetro.analytics.logNotesLockHintShown
import com.peldedex.zentetro.analytics.logNotesOpenedAfterSave
import com.peldedex.zentetro.analytics.logNotesSaved
import com.peldedex.zentetro.analytics.logNotesTyped
import com.peldedex.zentetro.domain.model.calendar.CurrentCalendarEvent
import com.peldedex.zentetro.domain.model.calendar.attendeeChipLabel
import com.peldedex.zentetro.domain.model.notes.capUserNotes
import com.peldedex.zentetro.domain.repository.local.notes.NoteDraftRepository
import com.peldedex.zentetro.presentation.ui.features.record.RecordContract
import com.peldedex.zentetro.presentation.ui.features.record.RecordingSheetFlags
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Taking-notes lifecycle for a recording session, behind the [TakingNotesHost] facade:
 * draft creation, debounced autosave, calendar chip and title, save and discard flows.
 *
 * Ownership: nothing here touches the recorder — the host owns it. This class owns the autosave job,
 * the draft repository interactions and the chosen folder.
 */
class TakingNotesSession(
    private val drafts: NoteDraftRepository,
    /** Returns the current calendar event, or null if there is none. */
    private val currentEvent: suspend () -> CurrentCalendarEvent?,
    /** Finalizes the draft into a saved note and returns its id; a failure means the note was saved offline. */
    private val finalize: suspend (fileName: String) -> Result<Int?>,
    /** Keeps the typed notes as a text-only note (the discard dialog's keep option). */
    private val keepNotesAsTextNote: suspend (
        fileName: String, title: String?, notes: String, folderLabelId: Long?
    ) -> Result<Int?>,
    /** How many sessions have already shown the mic-lock hint. */
    private val lockHintShownCount: suspend () -> Int,
    private val incrementLockHintShownCount: suspend () -> Unit,
    private val analytics: AnalyticsHelper,
    private val host: TakingNotesHost,
    private val scope: CoroutineScope,
    /** Snapshot of the current recording sheet flags. */
    private val flags: () -> RecordingSheetFlags,
    private val emit: (RecordContract.Effect) -> Unit,
    private val autosaveDebounceMillis: Long = AUTOSAVE_DEBOUNCE_MILLIS,
    /** True while the recording sheet is actually on screen (gates the mic-lock hint). */
    private val sheetVisible: () -> Boolean = { true },
) {
    private val _state = MutableStateFlow(TakingNotesState())
    val state: StateFlow<TakingNotesState> = _state.asStateFlow()

    private var fileName: String? = null
    /** Bumped on every begin; async work captures it to detect a stale session. */
    private var generation = 0
    private var recordedSeconds = 0L
    private var paused = false
    private var userTouchedTitle = false
    private var chipRemoved = false
    private var dirtyNotes = false
    private var dirtyTitle = false
    /** Mic-lock hint evaluated at most once per session. */
    private var lockHintChecked = false
    /** Calendar event attached to this session, if any. */
    private var calendarEventId: String? = null
    /** Folder chosen for this session; used when keeping the notes as a text note. */
    private var chosenFolderId: Long? = null

    private var autosaveJob: Job? = null
    private val writeLock = Mutex()

    val isActive: Boolean get() = fileName != null

    // region consent accept

    fun begin(fileName: String, folderId: Long? = null) {
        // Clears the previous session's flags first; fileName must be set after this, because
        // resetAll() nulls it.
        resetAll()
        this.fileName = fileName
        this.chosenFolderId = folderId
        // The generation is captured before any suspension so that calendar work and completion
        // can tell whether this session was replaced by a later begin().
        val gen = ++generation
        // editorAvailable() reads fileName, so it has to run after fileName is assigned, or the
        // editor would start disabled.
        _state.value = TakingNotesState(notesEditorAvailable = editorAvailable())
        analytics.logNotesConsentShown()
        scope.launch {
            try {
                // Every draft write of this session is serialized through writeLock.
                writeLock.withLock {
                    // The draft starts with no title or event; resolveCalendar rewrites it with
                    // calendar data if an event turns up.
                    drafts.startDraft(fileName, title = null, titleSource = null, calendarEventId = null)
                    if (folderId != null) drafts.saveFolderIds(fileName, listOf(folderId))
                }
                // Calendar lookup runs unlocked, but its result is written under the lock,
                // re-checking the session is still the same one.
                resolveCalendar(fileName, gen)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Napier.e("TakingNotesSession: draft start failed", e)
            }
        }
    }

    /** Attaches the current calendar event (chip and, unless the user edited it, the title); no-op without one. */
    private suspend fun resolveCalendar(file: String, gen: Int) {
        val event = currentEvent() ?: return
        writeLock.withLock {
            // Skips the write if the session ended, was replaced, had its chip removed, or started
            // saving while currentEvent() was suspended.
            if (fileName != file || generation != gen || chipRemoved || _state.value.isSaving) return
            calendarEventId = event.id
            val label = attendeeChipLabel(event.attendees)
            val chips = MeetingChipsUi(event.id, event.subject, event.startAt, label?.first, label?.second ?: 0)
            val applyTitle = !userTouchedTitle && !event.subject.isNullOrBlank()
            _state.update { s ->
                if (applyTitle) {
                    // The !! cannot fail here, because applyTitle already requires a non-blank
                    // subject.
                    s.copy(meetingChips = chips, noteTitle = event.subject!!, titleSource = "calendar")
                } else {
                    s.copy(meetingChips = chips)
                }
            }
            val current = _state.value
            // Rewrites the whole draft header, so the event id and the possibly calendar-derived
            // title are persisted together.
            drafts.startDraft(
                file,
                title = current.noteTitle.takeIf { it.isNotBlank() },
                titleSource = current.titleSource,
                calendarEventId = event.id,
            )
        }
    }

    // endregion

    // region host reports

    /** Recomputes editor availability after the flags changed. */
    fun onFlagsChanged() {
        val available = editorAvailable()
        _state.update { it.copy(notesEditorAvailable = available) }
    }

    private fun editorAvailable(): Boolean = flags().typedNotes && fileName != null

    /** User typed; the text is capped before it is stored. */
    fun onNotesChanged(text: String) {
        // Edits are ignored once saving starts, so the flushed text is the final text.
        if (!editorAvailable() || _state.value.isSaving) return
        _state.update { it.copy(notesText = text.capUserNotes()) }
        dirtyNotes = true
        scheduleAutosave()
    }

    /** User edited the title. */
    fun onTitleChanged(text: String) {
        // Unlike notes, the title can be edited even when the typed-notes editor is unavailable;
        // only an active session is required.
        if (fileName == null || _state.value.isSaving) return
        userTouchedTitle = true
        // A blank title clears its source, so the draft stores no title rather than an empty one.
        _state.update { it.copy(noteTitle = text, titleSource = if (text.isBlank()) null else "user") }
        dirtyTitle = true
        scheduleAutosave()
    }

    /** User picked a folder for this session's note. */
    fun onFolderChosen(labelId: Long?) {
        val file = fileName ?: return
        chosenFolderId = labelId
        scope.launch {
            try {
                writeLock.withLock {
                    // The file is checked again under the lock, because the session may have ended
                    // or changed while this coroutine waited.
                    if (fileName == file) drafts.saveFolderIds(file, listOfNotNull(labelId))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Napier.e("TakingNotesSession: folder save failed", e)
            }
        }
    }

    /** Meeting chip ×: don't attach calendar data; a calendar-derived title is cleared. */
    fun onRemoveEventChip() {
        val file = fileName ?: return
        // This is set synchronously so that a calendar lookup still in flight sees it and does not
        // attach the chip afterwards.
        chipRemoved = true
        scope.launch {
            writeLock.withLock {
                if (fileName != file) return@launch // user stopped while we waited for the lock
                calendarEventId = null
                _state.update { current ->
                    if (current.titleSource == "calendar") {
                        current.copy(noteTitle = "", titleSource = null, meetingChips = null)
                    } else {
                        current.copy(meetingChips = null)
                    }
                }
                val s = _state.value
                drafts.startDraft(
                    file,
                    title = s.noteTitle.takeIf { it.isNotBlank() },
                    titleSource = s.titleSource,
                    calendarEventId = null,
                )
                // startDraft above already persisted the current title, so no separate title write
                // is pending.
                dirtyTitle = false
            }
        }
    }

    private fun scheduleAutosave() {
        // Each edit restarts the quiet window. For example, with the 2,000 ms default, edits at 0
        // s and 1.5 s produce a single write at about 3.5 s.
        autosaveJob?.cancel()
        autosaveJob = scope.launch {
            delay(autosaveDebounceMillis)
            writeDirty()
        }
    }

    // NonCancellable lets a write that has started finish, flag updates included, even if the
    // autosave job is cancelled by a newer edit or end(). Only the delay before it is cancellable.
    private suspend fun writeDirty() = withContext(NonCancellable) {
        writeLock.withLock {
            // The session may have ended before the lock was acquired.
            val file = fileName ?: return@withLock
            // Each dirty field is cleared only when the text captured above is still the current
            // value: a keystroke landing while the write is in flight keeps the flag set, so the
            // next debounce or flush writes the newer text.
            if (dirtyNotes) {
                val notesToWrite = _state.value.notesText
                drafts.saveNotes(file, notesToWrite)
                // If the text changed during saveNotes, the flag stays set, so the newer text is
                // written on the next pass.
                if (_state.value.notesText == notesToWrite) dirtyNotes = false
            }
            if (dirtyTitle) {
                val current = _state.value
                val titleToWrite = current.noteTitle
                val source = current.titleSource
                drafts.saveTitle(file, titleToWrite.takeIf { it.isNotBlank() }, source)
                if (_state.value.noteTitle == titleToWrite && _state.value.titleSource == source) {
                    dirtyTitle = false
                }
            }
        }
    }

    /** Cancels the pending autosave and writes pending edits now. */
    suspend fun flushNow() {
        // The pending debounce is cancelled so the same edits are not written twice.
        autosaveJob?.cancel()
        writeDirty()
    }

    /** Fire-and-forget [flushNow]. */
    fun flush() {
        if (fileName == null) return
        scope.launch { flushNow() }
    }

    // endregion

    // region stage machine + capture ticks

    /**
     * Recording tick from the host: updates the stage and, once per session, may show the
     * mic-lock hint.
     */
    fun onTick(seconds: Long) {
        recordedSeconds = seconds
        updateStage()
        if (fileName == null || _state.value.captureStage != CaptureStage.TAKING ||
            lockHintChecked || !sheetVisible()
        ) return
        // This is set before launching, so later ticks in the same session do not start a second
        // check while the first is suspended.
        lockHintChecked = true
        scope.launch {
            val shown = lockHintShownCount()
            // fileName is checked again because the session may have ended while the count was
            // being read.
            if (shown >= LOCK_HINT_MAX_SESSIONS || fileName == null) return@launch
            incrementLockHintShownCount()
            _state.update { it.copy(showLockHint = true) }
            // Passes this session's ordinal. For example, a stored count of 0 logs 1.
            analytics.logNotesLockHintShown(shown + 1)
        }
    }

    /** Recording paused or resumed; pausing flushes pending edits. */
    fun onPausedChanged(isPaused: Boolean) {
        paused = isPaused
        updateStage()
        if (isPaused) flush()
    }

    private fun updateStage() {
        val stage = CaptureStagePolicy.stageForSeconds(recordedSeconds, paused)
        _state.update { it.copy(captureStage = stage) }
    }

    // endregion

    // region stop + save & view

    /**
     * Stop tap: flushes pending edits, marks the draft saved and stops the recorder, then
     * completes the save (optionally opening the note).
     */
    suspend fun save(recordedSeconds: Long, openNote: Boolean) {
        val file = fileName ?: return
        // Guards against a second stop tap while a save is already running.
        if (_state.value.isSaving) return
        _state.update { it.copy(showDiscardConfirm = false, isSaving = true) }
        // This becomes true only after markSaved succeeds, so the rollback below reverts the draft
        // only when it was actually marked saved.
        var noteFinalized = false
        try {
            // Pending edits are written before markSaved, so the saved draft holds the latest
            // text.
            flushNow()
            writeLock.withLock { drafts.markSaved(file) }
            noteFinalized = true
            host.stopRecorder()
        } catch (e: Throwable) {
            // Release the saving guard; a draft already marked saved goes back to recording.
            _state.update { it.copy(isSaving = false) }
            if (noteFinalized) {
                // NonCancellable makes the rollback to recording run even when the failure is a
                // cancellation.
                withContext(NonCancellable) { writeLock.withLock { drafts.markRecording(file) } }
            }
            throw e
        }
        logSaved(recordedSeconds)
        complete(file, recordedSeconds, openNote)
    }

    /**
     * The recorder stopped without this session's stop tap. If a session exists, its draft is
     * flushed and marked saved before completing; otherwise the host just finishes the save.
     */
    suspend fun onExternalStop(recordedSeconds: Long, sheetVisible: Boolean) {
        val file = fileName
        if (file == null) {
            // Without a session there is no draft to flush; the second argument is passed as true.
            host.finishSaved(recordedSeconds, true)
            return
        }
        _state.update { it.copy(isSaving = true) }
        try {
            flushNow()
            writeLock.withLock { drafts.markSaved(file) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Best-effort: the save still completes with whatever the draft holds.
            Napier.e("TakingNotesSession: flush on external stop failed", e)
        }
        logSaved(recordedSeconds)
        complete(file, recordedSeconds, sheetVisible)
    }

    /**
     * Shared tail of a save (stop tap or external stop): the host's finishSaved, the session end,
     * then — when the note should open — finalize and navigation.
     */
    private suspend fun complete(file: String, recordedSeconds: Long, openNote: Boolean) {
        // end() does not change generation; only a later begin() does. A mismatch after finalize
        // therefore means a new session started.
        val gen = generation
        try {
            // When the note is about to open, the host does not navigate home.
            host.finishSaved(recordedSeconds, navigateHome = !openNote)
        } catch (e: Throwable) {
            // The session ends even if the host fails, so no stale draft state outlives the error.
            end()
            throw e
        }
        end()
        if (!openNote) return
        // A failed finalize yields null, which leads to the offline path below.
        val noteId = finalize(file).getOrNull()
        analytics.logNotesOpenedAfterSave(pending = noteId == null)
        // Navigate only if no new session started in the meantime.
        if (generation != gen) return
        if (noteId != null) {
            emit(RecordContract.Effect.NavigateToTranscriptScreen(noteId))
        } else {
            emit(RecordContract.Effect.NavigateToHomeScreen)
            emit(RecordContract.Effect.ShowSavedOffline)
        }
    }

    private fun logSaved(recordedSeconds: Long) {
        val s = _state.value
        // This logs the length of the stored text, which is already capped.
        analytics.logNotesTyped(s.notesText.length)
        analytics.logNotesSaved(
            durationSeconds = recordedSeconds,
            hasNotes = s.notesText.isNotBlank(),
            hasCalendar = calendarEventId != null,
            titleSource = s.titleSource ?: "none",
        )
    }

    // endregion

    // region accidental start + discard

    /** User cancelled an accidental start: discard audio and draft, or ask first if notes were typed. */
    suspend fun onCancelAccidentalStart() {
        val file = fileName ?: return
        // Once the taking stage is reached the recording is no longer treated as accidental.
        if (_state.value.captureStage == CaptureStage.TAKING) return
        if (_state.value.notesText.isNotBlank()) {
            // Typed notes exist: let the user decide in the discard dialog.
            showDiscardDialog()
            return
        }
        analytics.logNotesCancelledEarly(recordedSeconds)
        discardAudioAndDraft(file)
    }

    /** User tapped the top-bar discard icon — never saves implicitly. */
    fun onRequestDiscard() = showDiscardDialog()

    private fun showDiscardDialog() {
        _state.update { it.copy(showDiscardConfirm = true) }
        analytics.logNotesDiscardDialogShown()
    }

    fun onDismissDiscard() = _state.update { it.copy(showDiscardConfirm = false) }

    /**
     * User confirmed the discard dialog, either keeping the typed notes as a text note or
     * dropping them.
     *
     * Returns false when "keep" could not persist the typed notes as a text note: the dialog
     * stays open and the audio is NOT destroyed, so the user can retry or explicitly choose
     * the destructive option.
     */
    suspend fun onConfirmDiscard(keepNotes: Boolean): Boolean {
        val file = fileName ?: return true
        val notes = _state.value.notesText
        // Blank notes are never kept, even when keep was chosen; they are discarded like a plain
        // drop.
        val keep = keepNotes && notes.isNotBlank()
        if (keep) {
            // The typed text is written to the draft before it is turned into a text note.
            flushNow()
            val saved = keepNotesAsTextNote(
                file,
                _state.value.noteTitle.takeIf { it.isNotBlank() },
                notes,
                chosenFolderId,
            )
            if (saved.isFailure) {
                Napier.e("TakingNotesSession: keeping notes as text note failed", saved.exceptionOrNull())
                // Returning here, before discardAudioAndDraft, leaves the audio and the draft
                // intact.
                return false
            }
        }
        analytics.logNotesDiscarded(keep)
        discardAudioAndDraft(file)
        return true
    }

    private suspend fun discardAudioAndDraft(file: String) {
        // Cancels a pending debounce so it cannot write into a draft that is about to be deleted.
        autosaveJob?.cancel()
        var failure: Throwable? = null
        try {
            host.discardAudio()
        } catch (t: Throwable) {
            failure = t
        }
        try {
            // Even if the audio discard failed, the draft is still deleted; the session ends
            // either way and the first failure propagates.
            writeLock.withLock { drafts.delete(file) }
        } catch (t: Throwable) {
            end()
            throw t
        }
        end()
        // An audio-discard failure is raised only after the draft is deleted and the session has
        // ended.
        failure?.let { throw it }
    }

    /** Deletes the draft and ends the session without saving. */
    suspend fun abandon() {
        val file = fileName ?: return
        autosaveJob?.cancel()
        try {
            writeLock.withLock { drafts.delete(file) }
        } catch (t: Throwable) {
            end()
            throw t
        }
        end()
    }

    private fun end() {
        autosaveJob?.cancel()
        resetAll()
        // A fresh state also sets editorAvailable back to false and clears any dialog and saving
        // flags.
        _state.value = TakingNotesState()
    }

    private fun resetAll() {
        fileName = null
        recordedSeconds = 0
        paused = false
        userTouchedTitle = false
        chipRemoved = false
        dirtyNotes = false
        dirtyTitle = false
        lockHintChecked = false
        calendarEventId = null
        chosenFolderId = null
        // The job is dropped only after end() has cancelled it; resetAll() itself never cancels
        // it.
        autosaveJob = null
    }

    // endregion

    companion object {
        /** Autosave quiet window after typing. */
        const val AUTOSAVE_DEBOUNCE_MILLIS = 2_000L

        /** Mic-lock hint shows in at most this many sessions. */
        const val LOCK_HINT_MAX_SESSIONS = 3
    }
}
