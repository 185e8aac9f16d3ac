package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.domain.model.FontSize
import com.peldedex.zentetro.domain.model.NoteProcessingState
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.ui.component.markdown.compose.Markdown
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.features.transcript.component.NoteChipsRow
import com.peldedex.zentetro.presentation.ui.features.transcript.component.NoteInsightsSheet
import com.peldedex.zentetro.presentation.ui.features.transcript.component.NoteMoreMenu
import com.peldedex.zentetro.presentation.ui.features.transcript.component.NotePlayerDock
import com.peldedex.zentetro.presentation.ui.features.transcript.component.NoteProgressFailed
import com.peldedex.zentetro.presentation.ui.features.transcript.component.NoteProgressSteps
import com.peldedex.zentetro.presentation.ui.features.transcript.component.PlayerProgress
import com.peldedex.zentetro.presentation.ui.features.transcript.component.TranscriptSegmentView
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData
import com.peldedex.zentetro.presentation.utils.htmlToPlainText
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.back
import zentetro.composeapp.generated.resources.share
import zentetro.composeapp.generated.resources.generate_summary_button
import zentetro.composeapp.generated.resources.note_progress_writing_summary
import zentetro.composeapp.generated.resources.insights
import zentetro.composeapp.generated.resources.tab_summary
import zentetro.composeapp.generated.resources.tab_transcript

/**
 * The v2 note layout: top bar with the title and the actions menu, the note's chips, the Summary
 * and Transcript tabs in a pager, the insights sheet and the docked player.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NoteScreenContent(
    state: TranscriptContract.State,
    onEvent: (TranscriptContract.Event) -> Unit,
    fontSize: FontSize,
    nav: NoteScreenNav,
    playerProgress: State<PlayerProgress>,
) {
    val pagerState = rememberPagerState(initialPage = state.selectedTab) { 2 }
    val pendingTabTapPage = remember { mutableStateOf<Int?>(null) }
    val compact = remember { mutableStateOf(false) }
    val currentDock = remember { mutableStateOf(state.playerDock) }.apply { value = state.playerDock }
    val scope = rememberCoroutineScope()

    LaunchedEffect(pagerState.currentPage) { NoteScreenContentNoteScreenContentClosure2x1(state, pagerState, onEvent).invoke(this) }
    LaunchedEffect(nav) { NoteScreenContentNoteScreenContentClosure3x1(nav, pagerState, pendingTabTapPage).invoke(this) }
    LaunchedEffect(state.playerDock) { NoteScreenContentNoteScreenContentClosure4x1(state, compact).invoke(this) }

    val title = state.recording?.displayName ?: state.sharedNote?.title.orEmpty()
    // Composable lambdas in this file all capture a value (here the labels), so the compose compiler
    // generates no ComposableSingletons$NoteScreenContentKt beside the one ComposableSingletons.kt writes out.
    val backLabel = stringResource(Res.string.back)
    val shareLabel = stringResource(Res.string.share)
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = { IconButton(onClick = nav.onBack) { PlatformIcon(AppIcons.Back, contentDescription = backLabel) } },
                actions = {
                    // With the share sheet on, the menu drops its share items (f6Merged): the sheet opens from here.
                    if (state.noteFlags.shareSheetEnabled) {
                        IconButton(onClick = { onEvent(TranscriptContract.Event.OnShareClick("")) }) { PlatformIcon(AppIcons.iosShare, contentDescription = shareLabel) }
                    }
                    NoteMoreMenu(state, onEvent)
                },
            )
        },
        bottomBar = {
            Column {
                // The "Ask anything" prompt above the player opens this note's chat.
                Box(
                    Modifier.align(Alignment.CenterHorizontally).padding(bottom = 8.dp).clip(RoundedCornerShape(22.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant).clickable { onEvent(TranscriptContract.Event.OnAskAnything) },
                    content = `ComposableSingletons$NoteScreenContentKt`.`lambda$-1914562777`,
                )
                NotePlayerDock(state, playerProgress, compact.value, onEvent)
            }
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding)
                .nestedScroll(remember { NoteScreenContentNoteScreenContentCompactConnectionClosure1x1(compact, currentDock) }),
        ) {
            NoteChipsRow(state, onEvent, Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
            val tabs = listOf(Res.string.tab_summary, Res.string.tab_transcript)
            TabRow(selectedTabIndex = pagerState.currentPage) {
                tabs.forEachIndexed { index, label ->
                    Tab(
                        selected = pagerState.currentPage == index,
                        onClick = {
                            pendingTabTapPage.value = index
                            scope.launch { NoteScreenContentNoteScreenContentClosure5x1x4x1x1x1(pagerState, index).invoke(this) }
                        },
                        text = { Text(stringResource(label)) },
                    )
                }
            }
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                if (page == 0) NoteSummaryPage(state, onEvent) else NoteTranscriptPage(state, onEvent, fontSize)
            }
        }
    }

    NoteDialogs(state, onEvent)
    if (state.showInsightsSheet) {
        NoteInsightsSheet(
            state = state,
            onEvent = onEvent,
            onCustomPrompt = nav.onOpenCreateCustomPrompt,
            onSavedPrompt = nav.onOpenSavedPrompt,
            onEditPrompt = nav.onOpenEditCustomPrompt,
        )
    }
}

/** The summary, or the processing steps while it is being written. */
@Composable
internal fun NoteSummaryPage(
    state: TranscriptContract.State,
    onEvent: (TranscriptContract.Event) -> Unit,
) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        when (val processing = state.processing) {
            is NoteProcessingState.Steps -> NoteProgressSteps(
                steps = processing,
                uploadPercent = state.stepUploadPercent,
                transcribePercent = state.stepTranscribePercent,
                audioSeconds = state.recording?.duration ?: 0.0,
                notesFloorPercent = state.stepNotesFloorPercent,
                showBars = state.stepBarsEnabled,
            )
            NoteProcessingState.Failed -> NoteProgressFailed()
            else -> state.summaryContent?.let {
                Markdown(content = it)
            }
        }
        // The summary is written again with the user's notes once they changed after it.
        if (state.showUpdateSummaryAction || state.isUpdatingSummary) {
            TextButton(
                onClick = { onEvent(TranscriptContract.Event.RegenerateWithAi) },
                enabled = !state.isUpdatingSummary,
            ) {
                Text(stringResource(if (state.isUpdatingSummary) Res.string.note_progress_writing_summary else Res.string.generate_summary_button))
            }
        }
        if (state.showsInsights && state.recording != null) {
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                val insightsLabel = stringResource(Res.string.insights)
                TextButton(onClick = { onEvent(TranscriptContract.Event.OpenInsightsSheet) }) {
                    Text(insightsLabel)
                }
            }
        }
    }
}

/** The transcript: one row per segment, or the plain or rich text as it is. */
@Composable
internal fun NoteTranscriptPage(
    state: TranscriptContract.State,
    onEvent: (TranscriptContract.Event) -> Unit,
    fontSize: FontSize,
) {
    when (val data = state.transcriptData) {
        is TranscriptData.Segmented -> LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
            itemsIndexed(data.segments) { index, segment ->
                TranscriptSegmentView(
                    segment = segment,
                    onSpeakerClick = { onEvent(TranscriptContract.Event.OnSpeakerClick(it)) },
                    fontSize = fontSize,
                    speakerNames = state.speakerNames,
                    profileName = state.profileName,
                    readOnly = state.isSharedView,
                    speaker = state.speakers.firstOrNull { it.label == segment.speaker },
                    onLineClick = if (state.isSharedView) null else { i -> onEvent(TranscriptContract.Event.OnLineClick(i)) },
                    lineIndex = index,
                )
            }
        }
        is TranscriptData.PlainText -> NoteText(data.text, fontSize)
        is TranscriptData.RichText -> NoteText(remember(data.htmlContent) { htmlToPlainText(data.htmlContent) }, fontSize)
        null -> (state.transcript as? ResourceUiState.Error)?.let { NoteText(it.message, fontSize) }
    }
}

@Composable
private fun NoteText(text: String, fontSize: FontSize) {
    val style = MaterialTheme.typography.bodyLarge
    Text(
        text = text,
        style = style.copy(fontSize = style.fontSize * fontSize.multiplier),
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
    )
}
