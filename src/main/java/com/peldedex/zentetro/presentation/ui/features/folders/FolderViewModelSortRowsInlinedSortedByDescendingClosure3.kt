/*
 * Orders recordings by display name in reverse natural order by swapping the arguments, which puts
 * any null name at the end.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels

class FolderViewModelSortRowsInlinedSortedByDescendingClosure3 : Comparator<RecordingWithLabels> {
    override fun compare(a: RecordingWithLabels, b: RecordingWithLabels): Int =
        compareValues(b.recording.displayName, a.recording.displayName)
}
