/*
 * Orders labelled recordings by recording dateTime, latest first, by comparing b to a; any null
 * dateTime sorts last.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels

class HomeViewModelMaybeBackfillSummariesInlinedSortedByDescendingClosure : Comparator<RecordingWithLabels> {
    override fun compare(a: RecordingWithLabels, b: RecordingWithLabels): Int =
        compareValues(b.recording.dateTime, a.recording.dateTime)
}
