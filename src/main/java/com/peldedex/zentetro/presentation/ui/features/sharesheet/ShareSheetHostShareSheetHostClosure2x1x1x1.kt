package com.peldedex.zentetro.presentation.ui.features.sharesheet

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

/** Suspends until [sheetGone] completes (the sheet is fully hidden), or returns at once if absent. */
internal class ShareSheetHostShareSheetHostClosure2x1x1x1(
    private val sheetGone: Array<CompletableDeferred<Unit>?>,
) : suspend (CoroutineScope) -> Unit? {
    override suspend fun invoke(scope: CoroutineScope): Unit? {
        // Only slot 0 is read; a null slot means no sheet is being hidden, so this returns null
        // instead of waiting.
        val gone = sheetGone[0] ?: return null
        return gone.await()
    }

}
