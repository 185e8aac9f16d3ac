/*
 * Turns each transcript effect into a UI action: pushing or popping navigator screens, calling the
 * share and ask-anything callbacks, opening the language sheet, copying text, sending tab requests
 * or showing a confirmation. Screen ids are read from the shared transcript state when the effect
 * arrives. For label selection, the currentFoldersV2 flag picks between the folder view model and
 * the labels screen. The collector holds no state of its own, so the same instance can handle any
 * number of effects in sequence.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.presentation.ui.component.clipboard.CopyConfirmationController
import com.peldedex.zentetro.presentation.ui.component.clipboard.CopyToClipboard
import com.peldedex.zentetro.presentation.ui.features.feedback.FeedbackScreen
import com.peldedex.zentetro.presentation.ui.features.folders.AddToFolderContract
import com.peldedex.zentetro.presentation.ui.features.folders.AddToFolderViewModel
import com.peldedex.zentetro.presentation.ui.features.insight.InsightScreen
import com.peldedex.zentetro.presentation.ui.features.labels.SelectLabelsScreen
import com.peldedex.zentetro.presentation.ui.features.writenote.WriteNoteScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Every dependency is supplied by the caller, and the collector only reads or writes through them,
 * so it owns none of them.
 */
internal class TranscriptEffectCollector(
    private val navigator: Navigator,
    private val copyToClipboard: CopyToClipboard,
    private val scope: CoroutineScope,
    private val openAskAnything: () -> Unit,
    private val openShare: () -> Unit,
    private val tabRequests: Channel<Int>,
    private val copyConfirmation: CopyConfirmationController?,
    private val screen: TranscriptScreen,
    private val transcriptUiState: State<TranscriptContract.State>,
    private val showLanguageSheet: MutableState<Boolean>,
    private val addToFolderViewModel: AddToFolderViewModel,
    private val currentFoldersV2: State<Boolean>,
) : FlowCollector<TranscriptContract.Effect> {

    override suspend fun emit(value: TranscriptContract.Effect) {
        // ShowMessage is launched in the given scope, so emit returns without waiting for the
        // confirmation to finish. SelectTab uses trySend, which never suspends; if the channel
        // cannot take the page right away, that request is not delivered. ShowShareLinkCopied is
        // accepted and does nothing.
        when (value) {
            is TranscriptContract.Effect.NavigateToFeedback ->
                navigator.push(FeedbackScreen(value.entry))

            TranscriptContract.Effect.OpenAskAnything -> openAskAnything()

            TranscriptContract.Effect.OpenShare -> openShare()

            // Only raises the flag; whoever observes showLanguageSheet shows the sheet and resets
            // it.
            TranscriptContract.Effect.OpenTranslatePicker ->
                showLanguageSheet.value = true

            // The id comes from currentId at the moment of the effect, so it reflects the state
            // current when the effect is handled.
            TranscriptContract.Effect.OpenWriteNote ->
                navigator.push(
                    WriteNoteScreen(
                        screen.currentId(transcriptUiState),
                    ),
                )

            TranscriptContract.Effect.NavigateBack -> navigator.pop()

            is TranscriptContract.Effect.CopyText ->
                copyToClipboard.copy(value.text)

            is TranscriptContract.Effect.ShowMessage ->
                scope.launch { showMessageEffect(copyConfirmation, value) }

            is TranscriptContract.Effect.OpenSelectLabels -> {
                // The recording is read when the effect is handled, not when it was created.
                val recording = transcriptUiState.value.recording
                // With no recording loaded, the effect is ignored and neither flow opens.
                if (recording != null) {
                    val id = recording.id
                    // True sends the folder view model an Open event, while false pushes the older
                    // labels screen with the same id.
                    if (currentFoldersV2.value) {
                        // The source string records where the request came from: fromMenu true
                        // gives "note_menu", false gives "note_chip".
                        addToFolderViewModel.setEvent(
                            AddToFolderContract.Event.Open(
                                listOf(id),
                                if (value.fromMenu) "note_menu" else "note_chip",
                            ),
                        )
                    } else {
                        navigator.push(SelectLabelsScreen(id))
                    }
                }
            }

            is TranscriptContract.Effect.OpenInsight ->
                navigator.push(
                    InsightScreen(
                        screen.currentId(transcriptUiState).toString(),
                        value.type,
                        null,
                    ),
                )

            is TranscriptContract.Effect.SelectTab ->
                tabRequests.trySend(value.page)

            is TranscriptContract.Effect.ShowShareLinkCopied -> Unit
        }
    }
}
