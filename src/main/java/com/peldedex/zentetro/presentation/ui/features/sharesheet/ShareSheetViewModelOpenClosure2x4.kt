/*
 * Syncs attendees for the sheet's local recording only when the sheet is not a shared view, the id
 * is non-negative and the attendees flag is on.
 */
package com.peldedex.zentetro.presentation.ui.features.sharesheet

import kotlinx.coroutines.CoroutineScope

/**
 * Syncs recording attendees when eligible.
 * Eligibility = `shareSheetAttendeesEnabled` && !isSharedView && localRecordingId >= 0.
 */
internal class ShareSheetViewModelOpenClosure2x4(
    private val args: ShareSheetArgs,
    private val viewModel: ShareSheetViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A negative id such as -1 skips the sync, as does a shared view, before any flags are
        // read.
        if (args.isSharedView || args.localRecordingId < 0) return
        // current() reads the flags once, so a flag turned on later does not trigger a sync.
        val flags = viewModel.flagsProvider.current()
        if (flags.shareSheetAttendeesEnabled) {
            viewModel.syncRecordingAttendees(listOf(args.localRecordingId))
        }
    }
}
