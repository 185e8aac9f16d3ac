package com.peldedex.zentetro.presentation.ui.features.writenote

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import kotlin.math.abs

// --- Custom Nested Scroll Connection for Header/Title visibility ---
public class WriteNoteScreenContentNestedScrollConnectionClosure1x1 internal constructor(
    private val scrollThresholdForKeyboard: Float,
    private val focusManager: FocusManager,
    private val scrollThresholdForTitle: Float,
    private val accumulatedScroll: MutableState<Float>,
    private val isTitleVisible: MutableState<Boolean>
) : NestedScrollConnection {

    /**
     * This observes scrolling only and always returns zero, so the content still consumes the full
     * scroll.
     */
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        val delta = available.y
        // Offsets in one direction are summed; a turn to the other direction starts the sum again,
        // so +30 then -10 gives -10 and each direction has to pass the thresholds on its own.
        if (delta * accumulatedScroll.value < 0f) accumulatedScroll.value = 0f
        accumulatedScroll.value += delta

        // Focus is cleared only on positive y deltas whose accumulated magnitude passes the
        // threshold, which hides the keyboard.
        if (delta > 0 && abs(accumulatedScroll.value) > scrollThresholdForKeyboard) {
            focusManager.clearFocus()
        }

        // The title changes only past its threshold; a zero delta leaves it unchanged.
        if (abs(accumulatedScroll.value) > scrollThresholdForTitle) {
            if (delta > 0) {
                isTitleVisible.value = true
            } else if (delta < 0) {
                isTitleVisible.value = false
            }
        }
        return Offset.Zero
    }

    override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
        // When nothing was consumed and nothing remains, the gesture has stopped, so the
        // accumulator resets for the next one.
        if (available.y == 0f && consumed.y == 0f) {
            accumulatedScroll.value = 0f
        }
        return Offset.Zero
    }
}
