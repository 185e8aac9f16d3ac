/*
 * Feeds vertical drag deltas from nested scrolling into the compact flag before child content
 * scrolls, reading the dock through a State so each scroll uses its latest value.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import com.peldedex.zentetro.presentation.ui.features.transcript.component.player.NotePlayerDockRules

/** Updates the compact state from the vertical pre-scroll delta without consuming any scroll. */
class NoteScreenContentNoteScreenContentCompactConnectionClosure1x1 internal constructor(
    private val compact: MutableState<Boolean>,
    private val currentDock: State<PlayerDock>,
) : NestedScrollConnection {
    override fun onPreScroll(
        available: Offset,
        source: NestedScrollSource,
    ): Offset {
        // The sign is flipped, so a negative available.y reaches compactOnScroll as a positive
        // delta, together with the previous flag value.
        compact.value =
            NotePlayerDockRules.compactOnScroll(
                compact.value,
                currentDock.value,
                -available.y,
            )
        return Offset.Zero
    }
}
