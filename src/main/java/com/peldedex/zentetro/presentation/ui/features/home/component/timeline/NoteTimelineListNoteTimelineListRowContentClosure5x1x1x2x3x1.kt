/*
 * Draws one timeline row in a column. The row is either a compact item built from the captured
 * state or the fallback row composable, and a divider follows unless it is the section's last
 * item. The compact path works out the recording's age in minutes from the current time and its
 * local date-time. It passes that age, with upload progress and file existence, to
 * resolveRowStatus. The swipe-open key and menu target live in two shared MutableState holders.
 * The row reads their values and writes back through setters, so every row sharing those holders
 * sees the same open key and menu target.
 */
package com.peldedex.zentetro.presentation.ui.features.home.component.timeline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import com.peldedex.zentetro.presentation.ui.component.section.SectionDivider
import com.peldedex.zentetro.presentation.ui.features.home.component.RecordingCardAction
import com.peldedex.zentetro.presentation.ui.features.home.timeline.TimelineSection
import com.peldedex.zentetro.presentation.ui.features.home.timeline.resolveRowStatus

import database.Recording

import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant

internal class NoteTimelineListNoteTimelineListRowContentClosure5x1x1x2x3x1(
    private val useCompactRows: Boolean,
    private val nowMillis: Long,
    private val recording: Recording,
    private val timeZone: TimeZone,
    private val inputs: RowUiInputs,
    private val item: RecordingWithLabels,
    private val section: TimelineSection<RecordingWithLabels>,
    private val actions: NoteRowActions,
    private val dialogState: NoteRowDialogState,
    private val maxRetryCount: Int,
    private val isInSelectionMode: Boolean,
    private val checkedIds: Set<Int>,
    private val onCheckedChange: (Recording, Boolean) -> Unit,
    private val fontScale: Float,
    private val isDesktop: Boolean,
    private val menuEntriesFor: @Composable (RecordingWithLabels) -> List<NoteRowMenuEntry>,
    private val onAnalytics: (RecordingCardAction) -> Unit,
    private val use24h: Boolean?,
    private val openProcessingRows: Boolean,
    private val legacyRow: @Composable (RecordingWithLabels) -> Unit,
    private val index: Int,
    private val openKeyState: MutableState<Any?>,
    private val menuState: MutableState<MenuTarget?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            if (useCompactRows) {
                // Integer division truncates, so a recording 150,000 ms old gives 2 minutes, and a
                // local time later than nowMillis gives a negative age.
                val ageMinutes = (nowMillis - recording.dateTime.toInstant(timeZone).toEpochMilliseconds()) / 60_000L
                // The setter lambdas are remembered, so each recomposition hands the same
                // instances to the compact item instead of new ones.
                TimelineCompactItem(
                    item = item,
                    bucket = section.bucket,
                    rowStatus = resolveRowStatus(recording.transcriptionStatus, ageMinutes, inputs.uploadProgress, inputs.fileExists),
                    inputs = inputs,
                    actions = actions,
                    dialogState = dialogState,
                    maxRetryCount = maxRetryCount,
                    isInSelectionMode = isInSelectionMode,
                    isChecked = checkedIds.contains(recording.id),
                    onCheckedChange = onCheckedChange,
                    fontScale = fontScale,
                    openSwipeRowKey = openKeyState.value,
                    onOpenSwipeRowKeyChange = remember { { key: Any? -> openKeyState.value = key } },
                    menuTarget = menuState.value,
                    onMenuTargetChange = remember { { target: MenuTarget? -> menuState.value = target } },
                    isDesktop = isDesktop,
                    menuEntriesFor = menuEntriesFor,
                    onAnalytics = onAnalytics,
                    use24h = use24h,
                    openProcessingRows = openProcessingRows
                )
            } else {
                // Non-compact rows skip the age and status computation entirely.
                legacyRow(item)
            }
            // lastIndex is size minus one, so with three items rows 0 and 1 get a divider and row
            // 2 does not.
            if (index < section.items.lastIndex) SectionDivider()
        }
    }
}
