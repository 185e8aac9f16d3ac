/*
 * Orders RecordingWithLabels by the recording's duration from longest to shortest; for example,
 * duration 8 against 2 gives compareValues(2, 8), which is negative, so 8 comes first.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import kotlin.comparisons.compareValues

/**
 * Because the operands are swapped, a null duration sorts last.
 */
class HomeViewModelHandleLabelFilteringInlinedSortedByDescendingClosure2 : Comparator<RecordingWithLabels> {
    // Swapped operands give descending order.
    override fun compare(
        a: RecordingWithLabels,
        b: RecordingWithLabels
    ): Int = compareValues(
        b.recording.duration,
        a.recording.duration
    )
}
