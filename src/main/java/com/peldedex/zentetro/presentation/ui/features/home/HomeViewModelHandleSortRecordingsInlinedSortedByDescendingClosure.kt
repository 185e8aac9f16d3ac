/*
 * Orders labelled recordings by recording dateTime, latest first: passing b before a inverts
 * compareValues, so null dates sort last.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels

class HomeViewModelHandleSortRecordingsInlinedSortedByDescendingClosure : Comparator<RecordingWithLabels> {
    override fun compare(a: RecordingWithLabels, b: RecordingWithLabels): Int =
        compareValues(b.recording.dateTime, a.recording.dateTime)
}
