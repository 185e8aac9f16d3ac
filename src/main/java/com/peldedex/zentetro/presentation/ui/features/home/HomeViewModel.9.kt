package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.model.ErrorDialogContent
import com.peldedex.zentetro.domain.model.NoteType
import com.peldedex.zentetro.domain.model.TranscriptStatus
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.platform.shareText
import com.peldedex.zentetro.platform.audio.AudioPlayerListener
import com.peldedex.zentetro.platform.export.AudioExportManager
import com.peldedex.zentetro.platform.export.PdfExporter
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.share.model.ShareContent
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData
import com.peldedex.zentetro.presentation.utils.toUserFriendlyFormat
import database.Recording
import io.github.aakira.napier.Napier
import kotlinx.coroutines.launch
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.error_generic_message
import zentetro.composeapp.generated.resources.error_title
import zentetro.composeapp.generated.resources.platform_file_not_found_message
import zentetro.composeapp.generated.resources.platform_file_not_found_title
import zentetro.composeapp.generated.resources.top_bar_transcript
import org.jetbrains.compose.resources.getString

class HomeViewModel(
    private val recordRepository: RecordRepository,
    private val audioRecordingManager: AudioRecordingManager,
    private val pdfExporter: PdfExporter,
    private val audioExportManager: AudioExportManager
) : BaseViewModel<HomeContract.Event, HomeContract.State, HomeContract.Effect>(),
    AudioPlayerListener {

    // Loads the transcript from the repository when a completed audio note has none in memory.
    private suspend fun recordingWithTranscript(recording: Recording): Recording? {
        // Text notes, audio notes that already carry a transcript, and audio notes whose
        // transcription isn't completed are passed through unchanged without touching the
        // repository.
        if (recording.noteType == NoteType.TEXT.type ||
            recording.transcript != null ||
            recording.transcriptionStatus != TranscriptStatus.COMPLETED.status) {
            return recording
        }
        setState { it.copy(isPreparingShare = true) }
        // The finally clears the busy flag even when the lookup throws, so the share and export
        // guards never stay locked; a thrown error still propagates to the caller.
        val full = try {
            recordRepository.getRecording(recording.id).getOrNull()
        } finally {
            setState { it.copy(isPreparingShare = false) }
        }
        // A failed lookup and a recording that still has no transcript are treated alike: the user
        // sees the generic error and the caller gets null and stops.
        if (full?.transcript == null) {
            setState {
                it.copy(
                    isPreparingShare = false,
                    error = ErrorDialogContent(
                        titleRes = Res.string.error_title,
                        messageRes = Res.string.error_generic_message,
                    )
                )
            }
            return null
        }
        return full
    }

    private fun handleShareClick(recording: Recording) {
        // Ignores repeat taps while a transcript lookup is in flight, so one click cannot start
        // two loads or two shares.
        if (currentState.isPreparingShare) return
        screenModelScope.launch {
            val full = recordingWithTranscript(recording) ?: return@launch
            val text = if (full.noteType == NoteType.TEXT.type) {
                full.textContent
            } else {
                full.transcript?.decodeToString()
            }
            // A note with neither text nor transcript is shared as an empty string rather than
            // skipped.
            shareText(text ?: "")
        }
    }

    private fun handleExportToPdf(recording: Recording) {
        if (currentState.isPreparingShare) return
        screenModelScope.launch {
            try {
                val full = recordingWithTranscript(recording) ?: return@launch
                // The transcript bytes take precedence over textContent; the PDF body falls back
                // to an empty string when both are absent.
                val transcript = full.transcript?.decodeToString() ?: full.textContent ?: ""
                // Title and date come from the recording passed in, not the reloaded one, since a
                // lookup only adds the transcript.
                val title = "${getString(Res.string.top_bar_transcript)}: ${recording.displayName}"
                val date = recording.dateTime.toUserFriendlyFormat()

                pdfExporter.exportTranscriptToPdf(title, transcript, date)
                    .onFailure { error ->
                        Napier.e("PDF export failed", error)
                        setState {
                            it.copy(
                                error = ErrorDialogContent(
                                    titleRes = Res.string.error_title,
                                    messageRes = Res.string.error_generic_message,
                                )
                            )
                        }
                    }
            } catch (e: Exception) {
                Napier.e("PDF export error", e)
                setState {
                    it.copy(
                        error = ErrorDialogContent(
                            titleRes = Res.string.error_title,
                            messageRes = Res.string.error_generic_message,
                        )
                    )
                }
            }
        }
    }
    private fun handleExportAudio(recording: Recording) {
        // The file check runs before the subscription check, so a missing file shows its own
        // dialog instead of the paywall.
        if (!audioExportManager.doesRecordingFileExist(recording.fileName)) {
            setState { it.copy(error = ErrorDialogContent(
                titleRes = Res.string.platform_file_not_found_title,
                messageRes = Res.string.platform_file_not_found_message,
            )) }
            return
        }

        // Exporting audio needs a subscription
        if (!currentState.userIsSubscribed) {
            setState { it.copy(showPaywall = true) }
            return
        }

        screenModelScope.launch {
            try {
                // The export path is the recording folder joined with the stored file name by "/".
                val filePath = "${audioRecordingManager.getFolderPath()}/${recording.fileName}"

                audioExportManager.exportAudioFile(filePath)
                    .onFailure { error ->
                        Napier.e("Audio export failed", error)
                        setState { it.copy(
                            error = ErrorDialogContent(
                                titleRes = Res.string.error_title,
                                messageRes = Res.string.error_generic_message,
                            )
                        ) }
                    }
            } catch (e: Exception) {
                Napier.e("Audio export error", e)
                setState { it.copy(
                    error = ErrorDialogContent(
                        titleRes = Res.string.error_title,
                        messageRes = Res.string.error_generic_message,
                    )
                ) }
            }
        }
    }
    private fun navigateToShare(initial: Recording) {
        if (currentState.isPreparingShare) return
        screenModelScope.launch {
            val recording = recordingWithTranscript(initial) ?: return@launch
            // A transcript that fails to parse still allows navigation; the share screen receives
            // null transcript data.
            val transcriptData = try {
                parseTranscriptData(recording)
            } catch (e: Exception) {
                null
            }
            // An audio path is passed only for audio notes whose audio isn't flagged deleted and
            // whose file still exists; otherwise it is null.
            val audioFilePath = if (recording.noteType != NoteType.TEXT.type && !recording.audioDeleted) {
                if (audioExportManager.doesRecordingFileExist(recording.fileName)) {
                    "${audioRecordingManager.getFolderPath()}/${recording.fileName}"
                } else null
            } else null

            val currentTranscript = recording.transcript?.decodeToString() ?: recording.textContent ?: ""
            val shareContent = ShareContent(
                transcript = transcriptData,
                currentTranscript = currentTranscript,
                displayName = recording.displayName,
                date = recording.dateTime.toUserFriendlyFormat(),
                noteType = recording.noteType,
                recordingId = recording.id,
                audioFilePath = audioFilePath,
                editMode = false,
                transcriptLabel = if (recording.noteType == NoteType.TEXT.type) "Note" else "Transcript",
                isShowingTranslation = transcriptData is TranscriptData.Segmented,
            )
            setEffect { HomeContract.Effect.NavigateToShareScreen(shareContent) }
        }
    }

}
