package com.peldedex.zentetro.presentation.ui.features.record

import androidx.compose.runtime.internal.StabilityInferred
import com.peldedex.zentetro.domain.folder.FolderFilingStore
import com.peldedex.zentetro.domain.folder.FolderTargetLatch
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.domain.usecase.features.record.FinalizeRecordingUseCase
import com.peldedex.zentetro.platform.meeting.MeetingRecordingContextProvider
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.record.notes.TakingNotesSession
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@StabilityInferred(parameters = 0)
class RecordViewModel(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val meetingRecordingContextProvider: MeetingRecordingContextProvider,
    private val labelRepository: LabelRepository,
    private val finalizeRecording: FinalizeRecordingUseCase,
    private val folderFilingStore: FolderFilingStore,
    private val notesSession: TakingNotesSession,
) : BaseViewModel<RecordContract.Event, RecordContract.State, RecordContract.Effect>() {

    private val folderTarget = FolderTargetLatch()
    private var folderNames: Map<Long, String> = emptyMap()

    private var persistedCapture: Pair<String, Long>? = null

    // Serializes folder filing writes for the current recording.
    private val persistLock = Mutex()

    private fun observeNotesSession() {
        notesSession.state.onEach { ns ->
            setState {
                copy(
                    captureStage = ns.captureStage,
                    notesText = ns.notesText,
                    noteTitle = ns.noteTitle,
                    titleSource = ns.titleSource,
                    meetingChips = ns.meetingChips,
                    showDiscardConfirm = ns.showDiscardConfirm,
                    showLockHint = ns.showLockHint,
                    isSaving = ns.isSaving,
                    notesEditorAvailable = ns.notesEditorAvailable,
                )
            }
        }.launchIn(screenModelScope)
    }

    private suspend fun openSavedNote(fileName: String?) {
        if (fileName == null) {
            setEffect { RecordContract.Effect.NavigateToHomeScreen }
            return
        }
        val id = finalizeRecording(fileName).getOrNull()
        if (id != null) {
            setEffect { RecordContract.Effect.NavigateToTranscriptScreen(id) }
        } else {
            setEffect { RecordContract.Effect.NavigateToHomeScreen }
            // When finalizing fails, the user goes home and is then told the note was kept
            // offline.
            setEffect { RecordContract.Effect.ShowSavedOffline }
        }
    }

    private fun captureMeetingContextForUpload() {
        val fileName = extractFilenameFromRecordingPath() ?: return
        meetingRecordingContextProvider.captureFor(fileName)
    }

    private fun observeFolderNames() {
        labelRepository.observeFolders()
            .onEach { folders ->
                folderNames = folders.associate { it.id to it.name }
                // This re-resolves the shown name on every folder change. If the folder no longer
                // exists, the name becomes null.
                refreshTargetFolder()
            }
            .launchIn(screenModelScope)
    }

    private fun refreshTargetFolder() {
        val id = folderTarget.current()
        setState {
            copy(
                targetFolderId = id,
                targetFolderName = id?.let { folderNames[it] },
            )
        }
    }

    private fun setCaptureFolder(labelId: Long?) {
        // While idle, the choice is only held as pending. Once recording, it becomes active and is
        // written for the current file at once.
        if (currentState.recordingIdle) folderTarget.setPending(labelId, isPicker = true) else folderTarget.setActive(labelId)
        refreshTargetFolder()
        if (!currentState.recordingIdle) {
            persistCaptureFolder(labelId)
            notesSession.onFolderChosen(labelId)
        }
    }

    private fun persistCaptureFolder(labelId: Long?) {
        // Without a recording path, nothing is persisted.
        val fileName = extractFilenameFromRecordingPath() ?: return
        screenModelScope.launch {
            // The lock queues each launched write, so filing calls run one at a time in the order
            // they acquire it. A quick second folder choice cannot overlap the first.
            persistLock.withLock {
                // A failed user lookup gives null, and filing still proceeds with it.
                val userId = getUserIdUseCase(Unit).getOrNull()
                try {
                    if (labelId == null) folderFilingStore.consumeFor(fileName, userId)
                    else folderFilingStore.captureFor(fileName, labelId, userId)
                    // This is updated only after the store call returns. A null label clears it,
                    // and a failed write keeps the previous value.
                    persistedCapture = if (labelId != null) fileName to labelId else null
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so the generic catch below does not swallow it and
                    // keep the coroutine running.
                    throw e
                } catch (e: Exception) {
                    Napier.w("Folder persist failed: ${e.message}")
                }
            }
        }
    }

}
