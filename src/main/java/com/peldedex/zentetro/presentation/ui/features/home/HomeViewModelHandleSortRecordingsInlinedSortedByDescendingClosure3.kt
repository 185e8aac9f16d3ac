/*
 * Orders labelled recordings by display name in reverse, because b is compared before a; null
 * names therefore come last.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels

class HomeViewModelHandleSortRecordingsInlinedSortedByDescendingClosure3 : Comparator<RecordingWithLabels> {
    override fun compare(a: RecordingWithLabels, b: RecordingWithLabels): Int =
        compareValues(b.recording.displayName, a.recording.displayName)
}
