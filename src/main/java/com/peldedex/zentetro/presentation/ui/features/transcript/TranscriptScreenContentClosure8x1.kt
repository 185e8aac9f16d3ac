/*
 * A suspend block that starts the transcript screen's work. First it asks the global view model to
 * check the auth session. Next it asks the transcript view model to transcribe the current
 * recording. Finally it collects the view model's effects through a TranscriptEffectCollector
 * built from its own fields. Because collecting suspends, handling effects is the last thing it
 * does, and it lasts as long as the calling coroutine or the flow.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.presentation.ui.component.clipboard.CopyConfirmationController
import com.peldedex.zentetro.presentation.ui.component.clipboard.CopyToClipboard
import com.peldedex.zentetro.presentation.ui.features.folders.AddToFolderViewModel
import com.peldedex.zentetro.presentation.ui.features.global.GlobalContract
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

/**
 * Apart from the two view models, every field is passed unchanged by name into the effect
 * collector.
 */
internal class TranscriptScreenContentClosure8x1(
    private val globalViewModel: GlobalViewModel,
    private val transcriptViewModel: TranscriptViewModel,
    private val screen: TranscriptScreen,
    private val transcriptUiState: State<TranscriptContract.State>,
    private val navigator: Navigator,
    private val copyToClipboard: CopyToClipboard,
    private val scope: CoroutineScope,
    private val openAskAnything: () -> Unit,
    private val openShare: () -> Unit,
    private val tabRequests: Channel<Int>,
    private val copyConfirmation: CopyConfirmationController?,
    private val showLanguageSheet: MutableState<Boolean>,
    private val addToFolderViewModel: AddToFolderViewModel,
    private val currentFoldersV2: State<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        // This event is sent before the transcription request, so the view models receive them in
        // that order.
        globalViewModel.setEvent(GlobalContract.Event.CheckAuthSessionStatus)
        // The request pairs the id from currentId with the screen's sharedShareId.
        transcriptViewModel.setEvent(
            TranscriptContract.Event.TranscribeRecording(
                screen.currentId(transcriptUiState),
                screen.sharedShareId,
            ),
        )

        // collect suspends here, so any step added after it would run only once collection ends.
        // Effects are handled only while this call is suspended.
        transcriptViewModel.uiEffect.collect(
            TranscriptEffectCollector(
                navigator = navigator,
                copyToClipboard = copyToClipboard,
                scope = scope,
                openAskAnything = openAskAnything,
                openShare = openShare,
                tabRequests = tabRequests,
                copyConfirmation = copyConfirmation,
                screen = screen,
                transcriptUiState = transcriptUiState,
                showLanguageSheet = showLanguageSheet,
                addToFolderViewModel = addToFolderViewModel,
                currentFoldersV2 = currentFoldersV2,
            ),
        )
    }
}
