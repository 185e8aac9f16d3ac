/*
 * Orders RecordingWithLabels in ascending order of the wrapped recording's duration, so the
 * shortest comes first.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import kotlin.comparisons.compareValues

class HomeViewModelHandleLabelFilteringInlinedSortedByClosure2 : Comparator<RecordingWithLabels> {
    /**
     * compareValues puts a null duration before any non-null one.
     */
    override fun compare(
        a: RecordingWithLabels,
        b: RecordingWithLabels
    ): Int = compareValues(
        a.recording.duration,
        b.recording.duration
    )
}
