package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Clears the compact state whenever the player isn't docked as mini. */
internal class NoteScreenContentNoteScreenContentClosure4x1(
    private val state: TranscriptContract.State,
    private val compact: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Compact is only meaningful for the mini dock, so any other dock resets it.
        if (state.playerDock != PlayerDock.Mini) {
            compact.value = false
        }
    }
}
