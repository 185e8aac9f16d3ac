/*
 * Orders recordings by display name ascending through compareValues, which uses the values'
 * natural ordering and puts nulls first.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels

class FolderViewModelSortRowsInlinedSortedByClosure3 : Comparator<RecordingWithLabels> {
    override fun compare(a: RecordingWithLabels, b: RecordingWithLabels): Int =
        compareValues(a.recording.displayName, b.recording.displayName)
}
