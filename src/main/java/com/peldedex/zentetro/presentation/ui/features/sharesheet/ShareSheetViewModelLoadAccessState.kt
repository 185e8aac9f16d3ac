package com.peldedex.zentetro.presentation.ui.features.sharesheet

import io.github.aakira.napier.Napier

import java.util.concurrent.CancellationException

/** Loads the note's access settings. CancellationException is rethrown; any
 * other failure lands in state (`accessLoadFailed`) so the sheet can render
 * an inline error. */
internal suspend fun ShareSheetViewModel.loadAccessState(args: ShareSheetArgs, gen: Int) {
    accessRepository.getAccess(args.localRecordingId)
        .onSuccess { access ->
            if (gen == generation && !local.value.savingAccess) {
                // A result from a stale generation, or one arriving while a save is in progress,
                // is dropped so it cannot overwrite newer or unsaved access.
                applyAccess(args, gen, access)
            }
            // Loading is cleared even when the result was dropped, so the spinner always stops.
            updateLocal(gen) { it.copy(accessLoading = false) }
        }
        .onFailure {
            // Rethrown so that cancelling the coroutine is not shown as a load error.
            if (it is CancellationException) throw it
            Napier.w("ShareSheet access load failed: ${it.message}")
            updateLocal(gen) { state ->
                state.copy(accessLoading = false, accessLoadFailed = true)
            }
        }
}
