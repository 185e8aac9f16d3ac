/*
 * Orders labelled recordings longest first: passing b before a reverses compareValues on duration,
 * so null durations sort last.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels

class HomeViewModelHandleSortRecordingsInlinedSortedByDescendingClosure2 : Comparator<RecordingWithLabels> {
    override fun compare(a: RecordingWithLabels, b: RecordingWithLabels): Int =
        compareValues(b.recording.duration, a.recording.duration)
}
