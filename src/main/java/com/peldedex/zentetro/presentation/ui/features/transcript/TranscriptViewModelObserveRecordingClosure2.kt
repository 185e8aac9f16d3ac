/*
 * Applies each emission of the observed recording row to the view model: it updates recording
 * state, audio availability and live sync, then picks the transcript text and publishes its parsed
 * form. A completed non-text note with no transcript starts at most one server fetch, guarded by
 * lazyTranscriptFetchStarted, which resets once content appears.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.NoteType
import com.peldedex.zentetro.domain.model.TranscriptStatus
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData

import database.Recording

import kotlinx.coroutines.flow.FlowCollector

internal class TranscriptViewModelObserveRecordingClosure2(private val viewModel: TranscriptViewModel) :
    FlowCollector<Recording?> {
    override suspend fun emit(value: Recording?) {
        value?.let { recording ->
            val wasAvailable = viewModel.currentState.doesRecordingFileExist
            // Only an available-to-gone transition calls markAudioGone: wasAvailable true with
            // afterRowUpdate false marks it, and wasAvailable false skips the check entirely.
            if (wasAvailable && !NotePlayerAvailability.afterRowUpdate(wasAvailable, recording.audioDeleted)) {
                viewModel.markAudioGone()
            }
            viewModel.setState {
                viewModel.withSpeakerNameState(viewModel.withProcessing(copy(recording = recording)))
            }
            viewModel.refreshProcessing()
            // Re-apply resolved speakers for the updated row.
            viewModel.onSpeakerNamesUpdated()
            viewModel.liveSync?.onRecordingState(recording.transcriptionStatus, viewModel.currentState.hasSummary)
        }

        // decodeToString reads the stored bytes as UTF-8, and a null row yields null content.
        val content =
            if (value?.noteType == "text") {
                value.textContent
            } else {
                value?.transcript?.decodeToString()
            }
        if (content == null) {
            // Local row present but transcript empty: backfill it from the server once per open,
            // if lazy transcripts are enabled.
            val rec = value
            // A null row also lands here, but it starts no fetch and leaves the flag unchanged.
            if (rec != null &&
                rec.noteType != NoteType.TEXT.type &&
                rec.transcriptionStatus.equals(TranscriptStatus.COMPLETED.status, ignoreCase = true) &&
                !viewModel.lazyTranscriptFetchStarted
            ) {
                if (viewModel.recordRepository.isLazyTranscriptsEnabled()) {
                    // The flag is set before the fetch, so emissions that arrive before the
                    // transcript does skip a second request.
                    viewModel.lazyTranscriptFetchStarted = true
                    viewModel.fetchMissingTranscript(rec.id)
                }
            }
        } else {
            // Transcript present: allow a later backfill to run again.
            viewModel.lazyTranscriptFetchStarted = false
        }

        content?.let { content ->
            val parsedData = viewModel.parseTranscriptData(content)
            // The recording is set again alongside the transcript, and isShareEnabled falls back
            // to false when the row gives no value.
            viewModel.setState {
                viewModel.withSpeakerNameState(
                    viewModel.withProcessing(
                        copy(
                            transcript = ResourceUiState.Success(content),
                            transcriptData = parsedData,
                            recording = value,
                            isShareEnabled = value?.shareLinkExists ?: false,
                        ),
                    ),
                )
            }
            viewModel.onSpeakerNamesUpdated()
        }
    }
}
