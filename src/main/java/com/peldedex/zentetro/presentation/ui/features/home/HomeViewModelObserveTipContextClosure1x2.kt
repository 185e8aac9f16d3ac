package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.platform.getPlatform
import com.peldedex.zentetro.presentation.overlay.TipContext

/**
 * Combines the tip-relevant state [Triple] (own note count, ask-anything
 * enabled, folders enabled) with the capturing flag into a [TipContext].
 */
internal class HomeViewModelObserveTipContextClosure1x2 :
    suspend (Triple<Int?, Boolean, Boolean>, Boolean) -> TipContext {
    override suspend fun invoke(triple: Triple<Int?, Boolean, Boolean>, capturing: Boolean): TipContext {
        // The triple's order is own note count, ask-anything enabled, folders enabled; reordering
        // it upstream silently swaps these flags.
        val (noteCount, askAnythingEnabled, foldersEnabled) = triple
        // The capturing flag is passed as isCapturing, and the OS is read on every emission.
        return HomeTipContext.from(
            ownRealNoteCount = noteCount,
            isCapturing = capturing,
            askAnythingEnabled = askAnythingEnabled,
            foldersEnabled = foldersEnabled,
            platform = getPlatform().os,
        )
    }
}
