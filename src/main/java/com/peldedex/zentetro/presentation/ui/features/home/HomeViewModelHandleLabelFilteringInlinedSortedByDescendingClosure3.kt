/*
 * Orders RecordingWithLabels by the recording's displayName in reverse natural order; for example,
 * "b" against "a" gives compareValues("a", "b"), which is negative, so "b" comes first.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import kotlin.comparisons.compareValues

/**
 * Because the operands are swapped, a null displayName sorts last.
 */
class HomeViewModelHandleLabelFilteringInlinedSortedByDescendingClosure3 : Comparator<RecordingWithLabels> {
    // Swapped operands give descending order.
    override fun compare(
        a: RecordingWithLabels,
        b: RecordingWithLabels
    ): Int = compareValues(
        b.recording.displayName,
        a.recording.displayName
    )
}
