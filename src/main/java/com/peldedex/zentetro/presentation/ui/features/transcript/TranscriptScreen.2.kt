package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.UriHandler
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.domain.model.NoteProcessingState
import com.peldedex.zentetro.domain.model.NoteType
import com.peldedex.zentetro.platform.getPlatform
import com.peldedex.zentetro.platform.model.AppPlatform
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.ui.features.global.GlobalContract
import com.peldedex.zentetro.presentation.ui.features.share.ShareScreen
import com.peldedex.zentetro.presentation.ui.features.share.model.ShareContent
import com.peldedex.zentetro.presentation.ui.features.sharesheet.ShareSheetArgs
import com.peldedex.zentetro.presentation.ui.features.sharesheet.ShareTab
import com.peldedex.zentetro.presentation.ui.features.sharesheet.SummaryStatus
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData
import com.peldedex.zentetro.presentation.utils.toUserFriendlyFormat

import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

data class TranscriptScreen(
    val recordingId: Int,
    val sharedShareId: String? = null
) : Screen {

    // ── Helpers that read the current value of the screen's state holders ──

    private val State<TranscriptContract.State>.current: TranscriptContract.State
        get() = value

    // Recording id from the state, falling back to the one the screen was opened with
    private val State<TranscriptContract.State>.effectiveId: Int
        get() = current.currentRecordingId ?: recordingId

    private val State<Boolean>.current: Boolean
        get() = value

    private val State<GlobalContract.State>.current: GlobalContract.State
        get() = value

    private var MutableState<Boolean>.current: Boolean
        get() = value
        set(v) { value = v }

    private var MutableState<ShareSheetArgs>.current: ShareSheetArgs
        get() = value
        set(v) { value = v }

    // ── Rating helper (on desktop opens the review URL in the browser) ──

    private fun openDesktopReviewOrRate(
        uriHandler: UriHandler,
        transcriptViewModel: TranscriptViewModel,
        transcriptUiState: State<TranscriptContract.State>
    ) {
        val url = transcriptUiState.current.desktopReviewUrl
        // A review URL alone is not enough; only on desktop is it opened in the browser, and the
        // rating dialog is then dismissed directly instead of sending RateApp.
        if (url != null && getPlatform().os == AppPlatform.DESKTOP) {
            // A failure to open the URL is swallowed, so the dialog is still dismissed.
            try { uriHandler.openUri(url) } catch (_: Exception) { /* ignore */ }
            transcriptViewModel.setEvent(TranscriptContract.Event.DismissRatingDialog)
        } else {
            transcriptViewModel.setEvent(TranscriptContract.Event.RateApp)
        }
    }

    // ── Share / Export Helper ──

    private fun shareOrExport(
        tabSummaryLabel: String,
        tabNoteLabel: String,
        tabTranscriptLabel: String,
        transcriptViewModel: TranscriptViewModel,
        navigator: Navigator,
        transcriptUiState: State<TranscriptContract.State>,
        screen: TranscriptScreen,
        globalUiState: State<GlobalContract.State>,
        showShareSheet: MutableState<ShareSheetArgs>
    ) {
        val state = transcriptUiState.current
        // The local recording wins over the shared note; with neither, name and date fall back to
        // empty strings rather than null.
        val name = state.recording?.displayName ?: state.sharedNote?.title ?: ""
        val date = state.recording?.dateTime?.let { it.toUserFriendlyFormat() }
            ?: state.sharedNote?.dateTime?.let {
                // A shared note carries an instant, so it is converted in the device's current
                // time zone before formatting, unlike the recording's local date-time.
                it.toLocalDateTime(TimeZone.currentSystemDefault()).toUserFriendlyFormat()
            }
            ?: ""
        // Tab index 0 is the summary tab; any other index shares the note or transcript body.
        val isSummaryTab = state.selectedTab == 0
        val rawTranscript = (state.transcript as? ResourceUiState.Success)?.data ?: ""
        // For text notes the typed content is preferred and the transcript is used only when that
        // content is null; every other note type uses the transcript, or an empty string while it
        // is not loaded.
        val body = when (state.recording?.noteType) {
            NoteType.TEXT.type -> state.recording?.textContent
                ?: rawTranscript
            else -> rawTranscript
        }
        val content = if (isSummaryTab) (state.summaryContent ?: "") else body
        // A RichText transcript is labelled as a note; any other shape is labelled as a
        // transcript.
        val contentLabel = if (isSummaryTab) tabSummaryLabel
            else if (state.transcriptData is TranscriptData.RichText) tabNoteLabel
            else tabTranscriptLabel
        val enrichedTranscript =
            if (isSummaryTab) TranscriptData.PlainText(state.summaryContent ?: "")
            else transcriptViewModel.withDisplayNames(state.transcriptData)

        // Two paths: with both flags on, the in-screen share sheet opens with per-tab text and
        // share-link data; otherwise a separate ShareScreen is pushed with only the content of the
        // selected tab.
        if (state.noteFlags.shareSheetEnabled && state.noteScreenV2Enabled) {
            val rec = state.recording
            // Speaker display names are always applied here, even on the summary tab, because the
            // sheet carries both summary and transcript and lets the user switch tabs.
            val segEnriched = transcriptViewModel.withDisplayNames(state.transcriptData)
            // Segmented transcripts become one "speaker: text" line per segment; a blank result
            // becomes null so the sheet can treat the transcript as absent.
            val transcriptTextForShare = when (segEnriched) {
                is TranscriptData.Segmented -> segEnriched.segments.joinToString("\n") { "${it.speaker}: ${it.text}" }
                is TranscriptData.PlainText -> segEnriched.text
                else -> body
            }.ifBlank { null }
            // Order matters: a ready summary wins over a loading or step-processing state, so
            // PENDING is only reported while no summary exists yet.
            val summaryStatus = when {
                state.hasSummary -> SummaryStatus.READY
                state.isSummaryLoading || state.processing is NoteProcessingState.Steps -> SummaryStatus.PENDING
                else -> SummaryStatus.NONE
            }
            showShareSheet.current = ShareSheetArgs(
                noteId = with(screen) { transcriptUiState.effectiveId },
                remoteId = rec?.remoteId,
                noteTitle = name,
                initialTab = if (isSummaryTab) ShareTab.SUMMARY
                    else if (state.transcriptData is TranscriptData.RichText) ShareTab.NOTE
                    else ShareTab.TRANSCRIPT,
                summaryText = state.summaryContent,
                summaryStatus = summaryStatus,
                transcriptText = transcriptTextForShare,
                exportContent = ShareContent(
                    transcriptData = segEnriched,
                    contentData = body,
                    name = name,
                    date = date,
                    noteType = rec?.noteType,
                    recordingId = with(screen) { transcriptUiState.effectiveId },
                    filePath = state.audioFilePath.takeIf { !state.isSharedView },
                    fromSummary = false,
                    contentLabel = if (state.transcriptData is TranscriptData.RichText) tabNoteLabel
                        else tabTranscriptLabel,
                    isSegmented = segEnriched is TranscriptData.Segmented,
                    summaryText = state.summaryContent,
                    hasSummary = !state.summaryContent.isNullOrBlank(),
                    shareSheetEnabled = true,
                ),
                shareUrl = rec?.shareLinkExists ?: false,
                isSharedView = state.isSharedView,
                sharedByDisplayName = state.sharedByDisplayName,
                userNotLoggedIn = !globalUiState.current.userEnteredEmail,
                shareAccessV2Enabled = state.noteFlags.shareAccessV2Enabled,
                currentShareId = state.sharedNote?.shareId,
                currentShareUrl = state.sharedNote?.linkUrl,
                currentAccessLevel = state.sharedNote?.accessLevel,
            )
        } else {
            navigator.push(
                ShareScreen.create(
                    content = ShareContent(
                        transcriptData = enrichedTranscript,
                        contentData = content,
                        name = name,
                        date = date,
                        noteType = state.recording?.noteType,
                        recordingId = with(screen) { transcriptUiState.effectiveId },
                        filePath = state.audioFilePath.takeIf { !state.isSharedView },
                        fromSummary = false,
                        contentLabel = contentLabel,
                        isSegmented = enrichedTranscript is TranscriptData.Segmented,
                    )
                )
            )
        }
    }

    // ── Speaker Rename Helper ──

    private fun onUpdateSpeakerName(
        transcriptViewModel: TranscriptViewModel,
        transcriptUiState: State<TranscriptContract.State>,
        newName: String
    ) {
        // Assumes a speaker is being edited; if editingSpeakerName is null this throws
        // NullPointerException.
        transcriptViewModel.setEvent(
            TranscriptContract.Event.OnUpdateSpeakerName(
                transcriptUiState.current.editingSpeakerName!!, newName
            )
        )
    }
}
