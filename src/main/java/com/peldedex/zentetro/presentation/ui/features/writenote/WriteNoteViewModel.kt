/*
 * Drives the screen for writing or editing a text note, turning UI events into state updates and
 * one-shot effects through BaseViewModel's setState and setEffect. On creation it fetches remote
 * config for the paywall dismiss timeout and, when a recording id is given, loads that recording's
 * text or transcript as the editable content and as the baseline for change tracking. Title and
 * content edits recompute validity and the unsaved-changes flag against that baseline, and the
 * back-press handler uses those flags to choose between a confirmation dialog and leaving. Saving
 * either inserts a new text note after a subscription-limit check or updates the existing
 * recording's name and content, then may file a new note into a folder and emits navigation
 * effects. Failures surface as errorContent in state, which clearError resets.
 */
package com.peldedex.zentetro.presentation.ui.features.writenote

import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import com.peldedex.zentetro.domain.model.ErrorDialogContent
import com.peldedex.zentetro.domain.model.NoteType
import com.peldedex.zentetro.domain.model.RemoteConfigKey
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.usecase.features.account.CheckSubscriptionLimitUseCase
import com.peldedex.zentetro.domain.usecase.features.main.GetAppRemoteConfigUseCase
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.utils.transcriptSnippet

import io.github.aakira.napier.Napier

import java.util.concurrent.CancellationException

import kotlin.time.Clock

import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.error_generic_message
import zentetro.composeapp.generated.resources.error_title
import zentetro.composeapp.generated.resources.save_note_error_message
import zentetro.composeapp.generated.resources.save_note_error_title

/**
 * A null recordingId means a new note is being written; fileIntoFolderId is only used after a new
 * note is inserted, to attach it to that label.
 */
@OptIn(kotlin.time.ExperimentalTime::class)
class WriteNoteViewModel(
    private val recordRepository: RecordRepository,
    private val checkSubscriptionLimitUseCase: CheckSubscriptionLimitUseCase,
    private val getAppRemoteConfigUseCase: GetAppRemoteConfigUseCase,
    private val labelRepository: LabelRepository,
    private val analyticsHelper: UnifiedAnalyticsHelper,
    private val recordingId: Int? = null,
    private val fileIntoFolderId: Long? = null,
) : BaseViewModel<WriteNoteContract.Event, WriteNoteContract.State, WriteNoteContract.Effect>() {

    init {
        // Remote config loading is launched before the note load; each runs in its own coroutine,
        // so their state updates may arrive in either order.
        getAppRemoteConfig()

        // Load existing note if recording id is provided
        recordingId?.let { id ->
            loadExistingNote(id)
        }
    }

    override fun createInitialState(): WriteNoteContract.State =
        WriteNoteContract.State()

    /**
     * Every branch either updates state or emits an effect; the save and back branches delegate to
     * helpers that read currentState at call time.
     */
    override fun handleEvent(event: WriteNoteContract.Event) {
        when (event) {
            is WriteNoteContract.Event.UpdateTitle -> {
                // Validity depends only on content, so a title edit keeps the current content's
                // validity; the unsaved flag is true if either field differs from its loaded
                // baseline.
                setState {
                    copy(
                        title = event.title,
                        isValid = currentState.content.isNotBlank(),
                        hasUnsavedChanges = event.title != currentState.initialTitle || currentState.content != currentState.initialContent
                    )
                }
            }

            is WriteNoteContract.Event.UpdateContent -> {
                // Here validity follows the new content, e.g. typing only spaces makes isValid
                // false, which later makes a save just navigate back.
                setState {
                    copy(
                        content = event.content,
                        isValid = event.content.isNotBlank(),
                        hasUnsavedChanges = event.content != currentState.initialContent || currentState.title != currentState.initialTitle
                    )
                }
            }

            is WriteNoteContract.Event.LoadExistingNote -> loadExistingNote(event.recordingId)
            WriteNoteContract.Event.SaveNote -> saveNote()
            WriteNoteContract.Event.SaveAndNavigateBack -> saveAndNavigateBack()
            WriteNoteContract.Event.NavigateBack -> setEffect { WriteNoteContract.Effect.NavigateBack }
            WriteNoteContract.Event.ShowPaywall -> setState { copy(showPaywall = true) }
            WriteNoteContract.Event.HidePaywall -> setState { copy(showPaywall = false) }

            WriteNoteContract.Event.OnBackPressed -> handleBackPressed()
            // Confirming in the unsaved-changes dialog takes the same path as SaveAndNavigateBack;
            // the dialog flag itself is not cleared here.
            WriteNoteContract.Event.ConfirmSaveAndExit -> saveAndNavigateBack()
            // The dialog is hidden before leaving so it is not still flagged in state if the
            // screen stays alive.
            WriteNoteContract.Event.DiscardAndExit -> {
                setState { copy(showUnsavedChangesDialog = false) }
                setEffect { WriteNoteContract.Effect.NavigateBack }
            }
            WriteNoteContract.Event.DismissUnsavedDialog -> setState { copy(showUnsavedChangesDialog = false) }
        }
    }

    /**
     * Sets isLoading first, then fetches asynchronously; every outcome (found, not found, failure
     * result, thrown exception) clears isLoading.
     */
    private fun loadExistingNote(recordingId: Int) {
        setState {
            copy(
                isLoading = true
            )
        }

        screenModelScope.launch {
            try {
                recordRepository.getRecording(recordingId)
                    .onSuccess { recording ->
                        if (recording != null) {
                            // For existing notes, capture initial state
                            val content = if (recording.noteType == NoteType.TEXT.type) {
                                    recording.textContent.orEmpty()
                                } else {
                                    val transcriptContent = recording.transcript?.decodeToString().orEmpty()
                                transcriptContent
                                }

                            // Content is treated as HTML if, after trimming, it starts with "<" or
                            // it contains a "<p>" or "<div>" tag, e.g. "Hello <p>x" is HTML but "a
                            // < b" is plain text.
                            val isHtml = content.trim().startsWith("<") ||
                                    content.contains("<p>") ||
                                    content.contains("<div>")

                            // The loaded title and content are stored twice, as editable values
                            // and as the initial baseline that the update events compare against,
                            // so a freshly loaded note has no unsaved changes.
                            setState {
                                copy(
                                    recordingId = recordingId,
                                    title = recording.displayName,
                                    content = content,
                                    initialTitle = recording.displayName,
                                    initialContent = content,
                                    isLoading = false,
                                    isValid = content.isNotBlank(),
                                    hasUnsavedChanges = false,
                                    isPlainText = !isHtml,
                                    noteType = recording.noteType
                                )
                            }
                        } else {
                            // Recording not found
                            setState { copy(isLoading = false) }
                        }
                    }
                    .onFailure {
                        setState {
                            copy(
                                isLoading = false,
                                errorContent = ErrorDialogContent(
                                    Res.string.error_title,
                                    Res.string.error_generic_message
                                )
                            )
                        }
                    }
            } catch (e: Exception) {
                setState {
                    copy(
                        isLoading = false,
                        errorContent = ErrorDialogContent(
                            Res.string.error_title,
                            Res.string.error_generic_message
                        )
                    )
                }
            }
        }
    }

    /**
     * Blank content is not saved: the screen just navigates back without setting isSaving.
     */
    private fun saveNote(navigateAfterSave: Boolean = false) {
        if (!currentState.isValid) {
            setEffect { WriteNoteContract.Effect.NavigateBack }
            return
        }

        setState { copy(isSaving = true) }

        screenModelScope.launch {
            // Paywall Check: Only for new notes
            if (currentState.recordingId == null) {
                // A failed limit check falls back to false, so the save proceeds as if no paywall
                // were needed.
                val shouldShowPaywall = checkSubscriptionLimitUseCase(Unit).getOrDefault(false)
                // Existing notes skip this check entirely; for a new note over the limit the save
                // stops and the paywall is shown instead.
                if (shouldShowPaywall) {
                    setState {
                        copy(
                            isSaving = false,
                            showPaywall = true
                        )
                    }
                    return@launch
                }
            }

            try {
                // Fall back to a snippet of the content when the title is blank
                val finalTitle = currentState.title.ifBlank {
                    val cleanedNote = currentState.content.transcriptSnippet
                    val snippet = cleanedNote.take(30)
                    if (cleanedNote.length > 30) "$snippet..." else snippet
                }

                // If recordingId is null, we're creating a new note
                val result = if (currentState.recordingId == null) {
                    // Use current time
                    val currentTime = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())

                    // Generate a dummy filename for text notes
                    val dummyFileName = "text_note_${currentTime.toString().replace(":", "-")}.txt"

                    recordRepository.insertTextNote(
                        fileName = dummyFileName,
                        displayName = finalTitle,
                        textContent = currentState.content,
                        dateTime = currentTime
                    )
                } else {
                    // For existing notes, update both title and content
                    // Always update display name
                    // Update text content or transcript based on note type
                    val updateDisplayNameResult = recordRepository.updateRecordingDisplayName(
                        currentState.recordingId!!,
                        finalTitle
                    )
                    // The note type captured at load time decides which column receives the edited
                    // content, matching where loadExistingNote read it from.
                    val updateContentResult = if (currentState.noteType == NoteType.TEXT.type) {
                        recordRepository.updateRecordingTextContent(
                            currentState.recordingId!!,
                            currentState.content
                        )
                    } else {
                        recordRepository.updateRecordingTranscript(
                            currentState.recordingId!!,
                            currentState.content
                        )
                    }

                    // Both updates must succeed; otherwise the display-name error is preferred,
                    // then the content error, then a generic exception.
                    if (updateDisplayNameResult.isSuccess && updateContentResult.isSuccess) {
                        Result.success(currentState.recordingId!!)
                    } else {
                        val exception = updateDisplayNameResult.exceptionOrNull()
                            ?: updateContentResult.exceptionOrNull()
                            ?: Exception("Update failed")

                        Result.failure(exception)
                    }
                }

                // On failure the save-error dialog is shown and the coroutine ends before any
                // filing or navigation; on success the id is asserted non-null and converted to
                // Int.
                val savedRecordingId = result.getOrElse {
                    setState {
                        copy(
                            isSaving = false,
                            errorContent = ErrorDialogContent(
                                Res.string.save_note_error_title,
                                Res.string.save_note_error_message
                            )
                        )
                    }
                    return@launch
                }!!.toInt()

                // File a new note into the requested folder if that folder still exists
                if (currentState.recordingId == null && fileIntoFolderId != null) {
                    try {
                        val label = labelRepository.getLabel(fileIntoFolderId)
                        if (label != null) {
                            labelRepository.assignLabelToRecording(savedRecordingId, fileIntoFolderId.toInt())
                            analyticsHelper.logNoteAutoFiled("write")
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        Napier.e("Filing new note into folder failed: ${e.message}", e)
                    }
                }

                setState {
                    copy(
                        isSaving = false
                    )
                }

                // Notify user that note has been saved
                setEffect { WriteNoteContract.Effect.ShowNoteSaved }

                // Explicit save-and-exit and edits of an existing note both go back to the list;
                // only a new note saved without exit opens the transcript screen for the new id.
                if (navigateAfterSave) {
                    // Navigate back to the list view if requested
                    setEffect { WriteNoteContract.Effect.NavigateBack }
                } else if (currentState.recordingId != null) {
                    // Navigate back to the list view
                    setEffect { WriteNoteContract.Effect.NavigateBack }
                } else {
                    // Navigate to transcript screen to edit the newly created note
                    setEffect { WriteNoteContract.Effect.NavigateToTranscript(savedRecordingId) }
                }
            } catch (e: Exception) {
                setState {
                    copy(
                        isSaving = false,
                        errorContent = ErrorDialogContent(
                            Res.string.save_note_error_title,
                            Res.string.save_note_error_message
                        )
                    )
                }
            }
        }
    }

    private fun saveAndNavigateBack() {
        saveNote(navigateAfterSave = true)
    }

    private fun handleBackPressed() {
        // Example: an unchanged new note with valid content still triggers the dialog, while an
        // edited existing note whose content is now blank leaves without asking.
        val shouldShowDialog = if (currentState.recordingId == null) {
            // New note: warn if valid content exists
            currentState.isValid
        } else {
            // Existing note: warn if changes made and valid
            currentState.hasUnsavedChanges && currentState.isValid
        }

        if (shouldShowDialog) {
            setState { copy(showUnsavedChangesDialog = true) }
        } else {
            setEffect { WriteNoteContract.Effect.NavigateBack }
        }
    }

    /**
     * Called directly by the UI rather than through an event, after the error dialog is dismissed.
     */
    fun clearError() {
        setState {
            copy(
                errorContent = null,
            )
        }
    }

    private fun getAppRemoteConfig() {
        screenModelScope.launch {
            getAppRemoteConfigUseCase(Unit)
                .onSuccess { remoteConfigItems ->
                    remoteConfigItems?.forEach { item ->
                        val key = RemoteConfigKey.from(item.configName)
                        // Only the hard-paywall timeout key is used; any other key is ignored, and
                        // a failed config fetch leaves the timeout at its initial state value.
                        when (key) {
                            RemoteConfigKey.HARD_PAYWALL_DISMISS_TIMEOUT_SECONDS -> {
                                // A missing or non-numeric value such as "abc" falls back to 5
                                // seconds.
                                val timeoutValue = item.configValue?.toLongOrNull() ?: 5L
                                setState {
                                    copy(paywallDismissTimeout = timeoutValue)
                                }
                            }

                            else -> { /* ignore */
                            }
                        }
                    }
                }
        }
    }
}
