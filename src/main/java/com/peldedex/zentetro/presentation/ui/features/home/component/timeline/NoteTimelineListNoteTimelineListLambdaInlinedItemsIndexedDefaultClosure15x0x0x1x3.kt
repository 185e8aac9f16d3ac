/*
 * Renders one row of a lazy timeline list from its index. It looks up the item and gets that row's
 * RowUiInputs from the caller's rowState composable. It then builds the row-content closure from
 * those inputs, the index and every captured setting and callback, and calls it. The class keeps
 * no state of its own. Every row rendered through one instance receives the same openKeyState and
 * menuState objects, so a write made from one row is visible to all of them.
 */
package com.peldedex.zentetro.presentation.ui.features.home.component.timeline

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import com.peldedex.zentetro.presentation.ui.features.home.component.RecordingCardAction
import com.peldedex.zentetro.presentation.ui.features.home.timeline.TimelineSection

import database.Recording

import kotlinx.datetime.TimeZone

/**
 * Item content of the timeline's itemsIndexed block: resolves the per-row [RowUiInputs]
 * for the item at the given index and renders that row.
 */
internal class NoteTimelineListNoteTimelineListLambdaInlinedItemsIndexedDefaultClosure15x0x0x1x3(
    private val items: List<RecordingWithLabels>,
    private val rowState: @Composable (RecordingWithLabels) -> RowUiInputs,
    private val useCompactRows: Boolean,
    private val nowMillis: Long,
    private val timeZone: TimeZone,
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
    // State delegates hoisted by the caller.
    private val openKeyState: MutableState<Any?>,
    private val menuState: MutableState<MenuTarget?>,
) : @Composable LazyItemScope.(Int) -> Unit {

    /**
     * The lazy list calls this with the row's index. The LazyItemScope receiver is not used here.
     */
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, because List.get throws IndexOutOfBoundsException
        // otherwise.
        val item = items[index]
        val recording = item.recording

        // Per-row inputs are resolved inside the item so only this row observes them.
        val inputs = rowState(item)
        // Four of these arguments are Booleans: useCompactRows, isInSelectionMode, isDesktop and
        // openProcessingRows. Swapping two of them could still compile while passing the wrong
        // values.
        val rowContent: @Composable () -> Unit = NoteTimelineListNoteTimelineListRowContentClosure5x1x1x2x3x1(
            useCompactRows,
            nowMillis,
            recording,
            timeZone,
            inputs,
            item,
            section,
            actions,
            dialogState,
            maxRetryCount,
            isInSelectionMode,
            checkedIds,
            onCheckedChange,
            fontScale,
            isDesktop,
            menuEntriesFor,
            onAnalytics,
            use24h,
            openProcessingRows,
            legacyRow,
            index,
            openKeyState,
            menuState,
        )
        // A new closure is built on every recomposition of this row and is invoked straight away.
        rowContent()
    }
}
