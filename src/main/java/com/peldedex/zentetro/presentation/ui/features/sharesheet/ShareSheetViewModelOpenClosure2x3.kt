/*
 * Waits on the flags flow until an emission has shareAccessV2Enabled set, then loads share access
 * for these args and this generation.
 */
package com.peldedex.zentetro.presentation.ui.features.sharesheet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.firstOrNull

/**
 * Gates the share-access load on the `shareAccessV2Enabled` feature flag, then calls
 * [ShareSheetViewModel.loadAccess].
 */
internal class ShareSheetViewModelOpenClosure2x3(
    private val viewModel: ShareSheetViewModel,
    private val args: ShareSheetArgs,
    private val gen: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // firstOrNull yields null only if the flow completes without a match; if the flow never
        // emits one and never completes, this waits until cancelled.
        val accessEnabled = viewModel.flagsProvider.observe().firstOrNull { it.shareAccessV2Enabled }
        if (accessEnabled != null) {
            viewModel.loadAccess(args, gen)
        }
    }
}
