/*
 * Renders one recording's note as a Voyager screen: it collects the TranscriptViewModel state as
 * two streams, one with player progress stripped out and one holding only the progress, so
 * playback ticks reach only the player UI. Boolean flags and nullable fields in that state decide
 * which dialogs and sheets are composed, and a feature flag picks between NoteScreenContent and
 * TranscriptLegacyContent. User actions become events on TranscriptViewModel or GlobalViewModel,
 * or navigator pushes. One-off effects are collected by a single LaunchedEffect for the life of
 * the composition. The private helpers take State holders rather than values, so lambdas built
 * once still read the latest state when they run.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.koin.koinNavigatorScreenModel
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.peldedex.zentetro.analytics.LocalAnalyticsHelper
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.domain.model.FontSize
import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.domain.model.NoteProcessingState
import com.peldedex.zentetro.domain.model.NoteTab
import com.peldedex.zentetro.domain.model.NoteType
import com.peldedex.zentetro.domain.model.speaker.resolveSpeakerDisplay
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.platform.getPlatform
import com.peldedex.zentetro.platform.inappreview.rememberInAppReviewState
import com.peldedex.zentetro.platform.model.AppPlatform
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.overlay.BlockOverlays
import com.peldedex.zentetro.presentation.ui.component.EnjoymentDialog
import com.peldedex.zentetro.presentation.ui.component.LanguageBottomSheet
import com.peldedex.zentetro.presentation.ui.component.RateUsDialog
import com.peldedex.zentetro.presentation.ui.component.ShareLinkLoadingDialog
import com.peldedex.zentetro.presentation.ui.component.ZenteTroDialog
import com.peldedex.zentetro.presentation.ui.component.clipboard.LocalCopyConfirmationController
import com.peldedex.zentetro.presentation.ui.component.clipboard.LocalCopyToClipboard
import com.peldedex.zentetro.presentation.ui.features.chat.ChatScreen
import com.peldedex.zentetro.presentation.ui.features.folders.AddToFolderSheet
import com.peldedex.zentetro.presentation.ui.features.folders.AddToFolderViewModel
import com.peldedex.zentetro.presentation.ui.features.folders.FolderScreen
import com.peldedex.zentetro.presentation.ui.features.global.GlobalContract
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel
import com.peldedex.zentetro.presentation.ui.features.insight.CreateCustomPromptScreen
import com.peldedex.zentetro.presentation.ui.features.insight.CustomInsightScreen
import com.peldedex.zentetro.presentation.ui.features.insight.EditCustomPromptScreen
import com.peldedex.zentetro.presentation.ui.features.insight.InsightScreen
import com.peldedex.zentetro.presentation.ui.features.insight.RegenerateLanguageScreen
import com.peldedex.zentetro.presentation.ui.features.main.MainViewModel
import com.peldedex.zentetro.presentation.ui.features.onboarding.RegisterContract
import com.peldedex.zentetro.presentation.ui.features.onboarding.RegisterScreen
import com.peldedex.zentetro.presentation.ui.features.share.ShareScreen
import com.peldedex.zentetro.presentation.ui.features.share.model.ShareContent
import com.peldedex.zentetro.presentation.ui.features.sharesheet.ShareSheetArgs
import com.peldedex.zentetro.presentation.ui.features.sharesheet.ShareSheetHost
import com.peldedex.zentetro.presentation.ui.features.sharesheet.ShareSheetViewModel
import com.peldedex.zentetro.presentation.ui.features.sharesheet.ShareTab
import com.peldedex.zentetro.presentation.ui.features.sharesheet.SummaryStatus
import com.peldedex.zentetro.presentation.ui.features.transcript.component.MultiSpeakerEditDialog
import com.peldedex.zentetro.presentation.ui.features.transcript.component.PlayerProgress
import com.peldedex.zentetro.presentation.ui.features.transcript.component.RenameSpeakerSheet
import com.peldedex.zentetro.presentation.ui.features.transcript.component.SpeakerEditDialog
import com.peldedex.zentetro.presentation.ui.features.transcript.component.SpeakerRenameUpgradeSheet
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData
import com.peldedex.zentetro.presentation.ui.features.writenote.WriteNoteScreen
import com.peldedex.zentetro.presentation.utils.toUserFriendlyFormat
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.audio_error_message
import zentetro.composeapp.generated.resources.audio_error_title
import zentetro.composeapp.generated.resources.edit_transcript_premium_dialog_title
import zentetro.composeapp.generated.resources.later
import zentetro.composeapp.generated.resources.speaker_you
import zentetro.composeapp.generated.resources.subscribe
import zentetro.composeapp.generated.resources.tab_note
import zentetro.composeapp.generated.resources.tab_summary
import zentetro.composeapp.generated.resources.tab_transcript
import zentetro.composeapp.generated.resources.transcript_no_recording_message
import zentetro.composeapp.generated.resources.transcript_no_recording_title
import zentetro.composeapp.generated.resources.transcript_premium_dialog_message

/**
 * Screen showing a recording's note or transcript together with its dialogs and sheets. Its
 * helpers turn user actions into view-model events or navigation pushes.
 */
class TranscriptScreen(
    val recordingId: Int,
    val sharedShareId: String? = null,
) : Screen {
    /**
     * uniqueScreenKey gives each instance its own key, so two transcript screens on the stack get
     * separate screen-scoped models even for the same recordingId.
     */
    override val key: String = uniqueScreenKey

    @Composable
    override fun Content() {
        // Scoped to this screen's key, so the view model lives while this screen is on the
        // navigator stack and is shared by nothing else.
        val transcriptViewModel = koinScreenModel<TranscriptViewModel>()
        // UI state without player progress, so position ticks don't recompose the whole screen.
        val transcriptUiStateHolder = remember(transcriptViewModel) {
            // distinctUntilChanged compares each stripped state with the previous one; a tick that
            // only moves the position, say 1000 ms to 1200 ms, yields an equal value and is
            // dropped. The remember key keeps the same flow across recompositions, so collection
            // is not restarted each frame.
            transcriptViewModel.uiState.map { it.withoutPlayerProgress() }.distinctUntilChanged()
        }.collectAsState(transcriptViewModel.uiState.value.withoutPlayerProgress())
        // The holder itself is kept, not just its value, because shareOrExport and the effect
        // handlers read it later and need the value at that moment.
        val transcriptUiState by transcriptUiStateHolder

        // Id of the note currently shown, falling back to the id this screen was opened with.
        fun currentId(): Int = transcriptUiState.recording?.id ?: recordingId

        // Player progress is collected separately from `transcriptUiState`.
        val playerProgress = remember(transcriptViewModel) {
            // The three playback fields make up PlayerProgress; an emission passes only when one
            // of them differs from the last.
            transcriptViewModel.uiState.map {
                PlayerProgress(it.isPlaying, it.currentPosition, it.duration)
            }.distinctUntilChanged()
        }.collectAsState(transcriptViewModel.uiState.value.let {
            // The initial value is built from the view model's current state, so the first frame
            // shows real playback values before the flow emits.
            PlayerProgress(it.isPlaying, it.currentPosition, it.duration)
        })
        // currentOrThrow fails at composition if no navigator has been provided above this screen.
        val navigator = LocalAppNavigator.currentOrThrow
        val analyticsHelper = LocalAnalyticsHelper.current
        // Used only by the rating dialog to open the review URL.
        val uriHandler = LocalUriHandler.current
        // Navigator-scoped models outlive this screen and are the same instances that other
        // screens on this navigator get.
        val globalViewModel = navigator.koinNavigatorScreenModel<GlobalViewModel>()
        // Passed both to the effect handler and to AddToFolderSheet, so the sheet shows what the
        // effects set up.
        val addToFolderViewModel = navigator.koinNavigatorScreenModel<AddToFolderViewModel>()
        // Reads the foldersV2 flag that gates the add-to-folder sheet.
        val mainViewModelForFlags = navigator.koinNavigatorScreenModel<MainViewModel>()
        // Mapped to the single flag and deduplicated, so other home-state changes do not recompose
        // this screen.
        val foldersV2 by remember(mainViewModelForFlags) {
            mainViewModelForFlags.uiState.map { it.homeFlags.foldersV2 }.distinctUntilChanged()
        }.collectAsState(mainViewModelForFlags.uiState.value.homeFlags.foldersV2)
        // The effect below is keyed on Unit and never restarts; reading the flag through this
        // updated state lets it see later flag values.
        val currentFoldersV2 = rememberUpdatedState(foldersV2)

        // Show in-app review when flagged
        val inAppReviewState = rememberInAppReviewState()
        // The effect restarts whenever the in-app-review flag changes value, and gets the state
        // holder so it reads current state while it runs.
        LaunchedEffect(transcriptUiState.actionShowInAppReview) {
            // A new TranscriptScreenContentClosure1x1 is built on every restart and invoked with
            // the effect's coroutine scope, which is cancelled when the key changes or the screen
            // leaves composition.
            TranscriptScreenContentClosure1x1(inAppReviewState, transcriptViewModel, transcriptUiStateHolder).invoke(this)
        }

        // Enjoyment dialog flows
        if (transcriptUiState.showEnjoymentDialog) {
            // Callbacks are remembered against the view model so their identity stays stable
            // across recompositions while the dialog is up.
            val onYes = remember(transcriptViewModel) { { transcriptViewModel.setEvent(TranscriptContract.Event.EnjoymentDialogYes) } }
            // "No" logs a button click before the event; "Yes" and dismiss send their events
            // without logging.
            val onNo = remember(analyticsHelper, transcriptViewModel) {
                {
                    analyticsHelper.logButtonClicked("enjoyment_dialog_no")
                    transcriptViewModel.setEvent(TranscriptContract.Event.EnjoymentDialogNo)
                }
            }
            // Dismissing is a separate event from answering "No".
            val onDismiss = remember(transcriptViewModel) { { transcriptViewModel.setEvent(TranscriptContract.Event.DismissEnjoymentDialog) } }
            EnjoymentDialog(
                onYes = onYes,
                onNo = onNo,
                onDismiss = onDismiss
            )
            // The screen view is tracked only while the dialog is composed.
            TrackScreenViewEvent(screenName = "EnjoymentDialog")
        }

        // Rating dialog flows
        if (transcriptUiState.showRatingDialog) {
            // Keyed on the whole state so the lambda captures the current desktopReviewUrl; with
            // no URL the rate button only dismisses the dialog.
            val onRatePlayStore = remember(transcriptUiState, uriHandler, transcriptViewModel) {
                {
                    transcriptUiState.desktopReviewUrl?.let { uriHandler.openUri(it) }
                    transcriptViewModel.setEvent(TranscriptContract.Event.DismissRatingDialog)
                }
            }
            // Reporting a problem logs the click and then sends its own event instead of
            // dismissing.
            val onGotProblem = remember(analyticsHelper, transcriptViewModel) {
                {
                    analyticsHelper.logButtonClicked("transcript_rating_got_problem")
                    transcriptViewModel.setEvent(TranscriptContract.Event.GotProblemRateUsDialog)
                }
            }
            // Rating and dismiss both end in DismissRatingDialog.
            val onDismiss = remember(transcriptViewModel) { { transcriptViewModel.setEvent(TranscriptContract.Event.DismissRatingDialog) } }
            RateUsDialog(
                onRatePlayStore = onRatePlayStore,
                onGotProblem = onGotProblem,
                onDismiss = onDismiss
            )
            // Tracked only while the rating dialog is shown.
            TrackScreenViewEvent(screenName = "RateUsDialog")
        }

        // Global state
        val globalUiStateHolder = globalViewModel.uiState.collectAsState()
        // The holder is kept for the share helper, which reads userEnteredEmail when the user
        // shares.
        val globalUiState by globalUiStateHolder

        // Copy-to-clipboard plumbing
        val copyToClipboard = LocalCopyToClipboard.current
        // Both clipboard objects are handed to the effect handler, which has no composition
        // context to read the locals itself.
        val copyConfirmation = LocalCopyConfirmationController.current
        // A scope tied to this composition, given to the effect handler for work launched from
        // effects.
        val scope = rememberCoroutineScope()

        // State for language selection bottom sheet
        val showLanguageSheet = remember { mutableStateOf(false) }
        // The MutableState itself goes to the effect handler so an effect can open the sheet; the
        // delegated var is for local reads and writes.
        var showLanguageBottomSheet by showLanguageSheet

        // Resolve the share-sheet tab labels in composable context so the
        // openShare launcher can stay a plain lambda.
        val tabSummaryLabel = stringResource(Res.string.tab_summary)
        val tabNoteLabel = stringResource(Res.string.tab_note)
        val tabTranscriptLabel = stringResource(Res.string.tab_transcript)

        // Null means the share sheet is closed; shareOrExport sets it and the host's onClose
        // clears it.
        val shareSheetArgsHolder = remember { mutableStateOf<ShareSheetArgs?>(null) }
        // Delegated access is used by the host's close callback below.
        var shareSheetArgs by shareSheetArgsHolder
        // Shares the selected tab: through the share sheet, or the share screen when the sheet is off.
        val openShare: () -> Unit = {
            shareOrExport(
                tabSummaryLabel, tabNoteLabel, tabTranscriptLabel, transcriptViewModel, navigator,
                transcriptUiStateHolder, this, globalUiStateHolder, shareSheetArgsHolder,
            )
        }
        // Ask anything opens the per-note ChatScreen, keyed by this note's id and share id.
        val openAskAnything = {
            val sharedNote = transcriptUiState.sharedNote
            navigator.push(ChatScreen(currentId(), sharedNote?.shareId))
        }

        // Tab-switch commands for the content. A conflated Channel keeps the latest
        // request sent before the content has started collecting.
        val tabRequests = remember { Channel<Int>(Channel.CONFLATED) }
        // receiveAsFlow hands each request to one collector once; remembering it keeps the same
        // flow across recompositions.
        val tabRequestFlow = remember(tabRequests) { tabRequests.receiveAsFlow() }

        // One-off effects from the view model, handled for the lifetime of the screen.
        LaunchedEffect(Unit) {
            // Keyed on `Unit`, so the note is asked for once and effects are collected for the
            // whole time the screen is composed; the collector reads the state holders, so it
            // sees the current state, not the state from the first composition.
            TranscriptScreenContentClosure8x1(
                globalViewModel, transcriptViewModel, this@TranscriptScreen, transcriptUiStateHolder, navigator,
                copyToClipboard, scope, openAskAnything, openShare, tabRequests, copyConfirmation,
                showLanguageSheet, addToFolderViewModel, currentFoldersV2,
            ).invoke(this)
        }

        // Confirming pops this screen, so a missing recording sends the user back.
        if (transcriptUiState.showNoRecordingDialog) {
            // Only a confirm handler is given, and this dialog is not cleared through the view
            // model.
            ZenteTroDialog(
                title = stringResource(Res.string.transcript_no_recording_title),
                message = stringResource(Res.string.transcript_no_recording_message),
                onConfirm = remember(navigator) { { navigator.pop() } },
                negativeButtonText = null
            )
        }

        // Both closing paths send ClearAudioErrorDialog, so the flag clears however the dialog is
        // closed.
        if (transcriptUiState.showAudioErrorDialog) {
            // Shown until the view model clears showAudioErrorDialog.
            ZenteTroDialog(
                title = stringResource(Res.string.audio_error_title),
                message = stringResource(Res.string.audio_error_message),
                onDismiss = remember(transcriptViewModel) { { transcriptViewModel.setEvent(TranscriptContract.Event.ClearAudioErrorDialog) } },
                onConfirm = remember(transcriptViewModel) { { transcriptViewModel.setEvent(TranscriptContract.Event.ClearAudioErrorDialog) } }
            )
        }

        // Premium dialog for free-tier users trying to edit transcript
        if (transcriptUiState.showEditTranscriptPremiumDialog) {
            // Subscribing opens the paywall, clears the dialog flag, then pops this screen, in
            // that order.
            ZenteTroDialog(
                title = stringResource(Res.string.edit_transcript_premium_dialog_title),
                message = stringResource(Res.string.transcript_premium_dialog_message),
                positiveButtonText = stringResource(Res.string.subscribe),
                negativeButtonText = stringResource(Res.string.later),
                onDismiss = remember(transcriptViewModel) { { transcriptViewModel.setEvent(TranscriptContract.Event.DismissPremiumDialog) } },
                onConfirm = remember(globalViewModel, transcriptViewModel, navigator) {
                    {
                        // Show paywall overlay
                        globalViewModel.setEvent(GlobalContract.Event.ShowNormalPaywall)
                        // Close the dialog
                        transcriptViewModel.setEvent(TranscriptContract.Event.DismissPremiumDialog)
                        // Navigate back to previous screen
                        navigator.pop()
                    }
                }
            )
        }

        // Error dialog
        transcriptUiState.error?.let { err ->
            ZenteTroDialog(
                title = stringResource(err.title),
                message = stringResource(err.message),
                onDismiss = remember(transcriptViewModel) { { transcriptViewModel.setEvent(TranscriptContract.Event.ClearError) } },
                onConfirm = remember(transcriptViewModel) { { transcriptViewModel.setEvent(TranscriptContract.Event.ClearError) } }
            )
        }

        // Share link loading dialog
        if (transcriptUiState.isShareLinkLoading && !transcriptUiState.showShareLinkSheet) {
            // Covers the wait for a share link and is hidden once the link sheet is up, so both
            // never show together.
            ShareLinkLoadingDialog()
        }

        // Dialog for editing a single speaker's name
        transcriptUiState.let { state ->
            if (state.showSpeakerEditDialog && state.editingSpeakerName != null) {
                // Dismissal clears the dialog through the view model; the dialog holds no
                // visibility state of its own.
                val onSpeakerDismiss = remember(transcriptViewModel) { { transcriptViewModel.setEvent(TranscriptContract.Event.DismissSpeakerEditDialog) } }
                // The enclosing check ensured editingSpeakerName was non-null when this lambda was
                // built; it reads the name from the captured state at save time.
                val onSpeakerSave = remember(transcriptViewModel, transcriptUiState) { { name: String -> transcriptViewModel.setEvent(TranscriptContract.Event.OnUpdateSpeakerName(transcriptUiState.editingSpeakerName!!, name)) } }
                // Shown only while both the flag and the name being edited are set.
                SpeakerEditDialog(
                    currentSpeakerName = state.editingSpeakerName!!,
                    onDismiss = onSpeakerDismiss,
                    onConfirm = onSpeakerSave
                )
            }
        }

        // "Rename speakers" dialog — shows all speakers so the user can edit/confirm names
        transcriptUiState.let { state ->
            if (state.showMultiSpeakerEditDialog) {
                // Speakers are collected only from a segmented transcript; distinct keeps
                // first-appearance order, so segments by A, B, A, C give [A, B, C]. Any other
                // transcript form gives an empty list.
                val uniqueSpeakers = (state.transcriptData as? TranscriptData.Segmented)
                    ?.segments?.map { it.speaker }?.distinct() ?: emptyList()
                // With no speakers the dialog is not composed even though the flag is set.
                if (uniqueSpeakers.isNotEmpty()) {
                    // With speaker names UI on, each row is prefilled with its current display name;
                    // otherwise no names are passed.
                    val currentNames = if (state.noteFlags.speakerNamesUiEnabled) {
                        // Each id maps to its saved name or to itself: ids [A, B] with names {A to
                        // "Ana"} give {A to "Ana", B to "B"}.
                        uniqueSpeakers.associateWith { speakerId ->
                            state.speakerNames[speakerId]?.name ?: speakerId
                        }
                    } else emptyMap()
                    // On save the whole name map goes to the view model in one OnUpdateAllSpeakers
                    // event.
                    MultiSpeakerEditDialog(
                        speakerIds = uniqueSpeakers,
                        onDismiss = remember(transcriptViewModel) { { transcriptViewModel.setEvent(TranscriptContract.Event.DismissMultiSpeakerEditDialog) } },
                        onSave = remember(transcriptViewModel) {
                            { names -> transcriptViewModel.setEvent(TranscriptContract.Event.OnUpdateAllSpeakers(names)) }
                        },
                        currentNames = currentNames
                    )
                }
            }
        }

        // Quick-set rename sheet
        transcriptUiState.let { state ->
            val sheet = state.renameSpeakerSheet
            // The sheet is composed while the state holds a rename sheet and disappears when that
            // field becomes null.
            if (sheet != null) {
                // onSave is keyed on the sheet too, so the event carries the label of the sheet
                // currently shown.
                RenameSpeakerSheet(
                    sheet = sheet,
                    onSave = remember(transcriptViewModel, sheet) {
                        { name: String, guessed: Boolean ->
                            transcriptViewModel.setEvent(
                                TranscriptContract.Event.OnSaveSpeakerRename(sheet.label, name, guessed)
                            )
                        }
                    },
                    onDismiss = remember(transcriptViewModel) {
                        { transcriptViewModel.setEvent(TranscriptContract.Event.DismissRenameSpeakerSheet) }
                    }
                )
            }
        }

        // Speaker-rename upgrade sheet
        transcriptUiState.showSpeakerRenameUpgrade?.let { speakerId ->
            val youLabel = stringResource(Res.string.speaker_you)
            // The display for the tapped speaker is resolved from saved names, the profile name
            // and the localized "you" text.
            val display = resolveSpeakerDisplay(
                label = speakerId,
                names = transcriptUiState.speakerNames,
                profileName = transcriptUiState.profileName,
                youText = youLabel
            )
            // A name is prefilled only when the resolved display is a guess; otherwise guessedName
            // is null.
            SpeakerRenameUpgradeSheet(
                guessedName = display.text.takeIf { display.isGuessed },
                onUpgrade = remember(transcriptViewModel, globalViewModel, navigator) {
                    {
                        // The upgrade tap is reported to the transcript view model first, then the
                        // paywall is shown and this screen is popped.
                        transcriptViewModel.setEvent(TranscriptContract.Event.OnSpeakerRenameUpgradeCta)
                        globalViewModel.setEvent(GlobalContract.Event.ShowNormalPaywall)
                        navigator.pop()
                    }
                },
                onDismiss = remember(transcriptViewModel) { { transcriptViewModel.setEvent(TranscriptContract.Event.DismissSpeakerRenameUpgrade) } }
            )
        }

        // Language selection bottom sheet
        if (showLanguageBottomSheet) {
            // Called only while the language sheet is shown, with the key "note_language".
            BlockOverlays("note_language")
            // skipPartiallyExpanded makes the Material sheet open fully, without a half-expanded
            // stop.
            val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
            // Choosing a language closes the sheet before pushing the regenerate screen, so the
            // sheet is gone on return.
            LanguageBottomSheet(
                sheetState = sheetState,
                onLanguageSelected = remember(navigator, transcriptUiState) {
                    { languageCode: String ->
                        showLanguageBottomSheet = false
                        // The target id comes from currentId, so it follows the recording in state
                        // rather than only the constructor id.
                        navigator.push(
                            RegenerateLanguageScreen(
                                recordingId = currentId(),
                                targetLanguageCode = languageCode,
                            )
                        )
                    }
                },
                onDismiss = remember { { showLanguageBottomSheet = false } }
            )
        }

        // Text size sheet (More > Text size): the size is the global one both layouts read.
        if (transcriptUiState.showTextSizeSheet) {
            // The sheet's selection is the global font size, the same value passed to both content
            // layouts.
            FontSizeSheet(
                current = globalUiState.fontSize,
                onSelect = remember(globalViewModel, transcriptViewModel) {
                    { size: FontSize ->
                        updateFontSize(globalViewModel, size)
                        // The same choice goes to the transcript view model as a multiplier, after
                        // the global size is updated.
                        transcriptViewModel.setEvent(TranscriptContract.Event.SetTextSize(size.multiplier))
                    }
                },
                onDismiss = remember(transcriptViewModel) { { transcriptViewModel.setEvent(TranscriptContract.Event.DismissTextSize) } }
            )
        }

        // Note screen v2 content, mutually exclusive with the legacy content.
        if (transcriptUiState.noteScreenV2Enabled) {
            // The host exists only under the same two flags that make shareOrExport set
            // shareSheetArgs, so arguments are never set without a host to show them.
            if (transcriptUiState.noteFlags.shareSheetEnabled) {
                // The provider is a composable lambda because shareSheetViewModel must run in
                // composition; it resolves a model scoped to this screen.
                ShareSheetHost(
                    args = shareSheetArgs,
                    onClose = remember { { shareSheetArgs = null } },
                    viewModelProvider = { shareSheetViewModel() }
                )
            }
            // The content gets the progress-free state plus the separate playerProgress, so
            // playback ticks recompose only the parts reading progress.
            NoteScreenContent(
                state = transcriptUiState,
                onEvent = remember(transcriptViewModel) { transcriptViewModel::setEvent },
                fontSize = globalUiState.fontSize,
                nav = NoteScreenNav(
                    onBack = remember(navigator) { { navigator.pop() } },
                    requireAccount = remember(globalUiState, navigator) {
                        { action: () -> Unit ->
                            if (globalUiState.userEnteredEmail) action() else navigator.push(RegisterScreen(RegisterContract.EntryPoint.Transcript))
                        }
                    },
                    onFontSizeSelected = remember(globalViewModel) {
                        { fontSize: FontSize -> globalViewModel.setEvent(GlobalContract.Event.UpdateFontSize(fontSize)) }
                    },
                    onOpenInsight = remember(navigator, transcriptUiState) {
                        { insightType: InsightType ->
                            navigator.push(InsightScreen(currentId().toString(), insightType))
                        }
                    },
                    onOpenWriteNote = remember(navigator, transcriptUiState) { { navigator.push(WriteNoteScreen(currentId())) } },
                    onOpenCreateCustomPrompt = remember(navigator) { { navigator.push(CreateCustomPromptScreen()) } },
                    onOpenSavedPrompt = remember(navigator, transcriptUiState) {
                        { title: String, prompt: String ->
                            navigator.push(CustomInsightScreen(currentId(), title, prompt))
                        }
                    },
                    onOpenEditCustomPrompt = remember(navigator) { { promptId: Long -> openCustomPrompt(navigator, promptId) } },
                    onOpenPaywall = remember(globalViewModel, navigator) {
                        {
                            // Opening the paywall also pops this screen, in the same order as the
                            // premium dialog.
                            globalViewModel.setEvent(GlobalContract.Event.ShowNormalPaywall)
                            navigator.pop()
                        }
                    },
                    tabRequests = tabRequestFlow
                ),
                playerProgress = playerProgress
            )
        } else {
            // The legacy layout takes the view models directly and reads state from them itself.
            TranscriptLegacyContent(
                currentRecordingId = currentId(),
                transcriptViewModel = transcriptViewModel,
                globalViewModel = globalViewModel
            )
        }

        // Host the add-to-folder picker when foldersV2 is on.
        if (foldersV2) {
            // The folder picker is hosted at screen level whenever the flag is on; the shared view
            // model decides what it shows.
            AddToFolderSheet(viewModel = addToFolderViewModel)
        }
    }

    // ── Helpers that read the current value of the screen's state holders ──

    /** Id of the note shown in [state], falling back to the id this screen was opened with. */
    internal fun currentId(state: State<TranscriptContract.State>): Int = state.value.recording?.id ?: recordingId

    /**
     * These extension properties are members of the screen, so they resolve only inside it or
     * within with(screen).
     */
    private val State<TranscriptContract.State>.current: TranscriptContract.State
        get() = value

    // Recording id from the state, falling back to the one the screen was opened with
    private val State<TranscriptContract.State>.effectiveId: Int
        get() = current.currentRecordingId ?: recordingId

    /**
     * Read-only alias for a Boolean holder's value.
     */
    private val State<Boolean>.current: Boolean
        get() = value

    /**
     * Read-only alias for the global state's value.
     */
    private val State<GlobalContract.State>.current: GlobalContract.State
        get() = value

    /**
     * Writing through this setter changes the state, which recomposes anything reading it.
     */
    private var MutableState<Boolean>.current: Boolean
        get() = value
        set(v) { value = v }

    /**
     * Setting a non-null value opens the share sheet and null closes it, through the host's args.
     */
    private var MutableState<ShareSheetArgs?>.current: ShareSheetArgs?
        get() = value
        set(v) { value = v }

    // ── Rating helper (on desktop opens the review URL in the browser) ──

    private fun openDesktopReviewOrRate(
        uriHandler: UriHandler,
        transcriptViewModel: TranscriptViewModel,
        transcriptUiState: State<TranscriptContract.State>
    ) {
        // The URL is read at call time from the holder.
        val url = transcriptUiState.current.desktopReviewUrl
        // The browser path is taken only on desktop and only with a URL; every other case sends
        // RateApp, for example Android with a URL set.
        if (url != null && getPlatform().os == AppPlatform.DESKTOP) {
            // An exception from opening the URL is ignored, so the dialog is still dismissed on
            // the next line.
            try { uriHandler.openUri(url) } catch (_: Exception) { /* ignore */ }
            // After the browser attempt the dialog is dismissed rather than rated through the view
            // model.
            transcriptViewModel.setEvent(TranscriptContract.Event.DismissRatingDialog)
        } else {
            // Every non-desktop or no-URL case goes through the view model's rating flow.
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
        showShareSheet: MutableState<ShareSheetArgs?>
    ) {
        // State is read once at call time, so every field below comes from the same snapshot.
        val state = transcriptUiState.current
        // The title is the recording's display name, then the shared note's title, then an empty
        // string.
        val name = state.recording?.displayName ?: state.sharedNote?.title ?: ""
        // A local recording's date is formatted directly; a shared note's instant is first
        // converted to a local date-time in the system zone.
        val date = state.recording?.dateTime?.let { it.toUserFriendlyFormat() }
            ?: state.sharedNote?.dateTime?.let {
                it.toLocalDateTime(TimeZone.currentSystemDefault()).toUserFriendlyFormat()
            }
            ?: ""
        // Tab index 0 is treated as the summary tab; any other index shares the note body.
        val isSummaryTab = state.selectedTab == 0
        // Transcript text is taken only when loading succeeded; loading or error states give an
        // empty string.
        val rawTranscript = (state.transcript as? ResourceUiState.Success)?.data ?: ""
        // For text notes the typed content is used, falling back to the transcript text when it is
        // null.
        val body = when (state.recording?.noteType) {
            NoteType.TEXT.type -> state.recording?.textContent
                ?: rawTranscript
            else -> rawTranscript
        }
        // On the summary tab the shared text is the summary, or empty when there is none.
        val content = if (isSummaryTab) (state.summaryContent ?: "") else body
        // The label follows the tab and the content form: summary, then note for rich text, else
        // transcript.
        val contentLabel = if (isSummaryTab) tabSummaryLabel
            else if (state.transcriptData is TranscriptData.RichText) tabNoteLabel
            else tabTranscriptLabel
        // On the summary tab the summary is wrapped as plain text; otherwise speaker labels are
        // replaced with display names by the view model.
        val enrichedTranscript =
            if (isSummaryTab) TranscriptData.PlainText(state.summaryContent ?: "")
            else transcriptViewModel.withDisplayNames(state.transcriptData)

        // Both flags are required here, matching where the share sheet host is composed.
        if (state.noteFlags.shareSheetEnabled && state.noteScreenV2Enabled) {
            val rec = state.recording
            // Unlike enrichedTranscript, this is always built from the transcript data, so the
            // sheet has it even when opened from the summary tab.
            val segEnriched = transcriptViewModel.withDisplayNames(state.transcriptData)
            // Segments become "speaker: text" lines joined by newlines, so two segments give "Ana:
            // Hi" and "B: Hello" on separate lines; blank text becomes null.
            val transcriptTextForShare = when (segEnriched) {
                is TranscriptData.Segmented -> segEnriched.segments.joinToString("\n") { "${it.speaker}: ${it.text}" }
                is TranscriptData.PlainText -> segEnriched.text
                else -> body
            }.ifBlank { null }
            // Checks run in order, so an existing summary reads as READY even while a reload is in
            // progress.
            val summaryStatus = when {
                state.hasSummary -> SummaryStatus.READY
                state.isSummaryLoading || state.processing is NoteProcessingState.Steps -> SummaryStatus.PENDING
                else -> SummaryStatus.NONE
            }
            // Assigning the args makes the host show the sheet; localRecordingId prefers
            // currentRecordingId from state over the constructor id.
            showShareSheet.current = ShareSheetArgs(
                localRecordingId = with(screen) { transcriptUiState.effectiveId },
                remoteId = rec?.remoteId,
                title = name,
                currentTab = if (isSummaryTab) ShareTab.SUMMARY
                    else if (state.transcriptData is TranscriptData.RichText) ShareTab.NOTE
                    else ShareTab.TRANSCRIPT,
                summaryMarkdown = state.summaryContent,
                summaryStatus = summaryStatus,
                transcriptText = transcriptTextForShare,
                exportContent = ShareContent(
                    transcriptData = segEnriched,
                    rawContent = body,
                    recordingName = name,
                    recordingDateTime = date,
                    noteType = rec?.noteType,
                    recordingId = with(screen) { transcriptUiState.effectiveId },
                    audioFilePath = state.audioFilePath.takeIf { !state.isSharedView },
                    isInsight = false,
                    contentLabel = if (state.transcriptData is TranscriptData.RichText) tabNoteLabel
                        else tabTranscriptLabel,
                    hasSegments = segEnriched is TranscriptData.Segmented,
                    summaryMarkdown = state.summaryContent,
                    includeSummaryDefault = !state.summaryContent.isNullOrBlank(),
                ),
                shareLinkExists = rec?.shareLinkExists ?: false,
                isSharedView = state.isSharedView,
                sharedByName = state.sharedByDisplayName,
                isGuest = !globalUiState.current.userEnteredEmail,
                accessV2 = state.noteFlags.shareAccessV2Enabled,
                sharedShareId = state.sharedNote?.shareId,
                sharedLinkUrl = state.sharedNote?.linkUrl,
                sharedAccessLevel = state.sharedNote?.accessLevel,
            )
        } else {
            // Without the sheet, a full share screen is pushed with tab-dependent content and
            // label.
            navigator.push(
                ShareScreen.create(
                    shareContent = ShareContent(
                        transcriptData = enrichedTranscript,
                        rawContent = content,
                        recordingName = name,
                        recordingDateTime = date,
                        noteType = state.recording?.noteType,
                        recordingId = with(screen) { transcriptUiState.effectiveId },
                        audioFilePath = state.audioFilePath.takeIf { !state.isSharedView },
                        isInsight = false,
                        contentLabel = contentLabel,
                        hasSegments = enrichedTranscript is TranscriptData.Segmented,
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
        // The editing name is read at call time and assumed to be set, as the dialog is shown only
        // when it is.
        transcriptViewModel.setEvent(
            TranscriptContract.Event.OnUpdateSpeakerName(
                transcriptUiState.current.editingSpeakerName!!, newName
            )
        )
    }

    private fun updateAllSpeakers(transcriptViewModel: TranscriptViewModel, speakerNameMap: Map<String, String>) {
        // The whole map is sent in one event.
        transcriptViewModel.setEvent(TranscriptContract.Event.OnUpdateAllSpeakers(speakerNameMap))
    }

    private fun saveSpeakerRename(
        transcriptViewModel: TranscriptViewModel,
        sheet: RenameSheetState,
        name: String,
        pickedAttendee: Boolean,
    ) {
        // The boolean is passed unchanged as the event's third argument.
        transcriptViewModel.setEvent(TranscriptContract.Event.OnSaveSpeakerRename(sheet.label, name, pickedAttendee))
    }

    private fun openTranslation(
        navigator: Navigator,
        screen: TranscriptScreen,
        transcriptUiState: State<TranscriptContract.State>,
        showLanguageSheet: MutableState<Boolean>,
        language: String,
    ) {
        // The insight screen gets the id from the state's effectiveId, not the constructor's
        // recordingId. Translation passes the chosen language as the third argument.
        navigator.push(InsightScreen(with(screen) { transcriptUiState.effectiveId }.toString(), InsightType.TRANSLATE, language))
        // The sheet is closed after the push.
        showLanguageSheet.value = false
    }

    /**
     * Composable because koinScreenModel must run in composition, so it is called only from the
     * host's provider lambda.
     */
    @Composable
    private fun shareSheetViewModel(): ShareSheetViewModel = koinScreenModel()

    // Runs the block only once the user has entered an email; otherwise opens registration.
    private fun registerThen(navigator: Navigator, globalUiState: State<GlobalContract.State>, block: () -> Unit) {
        // The email flag is read when the action runs, not when the lambda was built.
        if (globalUiState.value.userEnteredEmail) block() else navigator.push(RegisterScreen(RegisterContract.EntryPoint.Transcript))
    }

    private fun updateFontSize(globalViewModel: GlobalViewModel, size: FontSize) {
        // Only the global font size changes here; the caller sends the transcript-side multiplier.
        globalViewModel.setEvent(GlobalContract.Event.UpdateFontSize(size))
    }

    private fun openInsight(navigator: Navigator, screen: TranscriptScreen, transcriptUiState: State<TranscriptContract.State>, type: InsightType) {
        // The insight screen receives the effective id as a string.
        navigator.push(InsightScreen(with(screen) { transcriptUiState.effectiveId }.toString(), type))
    }

    private fun openSummary(navigator: Navigator, screen: TranscriptScreen, transcriptUiState: State<TranscriptContract.State>, title: String, promptText: String) {
        // Opens a summary insight with null as the third argument, then the prompt text and title.
        navigator.push(InsightScreen(with(screen) { transcriptUiState.effectiveId }.toString(), InsightType.SUMMARY, null, promptText, title))
    }

    private fun openCustomPrompt(navigator: Navigator, promptId: Long) {
        // Only the prompt id is passed; the edit screen receives nothing else.
        navigator.push(EditCustomPromptScreen(promptId))
    }
}
