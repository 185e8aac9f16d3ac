/*
 * Orders recordings by duration descending, longest first, by passing b before a. A null duration
 * therefore sorts last.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels

class FolderViewModelSortRowsInlinedSortedByDescendingClosure2 : Comparator<RecordingWithLabels> {
    override fun compare(a: RecordingWithLabels, b: RecordingWithLabels): Int =
        compareValues(b.recording.duration, a.recording.duration)
}
