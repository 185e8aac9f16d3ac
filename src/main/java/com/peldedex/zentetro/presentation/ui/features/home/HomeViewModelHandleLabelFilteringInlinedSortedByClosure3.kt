/*
 * Orders RecordingWithLabels in ascending order of the wrapped recording's displayName, using that
 * value's natural ordering.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import kotlin.comparisons.compareValues

class HomeViewModelHandleLabelFilteringInlinedSortedByClosure3 : Comparator<RecordingWithLabels> {
    /**
     * compareValues puts a null displayName before any non-null one.
     */
    override fun compare(
        a: RecordingWithLabels,
        b: RecordingWithLabels
    ): Int = compareValues(
        a.recording.displayName,
        b.recording.displayName
    )
}
