package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.data.remote.share.models.EnableShareResponse
import com.peldedex.zentetro.data.remote.share.models.ShareToggleResponse
import com.peldedex.zentetro.domain.model.NoteType
import com.peldedex.zentetro.domain.model.TranscriptStatus
import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import com.peldedex.zentetro.domain.model.organization.SharedRecordingView
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.share.ShareRepository
import com.peldedex.zentetro.platform.audio.AudioPlayerListener
import com.peldedex.zentetro.platform.shareText
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.component.PartialDialogController
import com.peldedex.zentetro.presentation.ui.component.PartialDialogState
import com.peldedex.zentetro.presentation.ui.component.PartialMessage
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import database.Recording
import io.github.aakira.napier.Napier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

class HomeViewModel(
    internal val recordRepository: RecordRepository,
    private val shareRepository: ShareRepository,
) : BaseViewModel<HomeContract.Event, HomeContract.State, HomeContract.Effect>(

),
    AudioPlayerListener {

    /**
     * Handles creating a share link for a recording.
     */
    private fun handleCreateShareLink(recording: Recording) {
        // Share calls need the server id, so a recording that was never synced only raises
        // SYNC_FAILED and starts no coroutine.
        val remoteId = recording.remoteId
        if (remoteId == null) {
            Napier.e("Cannot create share link: Recording has not been synced to server yet")
            setState { copy(alerts = alerts + HomeAlert.SYNC_FAILED) }
            return
        }

        screenModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main, HomeViewModelHandleCreateShareLinkClosure2x1(this@HomeViewModel, recording))

            // Check if share for this record already exists
            val currentShareState = currentState.shareLinkStates[recording.id]
            // If a URL is already cached for this recording, no new link is requested and the
            // cached state is shown instead.
            if (currentShareState?.shareUrl != null) {
                withContext(
                    Dispatchers.Main,
                    HomeViewModelHandleCreateShareLinkClosure2x2(this@HomeViewModel, recording, currentShareState),
                )
                return@launch
            }

            shareRepository.createShareLink(remoteId, recording.id)
                .onSuccess { response ->
                    Napier.d("Share link created successfully: ${response.url}")

                    // Update local record with share status
                    recordRepository.updateShareLinkExists(recording.id, response.isEnabled)

                    // Update state
                    withContext(
                        Dispatchers.Main,
                        HomeViewModelHandleCreateShareLinkClosure2x3x1(this@HomeViewModel, recording, response),
                    )
                }
                .onFailure { error ->
                    Napier.e("Failed to create share link", error)
                    withContext(
                        Dispatchers.Main,
                        HomeViewModelHandleCreateShareLinkClosure2x4x1(this@HomeViewModel, recording),
                    )
                }
        }
    }

    /**
     * Handles enabling or disabling a share link.
     */
    private fun handleToggleShareLink(recording: Recording) {
        // This uses the same precondition as link creation: without a remoteId, nothing is sent to
        // the server.
        val remoteId = recording.remoteId
        if (remoteId == null) {
            Napier.e("Cannot toggle share link: Recording has not been synced to server yet")
            setState { copy(alerts = alerts + HomeAlert.SYNC_FAILED) }
            return
        }

        screenModelScope.launch(Dispatchers.IO) {
            // When no entry exists for this recording, it falls back to a default state. The
            // toggle direction below then depends on that default's isShareEnabled.
            val currentShareState = currentState.shareLinkStates[recording.id] ?: ShareLinkState()
            withContext(
                Dispatchers.Main,
                HomeViewModelHandleToggleShareLinkClosure2x1(this@HomeViewModel, recording, currentShareState),
            )

            // The request goes against the state read before the call, so a toggle is decided once
            // and is not re-read after the optimistic main-thread update.
            val response = if (currentShareState.isShareEnabled) {
                shareRepository.disableShareLink(remoteId, recording.id)
            } else {
                shareRepository.enableShareLink(remoteId, recording.id)
            }

            response
                .onSuccess { shareResponse ->
                    when (shareResponse) {
                        is EnableShareResponse -> {
                            Napier.d("Share link enabled successfully")

                            // Update local record with share status
                            recordRepository.updateShareLinkExists(recording.id, true)

                            // Update state
                            withContext(
                                Dispatchers.Main,
                                HomeViewModelHandleToggleShareLinkClosure2x2x1(
                                    this@HomeViewModel,
                                    recording,
                                    currentShareState,
                                    shareResponse,
                                ),
                            )
                        }
                        is ShareToggleResponse -> {
                            Napier.d("Share link disabled successfully")

                            // Update local record with share status
                            recordRepository.updateShareLinkExists(recording.id, false)

                            // Update state
                            withContext(
                                Dispatchers.Main,
                                HomeViewModelHandleToggleShareLinkClosure2x2x2(
                                    this@HomeViewModel,
                                    recording,
                                    currentShareState,
                                ),
                            )
                        }
                    }
                }
                .onFailure { error ->
                    Napier.e("Failed to toggle share link", error)
                    withContext(
                        Dispatchers.Main,
                        HomeViewModelHandleToggleShareLinkClosure2x3x1(this@HomeViewModel, recording, currentShareState),
                    )
                }
        }
    }

    /**
     * Handles copying and sharing the share link.
     */
    private fun handleCopyShareLink(recording: Recording) {
        // Nothing happens when no URL has been cached for this recording yet.
        val shareUrl = currentState.shareLinkStates[recording.id]?.shareUrl
        if (shareUrl != null) {
            Napier.d("Copying and sharing URL: $shareUrl")
            shareText(shareUrl)
        }
    }

    /**
     * Handles dismissing the share link bottom sheet.
     */
    private fun handleDismissShareLinkSheet(recordingId: Int) {
        // This works on a copy so the state map is replaced as a whole inside setState. A missing
        // entry is created with the sheet hidden.
        val updatedStates = currentState.shareLinkStates.toMutableMap()
        val currentShareState = updatedStates[recordingId] ?: ShareLinkState()
        updatedStates[recordingId] = currentShareState.copy(showBottomSheet = false)
        setState {
            copy(shareLinkStates = updatedStates)
        }
    }

    internal fun SharedRecordingView.toRecordingWithLabels(): RecordingWithLabels {
        // The shared time is converted to the device's current zone, so the same share can show a
        // different local date on devices in other zones.
        val sharedAtLocal = sharedAt.toLocalDateTime(TimeZone.currentSystemDefault())
        // Maps the string id to a negative odd Int so it cannot collide with local row ids, which
        // are not negative. Masking with 0x7fffffff clears the sign bit, and or(1) makes the value
        // at least 1 before negation, so the result is never 0 or positive. For example, a hash of
        // -5 (0xFFFFFFFB) masks to 0x7FFFFFFB, stays odd, and becomes -2147483643.
        val syntheticId = -(recordingId.hashCode().and(0x7fffffff).or(1))
        // The path is only a placeholder keyed by recordingId. The entity that uses it is built
        // from shared data, with zero duration and no local audio.
        val syntheticFilePath = "shared/$recordingId"
        val recordingEntity = Recording(
            syntheticId,
            syntheticFilePath,
            displayName,
            0.0,
            sharedAtLocal,
            transcriptPreview?.encodeToByteArray(),
            TranscriptStatus.COMPLETED.status,
            0L,
            NoteType.AUDIO.type,
            null,
            0L,
            false,
            null,
            true,
            null,
            null,
            false,
            null,
            null,
            null,
            null,
        )
        // Shared recordings carry no labels and are always reported as COMPLETED, since only a
        // transcript preview is available for them.
        return RecordingWithLabels(
            recording = recordingEntity,
            labels = emptyList(),
            transcriptStatus = TranscriptStatus.COMPLETED.status,
            isSharedByOther = true,
            sharedByDisplayName = sharedByDisplayName,
        )
    }

    /**
     * A new controller is built on every call. It reads the alerts and dialog from whatever the
     * current state is at the moment of use.
     */
    private fun partialDialogController(): PartialDialogController<HomeContract.State, HomeAlert> = PartialDialogController(
        getState = { currentState },
        getAlerts = { currentState.alerts },
        setState = { dialog: PartialDialogState -> setState { copy(dialog = dialog) } },
        showMessage = { message: PartialMessage ->
            val text = getStringOutsideComposable(message.text)
            setEffect { HomeContract.Effect.ShowMessage(text) }
        },
    )
}
