/*
 * Orders RecordingWithLabels by the recording's dateTime from latest to earliest; for example,
 * dateTime 5 against 3 gives compareValues(3, 5), which is negative, so 5 comes first.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import kotlin.comparisons.compareValues

/**
 * Because the operands are swapped, a null dateTime sorts last.
 */
class HomeViewModelHandleLabelFilteringInlinedSortedByDescendingClosure : Comparator<RecordingWithLabels> {
    // Swapped operands give descending order.
    override fun compare(
        a: RecordingWithLabels,
        b: RecordingWithLabels
    ): Int = compareValues(
        b.recording.dateTime,
        a.recording.dateTime
    )
}
