/*
 * Runs after an inline segment edit as a suspend lambda over a CoroutineScope that it does not
 * use. NoteTextActions.saveSegmentEdit gets the save call and a read-back of the stored
 * transcript, and the SegmentSaveOutcome it returns picks the reaction. previousData and
 * previousTranscript are the rollback snapshots, so the caller must capture them before the edit
 * reaches state.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData
import database.Recording
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineScope
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.note_segment_edit_failed

/**
 * Commits an inline segment edit: persists [json] for [recording]. If the local save fails, the
 * previous transcript state is restored; any failure is reported with a single message.
 */
internal class TranscriptViewModelHandleSaveSegmentTextClosure3(
    private val json: String,
    private val viewModel: TranscriptViewModel,
    private val recording: Recording,
    private val previousData: TranscriptData,
    private val previousTranscript: ResourceUiState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // readStored gives the stored transcript bytes decoded as text, or null when the lookup
        // fails or the recording has no transcript.
        when (
            NoteTextActions.saveSegmentEdit(
                save = { viewModel.saveRecordingTranscriptUseCase(recording.id, json) },
                readStored = {
                    viewModel.recordRepository.getRecording(recording.id).getOrNull()?.transcript?.decodeToString()
                },
                editedJson = json,
            )
        ) {
            SegmentSaveOutcome.SAVED -> Unit
            // State keeps the edit because the local copy holds it, so this branch only logs and
            // shows the message.
            SegmentSaveOutcome.REMOTE_FAILED_LOCAL_KEPT -> {
                Napier.e("Segment edit saved locally but remote sync failed")
                viewModel.setEffect {
                    TranscriptContract.Effect.ShowMessage(Res.string.note_segment_edit_failed)
                }
            }
            SegmentSaveOutcome.LOCAL_FAILED -> {
                Napier.e("Segment edit local save failed; reverting")
                // Transcript and transcriptData are reverted together, so the raw text and the
                // parsed form stay consistent.
                viewModel.setState { copy(transcript = previousTranscript, transcriptData = previousData) }
                viewModel.setEffect {
                    TranscriptContract.Effect.ShowMessage(Res.string.note_segment_edit_failed)
                }
            }
        }
    }
}
