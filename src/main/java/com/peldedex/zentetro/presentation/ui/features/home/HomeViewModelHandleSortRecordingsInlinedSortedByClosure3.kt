/*
 * Orders labelled recordings by recording display name, ascending; compareValues ranks a null name
 * before any non-null name.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels

class HomeViewModelHandleSortRecordingsInlinedSortedByClosure3 : Comparator<RecordingWithLabels> {
    override fun compare(a: RecordingWithLabels, b: RecordingWithLabels): Int =
        compareValues(a.recording.displayName, b.recording.displayName)
}
