package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.domain.model.FontSize
import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.presentation.ui.features.global.GlobalContract
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel
import com.peldedex.zentetro.presentation.ui.features.insight.EditCustomPromptScreen
import com.peldedex.zentetro.presentation.ui.features.insight.InsightScreen
import com.peldedex.zentetro.presentation.ui.features.onboarding.RegisterContract
import com.peldedex.zentetro.presentation.ui.features.onboarding.RegisterScreen
import com.peldedex.zentetro.presentation.ui.features.sharesheet.ShareSheetViewModel

/**
 * Voyager screen for one transcript. Its helpers turn user actions into view-model events or
 * navigation pushes.
 */
class TranscriptScreen(
    private val transcriptId: String,
) : Screen {

    /**
     * The key includes the transcript id, so screens for different transcripts get distinct keys
     * and are not treated as the same screen.
     */
    override val key: String = "TranscriptScreen_$transcriptId"

    private fun updateAllSpeakers(transcriptViewModel: TranscriptViewModel, speakerNameMap: Map<String, String>) {
        // A single event carries the whole label-to-name map, rather than one event per speaker.
        transcriptViewModel.setEvent(TranscriptContract.Event.OnUpdateAllSpeakers(speakerNameMap))
    }

    private fun saveSpeakerRename(
        transcriptViewModel: TranscriptViewModel,
        sheet: RenameSheetState,
        name: String,
        pickedAttendee: Boolean,
    ) {
        // The speaker is identified by the sheet's label. pickedAttendee records whether the name
        // came from an attendee pick.
        transcriptViewModel.setEvent(TranscriptContract.Event.OnSaveSpeakerRename(sheet.label, name, pickedAttendee))
    }

    private fun openTranslation(
        navigator: Navigator,
        screen: TranscriptScreen,
        transcriptUiState: State<TranscriptContract.State>,
        showLanguageSheet: MutableState<Boolean>,
        language: String,
    ) {
        // The insight screen gets the id from currentTranscriptId, not the constructor's
        // transcriptId. Translation passes the chosen language as the third argument.
        navigator.push(InsightScreen(screen.currentTranscriptId(transcriptUiState).toString(), InsightType.TRANSLATE, language))
        // The language sheet is closed only after the translation screen has been pushed.
        showLanguageSheet.value = false
    }

    /**
     * The view model is resolved through Koin and scoped to this screen.
     */
    @Composable
    private fun shareSheetViewModel(): ShareSheetViewModel = koinScreenModel()

    // Runs the block only once the user has entered an email; otherwise opens registration.
    private fun registerThen(navigator: Navigator, globalUiState: State<GlobalContract.State>, block: () -> Unit) {
        if (globalUiState.value.userEnteredEmail) block() else navigator.push(RegisterScreen(RegisterContract.EntryPoint.Transcript))
    }

    private fun updateFontSize(globalViewModel: GlobalViewModel, size: FontSize) {
        globalViewModel.setEvent(GlobalContract.Event.UpdateFontSize(size))
    }

    private fun openInsight(navigator: Navigator, screen: TranscriptScreen, transcriptUiState: State<TranscriptContract.State>, type: InsightType) {
        navigator.push(InsightScreen(screen.currentTranscriptId(transcriptUiState).toString(), type))
    }

    private fun openSummary(navigator: Navigator, screen: TranscriptScreen, transcriptUiState: State<TranscriptContract.State>, title: String, promptText: String) {
        // The language slot is null for a summary. The prompt text and title that follow configure
        // the summary request.
        navigator.push(InsightScreen(screen.currentTranscriptId(transcriptUiState).toString(), InsightType.SUMMARY, null, promptText, title))
    }

    private fun openCustomPrompt(navigator: Navigator, promptId: Long) {
        navigator.push(EditCustomPromptScreen(promptId))
    }
}
