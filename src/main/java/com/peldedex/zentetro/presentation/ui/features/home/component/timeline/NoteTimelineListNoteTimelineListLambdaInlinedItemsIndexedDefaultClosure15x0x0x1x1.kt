/*
 * Adapts a key function taking index and item into an index-only one, fetching the item from the
 * captured list at that index.
 */
package com.peldedex.zentetro.presentation.ui.features.home.component.timeline

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels

class NoteTimelineListNoteTimelineListLambdaInlinedItemsIndexedDefaultClosure15x0x0x1x1(
    private val key: (Int, RecordingWithLabels) -> Any,
    private val items: List<RecordingWithLabels>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
