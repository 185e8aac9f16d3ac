/*
 * Orders recordings by duration ascending, shortest first. compareValues ranks a null duration
 * below any non-null one.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels

class FolderViewModelSortRowsInlinedSortedByClosure2 : Comparator<RecordingWithLabels> {
    override fun compare(a: RecordingWithLabels, b: RecordingWithLabels): Int =
        compareValues(a.recording.duration, b.recording.duration)
}
