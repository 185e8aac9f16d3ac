/*
 * Draws one row of a lazy list of shared notes. It picks the note by index and turns it into row
 * labels using the untitled text. It then shows a compact row with a fixed bucket, status and
 * source, and no selection. Opening the row sends an open event with the note's share id, while
 * long press and selection toggling do nothing.
 */
package com.peldedex.zentetro.presentation.ui.features.sharedwithme

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.peldedex.zentetro.domain.model.share.SharedWithMeNote
import com.peldedex.zentetro.presentation.ui.features.home.component.timeline.CompactNoteRow
import com.peldedex.zentetro.presentation.ui.features.home.timeline.NoteRowStatus
import com.peldedex.zentetro.presentation.ui.features.home.timeline.NoteSource
import com.peldedex.zentetro.presentation.ui.features.home.timeline.TimelineBucket

/** Renders the shared note at the given index as a compact note row. */
class SharedWithMeScreenSharedWithMeContentLambdaInlinedItemsDefaultClosure1x0x0x4(
    private val items: List<SharedWithMeNote>,
    private val untitled: String,
    private val onEvent: (SharedWithMeContract.Event) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val note = items[index]
        val labels = note.toRow(untitled)
        // Remembered per note and onEvent, so recompositions reuse the same click lambda unless
        // either of them changes.
        val onOpen = remember(note, onEvent) { { onEvent(SharedWithMeContract.Event.OnOpen(note.shareId)) } }
        // Unread styling follows the note's viewed flag, so a note already viewed is drawn as
        // read.
        CompactNoteRow(
            labels = labels,
            bucket = TimelineBucket.None,
            status = NoteRowStatus.READY,
            source = NoteSource.MIC,
            selected = false,
            selectionMode = false,
            onOpen = onOpen,
            onLongPress = {},
            onSelectToggle = {},
            isUnread = !note.viewed,
        )
    }
}
