/*
 * Reverses the ascending date comparison by swapping the arguments. Later recordings sort ahead,
 * and any null date and time sorts last.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels

/** Newest first. */
class FolderViewModelSortRowsInlinedSortedByDescendingClosure : Comparator<RecordingWithLabels> {
    override fun compare(a: RecordingWithLabels, b: RecordingWithLabels): Int =
        compareValues(b.recording.dateTime, a.recording.dateTime)
}
