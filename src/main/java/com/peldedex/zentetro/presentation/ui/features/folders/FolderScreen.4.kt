/*
 * Glue for the folder screen. Small accessors read or write Compose state holders. Two
 * DisposableEffect bodies tie a folder's time on screen to a selected label and to a realtime
 * owner key. One-line handlers turn recording-card actions into navigator pushes or view-model
 * events. Search text goes from the TextField to FolderViewModel as a Search event and comes back
 * through state.query, so the field shows only the query the view model has stored.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import com.peldedex.zentetro.data.realtime.RecordingRealtimeCoordinator
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.features.chat.ChatScreen
import com.peldedex.zentetro.presentation.ui.features.global.GlobalContract
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel
import com.peldedex.zentetro.presentation.ui.features.home.HomeContract
import com.peldedex.zentetro.presentation.ui.features.home.HomeViewModel
import com.peldedex.zentetro.presentation.ui.features.home.component.RecordingCardAction
import com.peldedex.zentetro.presentation.ui.features.insightselection.InsightSelectionScreen
import com.peldedex.zentetro.presentation.ui.features.onboarding.RegisterContract
import com.peldedex.zentetro.presentation.ui.features.onboarding.RegisterScreen
import com.peldedex.zentetro.presentation.ui.features.record.RecordContract
import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptScreen
import database.Recording
import kotlinx.datetime.LocalDate
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.arrow_left
import zentetro.composeapp.generated.resources.cd_back
import zentetro.composeapp.generated.resources.cd_clear_search
import zentetro.composeapp.generated.resources.close_icon
import zentetro.composeapp.generated.resources.search_placeholder
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

/**
 * Reading .value while composing registers a read, so a composable that uses this accessor
 * recomposes when the record state changes.
 */
private fun folderContentRecordState(recordUiState: State<RecordContract.State>) =
    recordUiState.value

private fun folderContentToday(today: State<LocalDate>) =
    today.value

private fun folderContentShowStory(showStory: MutableState<Boolean>) =
    showStory.value

/**
 * Writing through the MutableState triggers recomposition of every reader of showStory, which is
 * how toggling the story view takes effect.
 */
private fun setFolderContentShowStory(showStory: MutableState<Boolean>, value: Boolean) {
    showStory.value = value
}

private fun folderContentMenuExpanded(menuExpanded: MutableState<Boolean>) =
    menuExpanded.value

private fun setFolderContentMenuExpanded(menuExpanded: MutableState<Boolean>, value: Boolean) {
    menuExpanded.value = value
}

private fun folderContentItemCount(itemCount: State<Int>) =
    itemCount.value

/**
 * Uses intValue on MutableIntState, so the count is read and written as a plain Int without
 * boxing; the setter below writes the same holder.
 */
private fun folderContentPreviousItemCount(previousItemCount: MutableIntState) =
    previousItemCount.intValue

private fun setFolderContentPreviousItemCount(previousItemCount: MutableIntState, value: Int) {
    previousItemCount.intValue = value
}

/**
 * Meant as a DisposableEffect body. On entry it publishes this folder's label as selected, and
 * onDispose sets it back to null, so the selection lasts only while the folder is shown. The Long
 * id is narrowed with toInt, so 4294967301L is sent as 5.
 */
private fun folderContentLabelEffect(globalViewModel: GlobalViewModel, labelId: Long, scope: DisposableEffectScope) =
    scope.run {
        globalViewModel.setEvent(GlobalContract.Event.SetSelectedLabelId(labelId.toInt()))
        onDispose { globalViewModel.setEvent(GlobalContract.Event.SetSelectedLabelId(null)) }
    }

/**
 * The owner key is built the same way for acquire and release, so the release in onDispose always
 * names the same owner as the acquire; labelId 7 gives "folder-7" for both calls.
 */
private fun folderContentRealtimeEffect(labelId: Long, realtimeCoordinator: RecordingRealtimeCoordinator, scope: DisposableEffectScope) =
    scope.run {
        val owner = "folder-$labelId"
        realtimeCoordinator.acquire(owner)
        onDispose { realtimeCoordinator.release(owner) }
    }

/**
 * Logs the card action's buttonId only; it does not perform the action itself.
 */
internal fun folderContentLogButton(analytics: UnifiedAnalyticsHelper, action: RecordingCardAction) {
    analytics.logButtonClicked(action.buttonId)
}

internal fun folderContentOpenTranscript(navigator: Navigator, recording: Recording) {
    navigator.push(TranscriptScreen(recording.id))
}

/**
 * Sends the same RetryTranscription event as folderContentRetryRow below; the two differ only in
 * which UI element calls them.
 */
internal fun folderContentRetry(homeViewModel: HomeViewModel, recording: Recording) {
    homeViewModel.setEvent(HomeContract.Event.RetryTranscription(recording))
}

internal fun folderContentOpenInsights(navigator: Navigator, recording: Recording) {
    navigator.push(InsightSelectionScreen(recording.id))
}

/**
 * When goToRegister is true, the RegisterScreen is pushed with the RecordingCard entry point in
 * place of the chat, so the recording id is not passed on that path.
 */
internal fun folderContentOpenChatOrRegister(goToRegister: Boolean, navigator: Navigator, recording: Recording) {
    when (goToRegister) {
        true -> navigator.push(RegisterScreen(RegisterContract.EntryPoint.RecordingCard))
        false -> navigator.push(ChatScreen(recording.id))
    }
}

internal fun folderContentShare(homeViewModel: HomeViewModel, recording: Recording) {
    homeViewModel.setEvent(HomeContract.Event.NavigateToShare(recording))
}

internal fun folderContentCreateShareLink(homeViewModel: HomeViewModel, recording: Recording) {
    homeViewModel.setEvent(HomeContract.Event.OnCreateShareLink(recording))
}

/**
 * Opens the add-to-folder flow for a one-element id list, tagged "row_menu" so it can be told
 * apart from the swipe path below, which passes "row_swipe".
 */
internal fun folderContentAddFromMenu(addToFolderViewModel: AddToFolderViewModel, recording: Recording) {
    addToFolderViewModel.setEvent(AddToFolderContract.Event.Open(listOf(recording.id), "row_menu"))
}

internal fun folderContentRename(homeViewModel: HomeViewModel, recording: Recording, name: String) {
    homeViewModel.setEvent(HomeContract.Event.RenameRecordingDisplayName(recording, name))
}

internal fun folderContentRetryRow(homeViewModel: HomeViewModel, recording: Recording) {
    homeViewModel.setEvent(HomeContract.Event.RetryTranscription(recording))
}

internal fun folderContentDeleteAudio(homeViewModel: HomeViewModel, recording: Recording) {
    homeViewModel.setEvent(HomeContract.Event.DeleteRecordingAudioOnly(recording))
}

internal fun folderContentDelete(homeViewModel: HomeViewModel, recording: Recording) {
    homeViewModel.setEvent(HomeContract.Event.DeleteRecording(recording))
}

/**
 * Accepts a recording and does nothing, for card actions that need no handling here.
 */
internal fun folderContentIgnore(recording: Recording) = Unit

internal fun folderContentAddFromSwipe(addToFolderViewModel: AddToFolderViewModel, recording: Recording) {
    addToFolderViewModel.setEvent(AddToFolderContract.Event.Open(listOf(recording.id), "row_swipe"))
}

@Composable
internal fun folderBackButton(navigator: Navigator) {
    // Back pops the current screen off the Voyager navigator.
    IconButton(onClick = { navigator.pop() }) { Icon(painterResource(Res.drawable.arrow_left), contentDescription = stringResource(Res.string.cd_back), modifier = Modifier.size(20.dp)) }
}

/**
 * The KeyboardActionScope is taken only to match the call site and is not used; a null controller
 * makes the call a no-op.
 */
private fun folderHideKeyboard(keyboardController: SoftwareKeyboardController?, scope: KeyboardActionScope) {
    keyboardController?.hide()
}

private fun folderSearch(viewModel: FolderViewModel, text: String) {
    viewModel.setEvent(FolderContract.Event.Search(text))
}

/**
 * Needs a RowScope because the field claims the row's remaining width through weight; call it from
 * inside a Row, next to any other row content.
 */
@Composable
internal fun folderSearchField(focusRequester: FocusRequester, keyboardController: SoftwareKeyboardController?, viewModel: FolderViewModel, state: State<FolderContract.State>, scope: RowScope) {
    val folderState = state.value
    // Each keystroke is sent as a Search event, so the IME search action only hides the keyboard
    // and sends nothing. Because value comes from state.query, text the view model does not store
    // is not shown. Weight 1f leaves the clear button its own fixed-size slot at the end.
    TextField(value = folderState.query, onValueChange = { folderSearch(viewModel, it) }, modifier = with(scope) { Modifier.weight(1f) }.focusRequester(focusRequester).replayMask(), textStyle = MaterialTheme.typography.bodyLarge, placeholder = { Text(stringResource(Res.string.search_placeholder)) }, keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search), keyboardActions = KeyboardActions(onSearch = { folderHideKeyboard(keyboardController, this) }), singleLine = true, colors = TextFieldDefaults.colors(focusedContainerColor = MaterialTheme.colorScheme.background, unfocusedContainerColor = MaterialTheme.colorScheme.background, focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent, disabledIndicatorColor = Color.Transparent))
    // Clearing goes through the view model rather than editing the field, so the field empties
    // once the new state with a cleared query comes back.
    IconButton(onClick = { viewModel.setEvent(FolderContract.Event.ClearSearch) }) { Icon(painterResource(Res.drawable.close_icon), contentDescription = stringResource(Res.string.cd_clear_search), modifier = Modifier.size(16.dp)) }
}
