/*
 * Orders RecordingWithLabels in ascending order of the wrapped recording's dateTime, so the
 * earliest comes first.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import kotlin.comparisons.compareValues

class HomeViewModelHandleLabelFilteringInlinedSortedByClosure : Comparator<RecordingWithLabels> {
    /**
     * compareValues puts a null dateTime before any non-null one.
     */
    override fun compare(
        a: RecordingWithLabels,
        b: RecordingWithLabels
    ): Int = compareValues(
        a.recording.dateTime,
        b.recording.dateTime
    )
}
