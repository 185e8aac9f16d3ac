package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel
import com.peldedex.zentetro.presentation.ui.features.transcript.component.AudioPlayerComponent
import com.peldedex.zentetro.presentation.ui.features.transcript.component.NoteMoreMenu
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.tab_summary
import zentetro.composeapp.generated.resources.tab_transcript

/**
 * The first note layout: an editable title with the actions menu, the audio player, and the
 * Summary and Transcript tabs.
 */
@Composable
fun TranscriptLegacyContent(
    currentRecordingId: Int,
    transcriptViewModel: TranscriptViewModel,
    globalViewModel: GlobalViewModel,
) {
    // Both states are collected here, so any change to either one recomposes this whole layout.
    val state by transcriptViewModel.uiState.collectAsState()
    val globalState by globalViewModel.uiState.collectAsState()
    // Remembered per view model, so the children get the same event handler on every
    // recomposition. A new handler is made only when the view model changes.
    val onEvent = remember(transcriptViewModel) { TranscriptLegacyContentTranscriptLegacyContentClosure1x1x4x1x3x3x5x1(transcriptViewModel) }
    val snackbarHostState = remember { SnackbarHostState() }
    val orphanLinkSuccessMessage = state.orphanCall?.linkedAccountName
    // Keyed on the linked account name, so this runs again only when that name changes, including
    // when it turns null. Two links to the same name in a row do not restart it.
    LaunchedEffect(orphanLinkSuccessMessage) {
        TranscriptLegacyContentTranscriptLegacyContentClosure1x1x10x1(orphanLinkSuccessMessage, snackbarHostState, transcriptViewModel).invoke(this)
    }

    // Two pages, one per tab. The selected tab sets only the first page shown; after that the
    // pager keeps its own position.
    val pagerState = rememberPagerState(initialPage = state.selectedTab) { 2 }
    // The tab row reads this copy of the page index, not the pager state directly.
    val currentPagerPage = remember { mutableIntStateOf(pagerState.currentPage) }
    // Runs each time the pager's current page changes. The tab is reported only when it differs
    // from the state, so a page the state already holds is not sent again.
    LaunchedEffect(pagerState.currentPage) {
        TranscriptLegacyContentTranscriptLegacyContentClosure1x1x4x1x3x1x1(pagerState, currentPagerPage).invoke(this)
        if (state.selectedTab != pagerState.currentPage) onEvent(TranscriptContract.Event.OnTabSelected(pagerState.currentPage))
    }
    val scope = rememberCoroutineScope()

    Scaffold(snackbarHost = { SnackbarHost(snackbarHostState) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                // The title takes all the width the menu leaves, so a long name never pushes the
                // menu off the row.
                Box(Modifier.weight(1f)) { LegacyTitle(state, currentRecordingId, onEvent) }
                NoteMoreMenu(state, onEvent)
            }
            // The player is shown only when the file exists and playback is allowed.
            if (state.doesRecordingFileExist && state.allowsPlayback) {
                AudioPlayerComponent(state, onEvent, Modifier.padding(horizontal = 16.dp))
            }
            // The order must match the pager pages: index 0 is Summary and index 1 is Transcript.
            val tabs = listOf(Res.string.tab_summary, Res.string.tab_transcript)
            TabRow(selectedTabIndex = currentPagerPage.intValue) {
                tabs.forEachIndexed { index, label ->
                    Tab(
                        selected = currentPagerPage.intValue == index,
                        onClick = {
                            scope.launch {
                                // Runs in this composition's scope, so it is cancelled when the
                                // content leaves the composition.
                                TranscriptLegacyContentTranscriptLegacyContentClosure1x1x4x1x3x3x3x1x1x1x1(pagerState, index).invoke(this)
                            }
                        },
                        text = { Text(stringResource(label)) },
                    )
                }
            }
            // Page 0 is the summary, and every other page is the transcript.
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                if (page == 0) NoteSummaryPage(state, onEvent) else NoteTranscriptPage(state, onEvent, globalState.fontSize)
            }
        }
    }
    // Drawn after the Scaffold, so any dialog sits above the whole layout.
    NoteDialogs(state, onEvent)
}

/** The note's name; tapping it edits it in place, and Done renames the note. */
@Composable
private fun LegacyTitle(
    state: TranscriptContract.State,
    currentRecordingId: Int,
    onEvent: (TranscriptContract.Event) -> Unit,
) {
    // Falls back from the recording's name, to the shared note's title, to the id as text (42
    // gives "42").
    val name = state.recording?.displayName ?: state.sharedNote?.title ?: currentRecordingId.toString()
    // A shared note is never editable, even while the editing flag is set.
    if (!state.isEditingName || state.isSharedView) {
        Text(
            text = name,
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.then(
                if (state.isSharedView) Modifier
                else Modifier.padding(end = 8.dp).clickable { onEvent(TranscriptContract.Event.ToggleNameEditing) },
            ),
        )
        return
    }
    // Keyed on the name, so a new name from the state replaces the draft.
    var text by remember(name) { mutableStateOf(name) }
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Runs once each time the field enters the composition, which is every time editing starts.
    LaunchedEffect(Unit) {
        TranscriptLegacyContentTranscriptLegacyContentClosure1x1x4x1x3x3x2x1x1x1(focusRequester, keyboardController).invoke(this)
    }
    // Only Done sends the rename. The text is sent as typed, without trimming.
    OutlinedTextField(
        value = text,
        onValueChange = { text = it },
        singleLine = true,
        keyboardActions = KeyboardActions(onDone = { onEvent(TranscriptContract.Event.OnRenameRecording(text)) }),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
    )
}
