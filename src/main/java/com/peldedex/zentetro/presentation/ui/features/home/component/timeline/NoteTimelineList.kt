package com.peldedex.zentetro.presentation.ui.features.home.component.timeline

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberOverscrollEffect
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import com.peldedex.zentetro.platform.format.rememberIs24Hour
import com.peldedex.zentetro.platform.model.AppPlatform
import com.peldedex.zentetro.platform.platform
import com.peldedex.zentetro.presentation.ui.component.VerticalScrollbar
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.swipe.CloseSwipeOnScroll
import com.peldedex.zentetro.presentation.ui.component.swipe.SwipeAction
import com.peldedex.zentetro.presentation.ui.component.swipe.SwipeActionKind
import com.peldedex.zentetro.presentation.ui.component.swipe.SwipeActionsRow
import com.peldedex.zentetro.presentation.ui.features.home.component.RecordingCardAction
import com.peldedex.zentetro.presentation.ui.features.home.timeline.NoteRowStatus
import com.peldedex.zentetro.presentation.ui.features.home.timeline.NoteSource
import com.peldedex.zentetro.presentation.ui.features.home.timeline.TimelineBucket
import com.peldedex.zentetro.presentation.ui.features.home.timeline.TimelineSection
import com.peldedex.zentetro.presentation.ui.features.home.timeline.canOpenInFlightRow
import com.peldedex.zentetro.presentation.ui.features.home.timeline.canRetryRow
import com.peldedex.zentetro.presentation.ui.features.home.timeline.hasInsightContent
import com.peldedex.zentetro.presentation.ui.features.home.timeline.resolveRowStatus
import com.peldedex.zentetro.presentation.ui.features.home.timeline.resolveSource
import com.peldedex.zentetro.presentation.ui.features.home.timeline.timelineHeaderText
import com.peldedex.zentetro.presentation.ui.theme.icons.cupertino.CupertinoIcons
import com.peldedex.zentetro.presentation.ui.theme.icons.cupertino.outlined.trash

import database.Recording

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.delete
import zentetro.composeapp.generated.resources.f7_swipe_ask
import zentetro.composeapp.generated.resources.f7_swipe_folder
import zentetro.composeapp.generated.resources.insights
import zentetro.composeapp.generated.resources.share

import kotlin.math.roundToInt

import org.jetbrains.compose.resources.stringResource

/**
 * File name checked against recordings in this list.
 */
private const val WELCOME_FILE_NAME = "welcome_to_parrot_notes.mp3"

/** Leading-edge exclusion width passed to the swipe row. */
private val LeadingEdgeExclusion = 24.dp

/**
 * The grouped timeline note list: sticky [TimelineSection] headers followed by
 * compact or legacy rows.
 *
 * The hosting screen owns actions, dialog state and per-row inputs; this
 * composable keeps only the open-row and context-menu state.
 */
@Composable
fun NoteTimelineList(
    sections: List<TimelineSection<RecordingWithLabels>>,
    listState: LazyListState,
    actions: NoteRowActions,
    dialogState: NoteRowDialogState,
    maxRetryCount: Int,
    isInSelectionMode: Boolean,
    resetKey: Any?,
    checkedIds: Set<Int>,
    onCheckedChange: (Recording, Boolean) -> Unit,
    /** Per-recording row input resolver. */
    rowState: @Composable (RecordingWithLabels) -> RowUiInputs,
    /** Shared list clock "now". */
    now: LocalDateTime,
    fontScale: Float,
    useCompactRows: Boolean,
    /** The legacy row, used when compact rows are off. */
    legacyRow: @Composable (RecordingWithLabels) -> Unit,
    /** Context-menu entries for a row; called at a @Composable read site. */
    menuEntriesFor: @Composable (RecordingWithLabels) -> List<NoteRowMenuEntry>,
    onAnalytics: (RecordingCardAction) -> Unit,
    modifier: Modifier = Modifier,
    /** Items emitted above all groups. */
    headerContent: LazyListScope.() -> Unit = {},
    /** Composed as an item when [sections] is empty, after [headerContent]. */
    emptyContent: (@Composable LazyItemScope.() -> Unit)? = null,
    /** The LazyColumn's content padding (default: 96.dp at the bottom). */
    contentPadding: PaddingValues = PaddingValues(bottom = 96.dp),
    /** Whether in-flight rows may be opened while processing. */
    openProcessingRows: Boolean = false,
) {
    // At most one swipe-revealed row open at a time, keyed by recording id.
    var openKey by remember { mutableStateOf<Any?>(null) }

    // Long-press / right-click context-menu target: recording id + press position.
    var menu by remember { mutableStateOf<MenuTarget?>(null) }

    // Platform check, evaluated once.
    val isDesktop = remember { platform.os == AppPlatform.DESKTOP }

    // Time zone and 24-hour setting are read once per list rather than per row.
    val timeZone = remember { TimeZone.currentSystemDefault() }
    // May be null, which is passed on to each row unchanged.
    val use24h = rememberIs24Hour()
    // List clock in epoch millis, recomputed when [now] changes.
    val nowMillis = remember(now) { now.toInstant(timeZone).toEpochMilliseconds() }

    // Close any open swipe when selection mode toggles or the reset key changes.
    LaunchedEffect(isInSelectionMode, resetKey) { openKey = null }

    // Close the open swipe when its row leaves the rendered list. Keyed on the
    // derived "gone" flag so the effect runs only on that edge.
    val openRowGone by remember(sections) {
        // Re-reads openKey inside the derived state, so the flag updates both when sections change
        // (via the remember key) and when a different row is opened, without recomposing the list
        // on every openKey write.
        derivedStateOf {
            val key = openKey
            key != null && sections.none { section ->
                section.items.any { it.recording.id == key }
            }
        }
    }
    // Runs on the false-to-true edge of openRowGone; clearing openKey flips the flag back to
    // false, so a later removal of another open row is caught again.
    LaunchedEffect(openRowGone) {
        if (openRowGone) {
            openKey = null
        }
    }

    // Close the open row when the list scrolls.
    CloseSwipeOnScroll(listState, openKey) { openKey = null }

    // The scrollbar is drawn over the list in the same Box, aligned to the right edge.
    Box(modifier.fillMaxSize()) {
        LazyColumn(
            state = listState,
            // No overscroll effect on iOS.
            modifier = Modifier.fillMaxSize(),
            contentPadding = contentPadding,
            overscrollEffect = if (platform.os == AppPlatform.IOS) null
            else rememberOverscrollEffect(),
        ) {
            // Header items come before any empty state and before all sections.
            headerContent()
            // The empty item follows headerContent, so header items stay visible above the empty
            // state.
            if (emptyContent != null && sections.isEmpty()) {
                item(key = "empty") { emptyContent() }
            }
            // Sections with the None bucket get no sticky header; their rows follow the previous
            // section directly.
            sections.forEach { section ->
                if (section.bucket != TimelineBucket.None) {
                    // The header key is prefixed so it cannot collide with an integer recording id
                    // used as a row key.
                    stickyHeader(key = "hdr-${section.sectionKey}") {
                        TimelineHeader(section.bucket)
                    }
                }
                // Rows are keyed by recording id.
                itemsIndexed(
                    items = section.items,
                    key = { _, item -> item.recording.id },
                ) { _, item ->
                    val R = item.recording
                    // Resolved inside the item scope so each row reads its own inputs and
                    // recomposes on its own.
                    val inputs = rowState(item)
                    // Age in whole minutes since the recording's local date-time; an old upload
                    // with no progress resolves as failed.
                    val ageMinutes = (nowMillis - R.dateTime.toInstant(timeZone).toEpochMilliseconds()) / 60_000L
                    val status = resolveRowStatus(R.transcriptionStatus, ageMinutes, inputs.uploadProgress, inputs.fileExists)
                    // When compact rows are off, the legacy row gets only the item; open-swipe,
                    // menu and selection state are not passed to it.
                    if (useCompactRows) {
                        TimelineCompactItem(
                            item = item,
                            bucket = section.bucket,
                            status = status,
                            inputs = inputs,
                            actions = actions,
                            dialogState = dialogState,
                            maxRetryCount = maxRetryCount,
                            isInSelectionMode = isInSelectionMode,
                            checked = R.id in checkedIds,
                            onCheckedChange = onCheckedChange,
                            fontScale = fontScale,
                            openKey = openKey,
                            onOpenChange = { openKey = it },
                            menu = menu,
                            onMenuChange = { menu = it },
                            isDesktop = isDesktop,
                            menuEntriesFor = menuEntriesFor,
                            onAnalytics = onAnalytics,
                            use24h = use24h,
                            openProcessingRows = openProcessingRows,
                        )
                    } else {
                        // The legacy row is composed as given, with no swipe or menu wrapper from
                        // this list.
                        legacyRow(item)
                    }
                }
            }
        }
        // Thin scrollbar at the list's right edge.
        VerticalScrollbar(
            listState = listState,
            modifier = Modifier.align(Alignment.CenterEnd).padding(end = 4.dp),
            width = 4.dp,
            color = MaterialTheme.colorScheme.primary,
        )
    }
}

/**
 * Sticky header for one timeline bucket; the text comes from timelineHeaderText.
 */
@Composable
private fun TimelineHeader(bucket: TimelineBucket) {
    // Opaque fill so pinned rows don't show behind the header mid-scroll.
    Box(
        Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.background)
            .padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        // Header text is in the onSurface color over the background fill.
        Text(
            text = timelineHeaderText(bucket),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}

/**
 * One compact timeline row: maps a [RecordingWithLabels] plus its per-row status
 * and inputs onto [CompactNoteRow], wrapped in a [SwipeActionsRow] and a
 * long-press / right-click [NoteRowMenu].
 * Open-row, menu and selection state are passed in.
 */
@Composable
internal fun TimelineCompactItem(
    item: RecordingWithLabels,
    bucket: TimelineBucket,
    status: NoteRowStatus,
    inputs: RowUiInputs,
    actions: NoteRowActions,
    dialogState: NoteRowDialogState,
    maxRetryCount: Int,
    isInSelectionMode: Boolean,
    checked: Boolean,
    onCheckedChange: (Recording, Boolean) -> Unit,
    fontScale: Float,
    openKey: Any?,
    onOpenChange: (Any?) -> Unit,
    menu: MenuTarget?,
    onMenuChange: (MenuTarget?) -> Unit,
    isDesktop: Boolean,
    menuEntriesFor: @Composable (RecordingWithLabels) -> List<NoteRowMenuEntry>,
    onAnalytics: (RecordingCardAction) -> Unit,
    use24h: Boolean?,
    openProcessingRows: Boolean,
) {
    // The recording backing this row; every action callback below receives it.
    val R = item.recording
    // The source depends on the file name, note type and whether the row has a meeting link.
    val source = resolveSource(R.fileName, R.noteType, inputs.hasMeetingLink)
    // A failed row is retryable only when canRetryRow allows it for this status and file presence;
    // otherwise a tap on it falls through to the later branches.
    val canRetry = canRetryRow(status, inputs.fileExists)
    val failed = status == NoteRowStatus.UPLOAD_FAILED ||
        status == NoteRowStatus.TRANSCRIPTION_FAILED
    // In flight: neither ready nor failed. Long-press and the desktop menu are
    // off for these rows.
    val inFlight = status != NoteRowStatus.READY && !failed

    // Swipe actions.
    val deleteAction = SwipeAction(
        label = stringResource(Res.string.delete),
        icon = CupertinoIcons.Outlined.trash,
        kind = SwipeActionKind.DESTRUCTIVE,
    ) {
        // Delete only asks for confirmation through the dialog state; the row does nothing else on
        // its own here.
        onAnalytics(RecordingCardAction.SWIPE_DELETE)
        dialogState.requestDelete(R)
    }
    // Trailing reveal order, farthest to nearest: folder | share | delete;
    // folder is omitted when the note cannot be filed (`canAddToFolder`).
    val trailing = if (status == NoteRowStatus.READY) {
        // listOfNotNull drops the folder slot when it is null, so ready rows show either two or
        // three trailing actions.
        listOfNotNull(
            if (R.canAddToFolder) {
                SwipeAction(
                    label = stringResource(Res.string.f7_swipe_folder),
                    icon = AppIcons.folderOutlined.material,
                    kind = SwipeActionKind.NEUTRAL,
                ) {
                    onAnalytics(RecordingCardAction.SWIPE_FOLDER)
                    actions.onAddToFolderSwipe(R)
                }
            } else null,
            SwipeAction(
                label = stringResource(Res.string.share),
                icon = AppIcons.iosShare.material,
                kind = SwipeActionKind.NEUTRAL,
            ) {
                onAnalytics(RecordingCardAction.SWIPE_SHARE)
                actions.onShare(R)
            },
            deleteAction,
        )
    } else {
        // Rows that are not ready offer only delete.
        listOf(deleteAction)
    }
    // Leading reveal order, farthest to nearest: insights | ask. Shown only
    // for ready notes that have insight content.
    val hasInsights = if (status == NoteRowStatus.READY) {
        // Cached on the recording fields it reads, so the insight check reruns only when id,
        // transcription status, text or note type changes rather than on every recomposition.
        remember(R.id, R.transcriptionStatus, R.textContent, R.noteType) { hasInsightContent(R) }
    } else {
        false
    }
    // With no insights the leading list is empty, so only the trailing edge can be revealed.
    val leading = if (hasInsights) {
        listOf(
            SwipeAction(
                label = stringResource(Res.string.insights),
                icon = AppIcons.autoAwesomeOutlined.material,
                kind = SwipeActionKind.PRIMARY,
            ) {
                onAnalytics(RecordingCardAction.SWIPE_INSIGHTS)
                actions.onInsights(R)
            },
            SwipeAction(
                label = stringResource(Res.string.f7_swipe_ask),
                icon = AppIcons.chat.material,
                kind = SwipeActionKind.PRIMARY,
            ) {
                onAnalytics(RecordingCardAction.SWIPE_ASK)
                actions.onAsk(R)
            },
        )
    } else {
        emptyList()
    }

    // Branch order matters: selection mode takes every tap first, then a retryable failure, then a
    // ready note, then an in-flight row that the rules allow to open. A tap matching none of these
    // does nothing.
    val onRowClick = {
        when {
            isInSelectionMode -> onCheckedChange(R, !checked)
            failed && canRetry -> {
                onAnalytics(RecordingCardAction.RETRY)
                dialogState.requestRetry(R, maxRetryCount, actions)
            }
            status == NoteRowStatus.READY -> {
                onAnalytics(RecordingCardAction.OPEN)
                actions.onOpen(R)
            }
            canOpenInFlightRow(
                status, R.transcriptionStatus, R.remoteId != null, openProcessingRows,
            ) -> {
                onAnalytics(RecordingCardAction.OPEN_PROCESSING)
                actions.onOpen(R)
            }
        }
    }
    // Ignored in selection mode and for in-flight rows, so the menu target is only ever set for
    // ready or failed rows.
    val onRowLongPress = { position: Offset ->
        if (!isInSelectionMode && !inFlight) {
            onAnalytics(RecordingCardAction.LONG_PRESS)
            onMenuChange(
                MenuTarget(
                    recordingId = R.id,
                    position = position,
                ),
            )
        }
    }
    // Desktop secondary-click menu entries, resolved here at the @Composable
    // read site; empty elsewhere and for in-flight rows.
    val desktopEntries = if (isDesktop && !inFlight) menuEntriesFor(item) else emptyList()

    // The long-press menu is a sibling of the context-menu area, so its offset is measured from
    // the row's own Box.
    Box {
        // Right-click menu area around the swipeable row.
        NoteRowContextMenuArea(entries = desktopEntries) {
            // Swiping is disabled in selection mode, so a tap there only toggles the check.
            SwipeActionsRow(
                key = R.id,
                openKey = openKey,
                onOpenChange = onOpenChange,
                leadingActions = leading,
                trailingActions = trailing,
                enabled = !isInSelectionMode,
                leadingEdgeExclusion = LeadingEdgeExclusion,
                onOpened = { fromStart ->
                    onAnalytics(
                        if (fromStart) {
                            // Reported only when a row opens from the fully closed state, not when
                            // it moves between open states.
                            RecordingCardAction.SWIPE_LEADING_OPEN
                        } else {
                            RecordingCardAction.SWIPE_TRAILING_OPEN
                        },
                    )
                },
            ) {
                // Partial-transcript tap, only for saved rows outside selection mode.
                val onPartialClick = actions.onPartialTranscript
                    ?.takeIf { R.id > 0 && !isInSelectionMode }
                    ?.let { open -> { open(R) } }
                // A null onPartialClick turns off the partial-transcript tap for unsaved rows (id
                // 0 or below) and in selection mode.
                CompactNoteRow(
                    row = item,
                    bucket = bucket,
                    status = status,
                    source = source,
                    checked = checked,
                    isInSelectionMode = isInSelectionMode,
                    onClick = onRowClick,
                    onLongPress = onRowLongPress,
                    onCheckedChange = { onCheckedChange(R, it) },
                    canRetry = canRetry,
                    uploadProgress = inputs.uploadProgress,
                    transcriptionProgress = R.transcriptionProgress.toInt(),
                    onPartialClick = onPartialClick,
                    fontScale = fontScale,
                    use24h = use24h,
                )
            }
        }
        // Long-press menu, offset to the press position within the row.
        if (menu?.recordingId == R.id) {
            // The press position is in pixels relative to the row, so it is rounded to whole
            // pixels; for example a press at (120.6, 33.2) places the menu anchor at (121, 33).
            Box(Modifier.offset { IntOffset(menu.position.x.roundToInt(), menu.position.y.roundToInt()) }) {
                // Shown only for the row whose id matches the menu target, so at most one
                // long-press menu is composed across the whole list.
                NoteRowMenu(
                    expanded = true,
                    offset = DpOffset.Zero,
                    entries = menuEntriesFor(item),
                    onDismiss = { onMenuChange(null) },
                )
            }
        }
    }
}
