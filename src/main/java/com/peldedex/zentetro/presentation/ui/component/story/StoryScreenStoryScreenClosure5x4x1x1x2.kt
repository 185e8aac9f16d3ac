/*
 * A press handler, typed as a suspend function, that clears a pause flag shared through
 * MutableState.
 */
package com.peldedex.zentetro.presentation.ui.component.story

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

// Resumes a paused story once the press is released.
internal class StoryScreenStoryScreenClosure5x4x1x1x2(
    private val isPaused: MutableState<Boolean>,
) : suspend (PressGestureScope, Offset) -> Unit {
    override suspend fun invoke(scope: PressGestureScope, pressOffset: Offset) {
        // Returns false when the press is cancelled, so the story then stays paused.
        val pressed = scope.tryAwaitRelease()
        if (isPaused.value) {
            if (pressed) isPaused.value = false
        }
    }
}
