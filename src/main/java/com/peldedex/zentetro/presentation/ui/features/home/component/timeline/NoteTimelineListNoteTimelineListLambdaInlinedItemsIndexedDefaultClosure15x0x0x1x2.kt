package com.peldedex.zentetro.presentation.ui.features.home.component.timeline

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels

/**
 * Still reads items[index], so an index outside items throws even though the result is always
 * null.
 */
class NoteTimelineListNoteTimelineListLambdaInlinedItemsIndexedDefaultClosure15x0x0x1x2(private val items: List<RecordingWithLabels>) : (Int) -> Any? {
    // No content type is assigned to the item
    override fun invoke(index: Int): Any? = items[index].let { null }
}
