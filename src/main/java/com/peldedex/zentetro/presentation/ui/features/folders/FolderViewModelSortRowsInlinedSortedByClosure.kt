/*
 * Orders recordings by date and time ascending, so earlier recordings come first. compareValues
 * places null values first.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels

class FolderViewModelSortRowsInlinedSortedByClosure : Comparator<RecordingWithLabels> {
    override fun compare(a: RecordingWithLabels, b: RecordingWithLabels): Int =
        compareValues(a.recording.dateTime, b.recording.dateTime)
}
