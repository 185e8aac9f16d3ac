/*
 * Loads a note that someone shared with the user into the transcript screen state, and reloads it
 * on retry. The controller reads and changes screen state only through the injected read and write
 * lambdas. open records which note and share to show, then load launches a coroutine that marks
 * the screen loading, finds the matching list row and fetches its detail. It then either fills in
 * the transcript, summary, header and speaker names, or writes an error message. Audio is
 * downloaded only after a successful detail fetch, and each new load cancels the previous one.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.domain.model.NoteType
import com.peldedex.zentetro.domain.model.share.PersonShareError
import com.peldedex.zentetro.domain.model.share.SharedNoteDetail
import com.peldedex.zentetro.domain.model.share.SharedWithMeNote
import com.peldedex.zentetro.domain.model.share.sharedWithMeNoteId
import com.peldedex.zentetro.domain.model.speaker.SpeakerName
import com.peldedex.zentetro.domain.model.speaker.SpeakerNameSource
import com.peldedex.zentetro.domain.repository.share.SharedWithMeRepository
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptContract.SharedNoteHeader
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.shared_note_load_failed
import zentetro.composeapp.generated.resources.shared_note_unavailable
import org.jetbrains.compose.resources.StringResource

internal class SharedNoteController(
    private val repository: SharedWithMeRepository,
    private val scope: CoroutineScope,
    private val read: () -> TranscriptContract.State,
    private val write: (reduce: (TranscriptContract.State) -> TranscriptContract.State) -> Unit,
    private val parseTranscript: (String) -> TranscriptData = { TranscriptData.PlainText(it) },
    private val errorText: suspend (StringResource) -> String,
    private val onAudioReady: (String) -> Unit,
    private val onOpened: () -> Unit,
) {
    private var noteId: Int? = null
    private var shareId: String? = null
    // Holds the load in progress so the next load can cancel it.
    private var job: Job? = null
    // Never reset, so onOpened runs at most once for this controller, even when open is called
    // again for another note.
    private var openedLogged: Boolean = false

    fun open(noteId: Int, shareId: String? = null) {
        this.noteId = noteId
        this.shareId = shareId
        load(forceRefresh = false)
    }

    fun retry() {
        // Does nothing until open has supplied a note id; otherwise it reloads with forceRefresh
        // passed on to getDetail.
        if (noteId != null) load(forceRefresh = true)
    }

    private fun load(forceRefresh: Boolean) {
        val id = noteId ?: return
        // Cancelling first stops an older load from overwriting state after a newer one has
        // started; cancellation takes effect at the job's next suspension point.
        job?.cancel()
        job = scope.launch {
            write {
                it.copy(
                    transcript = ResourceUiState.Loading(),
                    isSharedView = true,
                    sharedNote = it.sharedNote ?: SharedNoteHeader(shareId = null, title = null),
                    isSummaryLoading = true,
                )
            }
            val row = find(id)
            // A note missing from the list even after a sync is reported as unavailable, and its
            // detail is never requested.
            if (row == null) {
                fail(Res.string.shared_note_unavailable)
                return@launch
            }
            // Keep the shown header if it already belongs to this share; otherwise seed it from the list row.
            write {
                val initialHeader = if (it.sharedNote?.shareId == row.shareId) it.sharedNote
                else SharedNoteHeader(shareId = row.shareId, title = row.title, dateTime = row.dateTime)
                it.copy(sharedByDisplayName = row.sharedByName, sharedNote = initialHeader)
            }
            repository.getDetail(row.shareId, forceRefresh = forceRefresh).fold(
                onSuccess = { detail ->
                    show(row, detail)
                    loadAudio(row.shareId, detail)
                },
                onFailure = { error ->
                    fail(
                        if (error is PersonShareError && error.code in ACCESS_LOST_CODES) Res.string.shared_note_unavailable
                        else Res.string.shared_note_load_failed,
                    )
                },
            )
        }
    }

    // Reads the cached list first and syncs only on a miss, then checks once more; a second miss
    // returns null.
    private suspend fun find(id: Int): SharedWithMeNote? {
        val wanted = shareId
        findCached(wanted, id)?.let { return it }
        repository.sync()
        return findCached(wanted, id)
    }

    private fun show(row: SharedWithMeNote, detail: SharedNoteDetail) {
        // With the flag off, the empty map leaves transcript lines unchanged and clears
        // speakerNames in state.
        val names = if (read().noteFlags.speakerNamesUiEnabled) detail.speakerNames else emptyMap()
        val body = detail.bodyText()
        // Speaker names are substituted only into plain-text results; other parsed forms pass
        // through as parsed. The default parser always yields PlainText.
        val data = when (val parsed = parseTranscript(body)) {
            is TranscriptData.PlainText -> TranscriptData.PlainText(applySpeakerNamesToLines(parsed.text, names))
            else -> parsed
        }
        // A null summary gives hasSummary false and no ready insight types, yet insightsLoaded is
        // still true. Duration falls back from the detail to the row, then to 0.
        val summary = detail.notesMarkdown()
        write { state ->
            state.copy(
                transcript = ResourceUiState.Success(body),
                transcriptData = data,
                sharedByDisplayName = detail.sharedByName.ifBlank { row.sharedByName },
                sharedNote = SharedNoteHeader(
                    shareId = row.shareId,
                    title = detail.title ?: row.title,
                    dateTime = detail.dateTime ?: row.dateTime,
                    isTextNote = detail.noteType == NoteType.TEXT.type,
                    accessLevel = detail.accessLevel,
                    linkUrl = detail.linkUrl,
                ),
                hasSummary = summary != null,
                insightsLoaded = true,
                summaryContent = summary,
                isSummaryLoading = false,
                readyInsightTypes = if (summary != null) setOf(InsightType.SUMMARY) else emptySet(),
                speakerNames = names.mapValues { SpeakerName(it.value, SpeakerNameSource.User) },
                duration = detail.durationSeconds ?: row.durationSeconds ?: 0L,
            )
        }
        if (!openedLogged) {
            openedLogged = true
            onOpened()
        }
    }

    // Skips notes with no audio URL, text notes and recordings already on disk. A failed download
    // is dropped silently, so the player stays hidden.
    private suspend fun loadAudio(shareId: String, detail: SharedNoteDetail) {
        if (detail.audioUrl == null) return
        if (detail.noteType == NoteType.TEXT.type) return
        if (read().doesRecordingFileExist) return
        val path = repository.downloadAudio(shareId).getOrNull() ?: return
        onAudioReady(path)
        write {
            it.copy(
                doesRecordingFileExist = true,
                isPlayerVisible = true,
                playerDock = PlayerDock.Mini,
            )
        }
    }

    // Only the transcript and the summary-loading flag change, so any header or transcript data
    // already shown stays in state.
    private suspend fun fail(message: StringResource) {
        val text = errorText(message)
        write {
            it.copy(
                transcript = ResourceUiState.Error(text),
                isSummaryLoading = false,
            )
        }
    }

    private suspend fun findCached(wanted: String?, id: Int): SharedWithMeNote? {
        // first() takes the current snapshot of the list without staying subscribed.
        val current = repository.observe().first()
        // With a share id, the first row with that id wins. Without one, singleOrNull returns null
        // when zero rows or more than one row map to the note id, and that result leads to a sync.
        return if (wanted != null) current.firstOrNull { it.shareId == wanted }
        else current.singleOrNull { sharedWithMeNoteId(it.shareId) == id }
    }

    private companion object {
        /**
         * Error codes from PersonShareError that mean the share can no longer be read.
         */
        val ACCESS_LOST_CODES = setOf("not_found", "not_allowed")
    }
}
